/*
 * Lets the user pick the app language from buttons: the clicked button's resource name supplies a
 * two-letter code, which is applied to the app's resource configuration, saved through
 * AppSettings, and logged to analytics before the screen closes.
 */
package com.calretro.multiplicationninja.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AppSettings;
import app.ads.TextScaler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calretro.multiplicationninja.R;

import java.util.Locale;

public class LanguageActivity extends AppCompatActivity {

    private FirebaseAnalytics analytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_language);
        TextScaler.applyTextSizes(this, 4);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    public void btnLanguageChange(View v) {
        // Figure out which language buttons was clicked on
        String resourceName = v.getResources().getResourceName(v.getId());
        // Every language button id must end in its language code. For example, a resource name
        // ending in id/btnLanguageEN yields "EN", lowered to "en".
        String languageCode = resourceName.substring(resourceName.length()-2).toLowerCase();
        // Set the Locale of the app to this language code (i.e., "en" for English)
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // From API 17, setLocale is used; older versions assign the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            conf.setLocale(new Locale(languageCode));
        else
            conf.locale = new Locale(languageCode);
        // Views that are already inflated keep their text; only resources loaded afterwards use
        // the new locale.
        res.updateConfiguration(conf,dm);
        AppSettings.setLanguage(this,languageCode);
        Bundle bundle = new Bundle();   // Analytics bundle;
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"LangAct");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"LanguageChanged");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,languageCode);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
        finish();
    }

    /**
     * Closes without changing the language or logging.
     */
    public void btnLanguageBack(View v) {
        finish();
    }
}
