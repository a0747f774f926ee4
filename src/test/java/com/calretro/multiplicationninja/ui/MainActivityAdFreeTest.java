/*
 * Checks that a recorded no_ads purchase changes the main and learn screens once they are built
 * again. Before the purchase the ad logo shows and an AdView sits in a non-empty ad space; after
 * it, the plain logo shows and the ad spaces have zero height.
 */
package com.calretro.multiplicationninja.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.billingclient.api.BillingClient;
import com.calretro.multiplicationninja.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAdFreeTest {
    private static int logo(MainActivity menu) {
        // Returns the drawable resource the logo button's image was inflated from.
        return shadowOf(((ImageButton) menu.findViewById(R.id.ivMainLogoNinja)).getDrawable()).getCreatedFromResId();
    }

    private static ViewGroup ads(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void recordedPurchaseSwapsTheLogoAndCollapsesTheAdSpaces() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.main_logo_ads, logo(menu));
        assertTrue(ads(menu, R.id.mainAct_RelativeLayoutAds).getChildAt(0) instanceof AdView);
        assertTrue(ads(menu, R.id.mainAct_RelativeLayoutAds).getLayoutParams().height > 0);
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
        assertTrue(ads(learn, R.id.learnAct_relativeLayoutAds).getChildAt(0) instanceof AdView);

        // Writes sku no_ads, acknowledged, into the billing store that queryPurchases reads.
        // Activities already built keep their state, so new ones are built afterwards.
        BillingClient.recordPurchase(menu, "no_ads", true);
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppSettings.isAdFree(menu));
        assertEquals(R.drawable.logo_ninja_math, logo(menu));
        // The ad container is collapsed to zero height rather than being removed.
        assertEquals(0, ads(menu, R.id.mainAct_RelativeLayoutAds).getLayoutParams().height);

        learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
        assertEquals(0, ads(learn, R.id.learnAct_relativeLayoutAds).getLayoutParams().height);
    }
}
