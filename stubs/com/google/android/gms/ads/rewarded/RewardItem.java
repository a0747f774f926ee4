// Stand-in for the Google Mobile Ads SDK: a reward (never granted).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
