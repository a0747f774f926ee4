// Stand-in for the Play Billing Library: a product, with no price.
package com.android.billingclient.api;

public final class SkuDetails {
    SkuDetails() {
    }
}
