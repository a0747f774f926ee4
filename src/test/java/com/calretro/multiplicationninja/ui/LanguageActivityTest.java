/*
 * Tests changing the language from the main menu through About and LanguageActivity. Each activity
 * is built by hand from the intent the previous one started. Results are passed back with
 * receiveResult until the main menu starts a copy of itself that shows the new language.
 */
package com.calretro.multiplicationninja.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    private static float textSize(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getTextSize();
    }

    @Test
    public void pickedLanguageShowsOnTheRebuiltMainMenu() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.ivMainLogoNinja).performClick();
        ShadowActivity.IntentForResult toAbout = shadowOf(menu).getNextStartedActivityForResult();
        // The logo opens About for a result with request code 3.
        assertEquals(3, toAbout.requestCode);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, toAbout.intent).setup().get();
        about.findViewById(R.id.btnAboutLanguage).performClick();
        Intent toLanguage = shadowOf(about).getNextStartedActivityForResult().intent;
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, toLanguage).setup().get();
        // TextScaler's language case fits these buttons as About's case fits its own
        assertEquals(textSize(about, R.id.btnAboutRemoveAds), textSize(language, R.id.btnLanguageIT), 0.01f);

        // Picking Spanish saves "es" and finishes the language screen.
        language.findViewById(R.id.btnLanguageES).performClick();
        assertTrue(language.isFinishing());
        assertEquals("es", AppSettings.getLocaleCode(language));
        // A cancelled result reaches each waiting screen in turn, and each one finishes.
        shadowOf(about).receiveResult(toLanguage, Activity.RESULT_CANCELED, null);
        assertTrue(about.isFinishing());
        shadowOf(menu).receiveResult(toAbout.intent, Activity.RESULT_CANCELED, null);
        assertTrue(menu.isFinishing());

        // The finishing menu has started a new MainActivity. Built from that intent, it shows the
        // learn button in Spanish.
        Intent rebuild = shadowOf(menu).getNextStartedActivity();
        MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class, rebuild).setup().get();
        assertEquals("Aprender", ((Button) rebuilt.findViewById(R.id.btnMainLearn)).getText().toString());
    }
}
