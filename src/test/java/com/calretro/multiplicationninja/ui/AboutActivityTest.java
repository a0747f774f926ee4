/*
 * Clicks AboutActivity's buttons and reads the intents they start from Robolectric's record, since
 * nothing is really launched. The rate check registers a browser only for the web store address
 * and turns on activity checking. An intent that nobody answers then fails, and the click passes
 * only if the screen goes on to start the web address. The purchase check builds a second activity
 * after recording a purchase, because the first one was set up before the purchase existed.
 */
package com.calretro.multiplicationninja.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void buttonsSendTheirIntentsAndRateFallsBackToTheWeb() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btnAboutPrivacyPolicy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://apps.example/privacy-policy-ninja/", privacy.getDataString());

        // No store app answers market://, only a browser answers the web address.
        String web = "http://play.google.com/store/apps/details?id=" + about.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // While this is on, starting an intent with no matching activity throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.btnAboutRate).performClick();
        assertEquals(web, shadowOf(about).getNextStartedActivity().getDataString());
        // Back to the default, so the language click below is recorded without being resolved.
        shadowOf(about.getApplication()).checkActivities(false);

        about.findViewById(R.id.btnAboutLanguage).performClick();
        assertEquals(LanguageActivity.class.getName(),
                shadowOf(about).getNextStartedActivityForResult().intent.getComponent().getClassName());
        about.findViewById(R.id.btnAboutBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void removeAdsGrantsNothingUnpaidAndThanksForARecordedPurchase() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Button removeAds = about.findViewById(R.id.btnAboutRemoveAds);
        // Without a recorded purchase the click grants nothing: the flag stays false and the
        // button stays enabled.
        removeAds.performClick();
        assertFalse(AppSettings.isAdFree(about));
        assertTrue(removeAds.isEnabled());

        BillingClient.recordPurchase(about, "no_ads", true);
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        removeAds = about.findViewById(R.id.btnAboutRemoveAds);
        assertTrue(AppSettings.isAdFree(about));
        // With a recorded purchase the button shows the thank-you label and is disabled.
        assertEquals(about.getString(R.string.string_iapThankYou), removeAds.getText().toString());
        assertFalse(removeAds.isEnabled());
    }
}
