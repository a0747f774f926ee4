/*
 * Builds the start menu of a multiplication game and launches the chosen mode and level. A level
 * index from 0 to 4, set by five level buttons, decides which score pair is shown, which activity
 * the Learn, High Score, Time Trial and Duel buttons start, and which "new level" flag is cleared.
 * A banner ad sits in a fixed container sized to the ad. A billing check can switch the app to
 * ad-free, which collapses that container. Background music stops in onPause and before any mode
 * is launched, and restarts in onResume.
 */
package com.calretro.multiplicationninja.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AppSettings;
import app.ads.MusicPlayer;
import app.ads.SoundPlayer;
import app.ads.TextScaler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calretro.multiplicationninja.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Launching the About screen with request code 3 makes onActivityResult restart this activity, so
 * onCreate runs again and re-reads the locale and the ad-free state.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * These hold the stored scores of the selected level only. updateScoreDisplay reloads them
     * each time the level changes or a scored mode returns.
     */
    int highScore = 0;
    int timeTrialScore = 0;
    /**
     * Index 0 to 4, where 0 belongs to the first level button. The launch-class lookups, the
     * analytics ids, the saved level and the score display all read this one field.
     */
    int selectedLevel = 0;
    AdView adView;

    /**
     * Built once in initAds and reused by each loadAd call.
     */
    AdRequest adRequest;
    /**
     * Stays null while the app is ad-free, because only setupBilling assigns it. That is why
     * onActivityResult and onDestroy check it before ending the connection.
     */
    BillingClient billingClient;
    MusicPlayer musicPlayer;
    SoundPlayer soundPlayer;

    private FirebaseAnalytics analytics;
    /**
     * Kept in a field so the pending load can be passed to removeCallbacks before another screen
     * opens or this one is destroyed.
     */
    Runnable adLoadTask;

    /**
     * Shows each level's "new" badge while its stored flag is true and hides it otherwise, using
     * INVISIBLE so the layout does not shift. onResume calls this, so a flag cleared when a mode
     * launched is reflected on return.
     */
    private void updateNewLevelButtons() {
        boolean showNewLevel0 = AppSettings.isNewLevel0(this);
        boolean showNewLevel1 = AppSettings.isNewLevel1(this);
        boolean showNewLevel2 = AppSettings.isNewLevel2(this);
        boolean showNewLevel3 = AppSettings.isNewLevel3(this);
        boolean showNewLevel4 = AppSettings.isNewLevel4(this);
        if (showNewLevel0) {
            findViewById(R.id.btnNewLvl0).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnNewLvl0).setVisibility(View.INVISIBLE);
        }
        if (showNewLevel1) {
            findViewById(R.id.btnNewLvl1).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnNewLvl1).setVisibility(View.INVISIBLE);
        }
        if (showNewLevel2) {
            findViewById(R.id.btnNewLvl2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnNewLvl2).setVisibility(View.INVISIBLE);
        }
        if (showNewLevel3) {
            findViewById(R.id.btnNewLvl3).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnNewLvl3).setVisibility(View.INVISIBLE);
        }
        if (showNewLevel4) {
            findViewById(R.id.btnNewLvl4).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnNewLvl4).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps selectedLevel to the quiz activity for that level and clears that level's "new" flag as
     * a side effect. Any value outside 1 to 4 falls through to level 0, so index 7, for example,
     * starts AskActivity and clears flag 0.
     */
    private Class getAskActivityClass() {
        switch (selectedLevel) {
            case 1:
                AppSettings.setNewLevel1(this, false);
                return AskActivity1.class;
            case 2:
                AppSettings.setNewLevel2(this, false);
                return AskActivity2.class;
            case 3:
                AppSettings.setNewLevel3(this, false);
                return AskActivity3.class;
            case 4:
                AppSettings.setNewLevel4(this, false);
                return AskActivity4.class;
            case 0:
            default:
                AppSettings.setNewLevel0(this, false);
                return AskActivity.class;
        }
    }

    /**
     * Same mapping and flag clearing as getAskActivityClass, but for the duel activities. Levels
     * without a case also fall back to level 0.
     */
    private Class getDuelActivityClass() {
        switch (selectedLevel) {
            case 1:
                AppSettings.setNewLevel1(this, false);
                return DuelActivity1.class;
            case 2:
                AppSettings.setNewLevel2(this, false);
                return DuelActivity2.class;
            case 3:
                AppSettings.setNewLevel3(this, false);
                return DuelActivity3.class;
            case 4:
                AppSettings.setNewLevel4(this, false);
                return DuelActivity4.class;
            case 0:
            default:
                AppSettings.setNewLevel0(this, false);
                return DuelActivity.class;
        }
    }

    /**
     * Configures ad requests, creates a banner sized to the screen width, and sizes the ad
     * container to the banner height. It then places the banner in the container and starts the
     * first load. onCreate calls it after setContentView, because it looks up views in the layout.
     */
    private void initAds() {
        List<String> testDeviceIds = Arrays.asList(
                "C92697508D808E8336BBD9332BFB081A",
                "9BFE8973F7904D8366B3CA2407B9453F",
                "C9C83603FE6B65EE30BF4BDD9284F9B6",
                "B0FB78B2957B71E960F83FEE64C35129",
                "35D3B8EE5E79BEEB5B524297202F59AA",
                "6C558B0BDC6C177D5460367321CD80AE",
                "A39E7528C1B0703730B3EFE221E1C648",
                "20ED85D61CAFBEC5A7BDB23A579E927A",
                "3D8E59EC0F85D056314C3B424817D808",
                "2C7CE3052906D5B82C2BAC2CF2C3F954",
                "DAC9DD595DA8CE44B5487A6BD69C2C64",
                "1D563FBFA561251757CC9CE01F6976F4",
                "5DBB3544A517E5066DB372A72A53B900",
                "C92697508D808E8336BBD9332BFB081A",
                "B0FB78B2957B71E960F83FEE64C35129");
        RequestConfiguration.Builder configurationBuilder =
                new RequestConfiguration.Builder();
        // These request settings are passed to MobileAds.setRequestConfiguration before
        // initialize, so every request made later inherits the child-directed tag and the G rating
        // cap.
        configurationBuilder.setTagForChildDirectedTreatment(1);
        configurationBuilder.setMaxAdContentRating("G");
        RequestConfiguration requestConfiguration = configurationBuilder.build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        adView = new AdView(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        int screenWidth = outPoint.x;
        int screenHeight = outPoint.y;
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        // Pick the widest banner that fits the screen width in dp
        int dpWidth = (int) ((screenWidth + 0.5f) / density);
        AdSize adSize = AdSize.BANNER;
        if (dpWidth >= 728) {
            adSize = AdSize.LEADERBOARD;
        } else if (dpWidth >= 468) {
            adSize = AdSize.FULL_BANNER;
        }
        adView.setAdSize(adSize);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        // The chosen size is converted to pixels for this device, so the container set below
        // matches the banner exactly.
        int bannerHeightPx = adView.getAdSize().getHeightInPixels(this);
        int bannerWidthPx = adView.getAdSize().getWidthInPixels(this);
        Log.d("ADSH", "bannerWxH: " + adSize.getWidth() + "x" + adSize.getHeight());
        Log.d("ADSH", "bannerWxHpx: " + bannerWidthPx + "x" + bannerHeightPx);
        Log.d("ADSH", "screenWxH-density: " + screenWidth + "x" + screenHeight + "-" + density);
        // The container is given the banner's height here. updateAdState runs after this in
        // onCreate and sets the height to 0 when the app is ad-free.
        setAdContainerHeight(bannerHeightPx);
        RelativeLayout container = findViewById(R.id.mainAct_RelativeLayoutAds);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(adView, params);
        // A single request object is created, then the load is queued through scheduleAdLoad so
        // that the task reference is recorded.
        adRequest = new AdRequest.Builder().build();
        scheduleAdLoad();
    }

    /**
     * Connects to Google Play Billing. On a successful setup it checks existing purchases, which
     * can turn the app ad-free through removeAds. The purchase-update listener is empty, so only
     * purchases already owned at connection time are acted on here.
     */
    private void setupBilling() {
        BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
        billingBuilder.enablePendingPurchases();
        billingBuilder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            }
        });
        billingClient = billingBuilder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is the billing library's OK code. Any other result leaves the ad
                // state unchanged.
                if (billingResult.getResponseCode() == 0) {
                    checkPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Wires the four mode buttons. Each click stops the music, removes the pending ad load, starts
     * the mode, plays sound 2, logs two select_content events (the mode, then the mode plus
     * level), and saves the selected level.
     */
    private void setupMenuButtons() {
        Button btnLearn = findViewById(R.id.btnMainLearn);
        Button btnHighScore = findViewById(R.id.btnMainHighScore);
        Button btnTimeTrial = findViewById(R.id.btnMainTimeTrial);
        Button btnDuel = findViewById(R.id.btnMainDuel);
        // If any of the four buttons is missing from the layout, the method returns before setting
        // any listener, so then none of the buttons respond.
        if (btnLearn == null) return;
        if (btnHighScore == null) return;
        if (btnTimeTrial == null) return;
        if (btnDuel == null) return;

        // Learn uses startActivity with no request code, so returning from it does not refresh the
        // scores. It also does not clear any "new level" flag.
        btnLearn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LearnActivity.class);
                if (musicPlayer != null) musicPlayer.stop();
                if (adLoadTask != null)
                    new android.os.Handler().removeCallbacks(adLoadTask);
                startActivity(intent);
                soundPlayer.playSound(getApplicationContext(), 2);
                Bundle bundle = new Bundle();
                bundle.putString("item_category", "MainAct");
                bundle.putString("content_type", "ButtonMode");
                bundle.putString("item_id", "1-Learn");
                analytics.logEvent("select_content", bundle);
                Bundle bundleMode = new Bundle();
                bundleMode.putString("item_category", "MainAct");
                bundleMode.putString("content_type", "MultiMode");
                // The item id carries the level index, for example "1-Learn-Level-2" when the
                // third level button is selected.
                bundleMode.putString("item_id", "1-Learn-Level-" + selectedLevel);
                analytics.logEvent("select_content", bundleMode);
                // Saving the selected level lets the launched screen read it from the stored
                // settings as well as from the intent.
                AppSettings.saveSelectedLevel(getApplicationContext(), selectedLevel);
            }
        });

        btnHighScore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, getAskActivityClass());
                // The askType extra equals the request code, 200 here and 300 for Time Trial.
                // onActivityResult matches these codes to refresh the displayed scores.
                intent.putExtra("askType", 200);
                if (musicPlayer != null) musicPlayer.stop();
                if (adLoadTask != null)
                    new android.os.Handler().removeCallbacks(adLoadTask);
                startActivityForResult(intent, 200);
                soundPlayer.playSound(getApplicationContext(), 2);
                Bundle bundle = new Bundle();
                bundle.putString("item_category", "MainAct");
                bundle.putString("content_type", "ButtonMode");
                bundle.putString("item_id", "2-HighScore");
                analytics.logEvent("select_content", bundle);
                Bundle bundleMode = new Bundle();
                bundleMode.putString("item_category", "MainAct");
                bundleMode.putString("content_type", "MultiMode");
                bundleMode.putString("item_id", "2-HighScore-Level-" + selectedLevel);
                analytics.logEvent("select_content", bundleMode);
                AppSettings.saveSelectedLevel(getApplicationContext(), selectedLevel);
            }
        });

        btnTimeTrial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, getAskActivityClass());
                intent.putExtra("askType", 300);
                if (musicPlayer != null) musicPlayer.stop();
                if (adLoadTask != null)
                    new android.os.Handler().removeCallbacks(adLoadTask);
                startActivityForResult(intent, 300);
                soundPlayer.playSound(getApplicationContext(), 2);
                Bundle bundle = new Bundle();
                bundle.putString("item_category", "MainAct");
                bundle.putString("content_type", "ButtonMode");
                bundle.putString("item_id", "3-TimeTrial");
                analytics.logEvent("select_content", bundle);
                Bundle bundleMode = new Bundle();
                bundleMode.putString("item_category", "MainAct");
                bundleMode.putString("content_type", "MultiMode");
                bundleMode.putString("item_id", "3-TimeTrial-Level-" + selectedLevel);
                analytics.logEvent("select_content", bundleMode);
                AppSettings.saveSelectedLevel(getApplicationContext(), selectedLevel);
            }
        });

        btnDuel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Duel is started without a request code, so its result never reaches
                // onActivityResult.
                Intent intent = new Intent(MainActivity.this, getDuelActivityClass());
                if (musicPlayer != null) musicPlayer.stop();
                if (adLoadTask != null)
                    new android.os.Handler().removeCallbacks(adLoadTask);
                startActivity(intent);
                soundPlayer.playSound(getApplicationContext(), 2);
                Bundle bundle = new Bundle();
                bundle.putString("item_category", "MainAct");
                bundle.putString("content_type", "ButtonMode");
                bundle.putString("item_id", "4-Duel");
                analytics.logEvent("select_content", bundle);
                Bundle bundleMode = new Bundle();
                bundleMode.putString("item_category", "MainAct");
                bundleMode.putString("content_type", "MultiMode");
                bundleMode.putString("item_id", "4-Duel-Level-" + selectedLevel);
                analytics.logEvent("select_content", bundleMode);
                AppSettings.saveSelectedLevel(getApplicationContext(), selectedLevel);
            }
        });
    }

    /**
     * Starts a banner request and then attaches a listener that reports failed, loaded and opened
     * ads as select_content events under the "ADS" category. The listener is set after loadAd is
     * called, inside the same main-thread call.
     */
    private void loadAd() {
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Bundle bundle = new Bundle();
                bundle.putString("item_category", "ADS");
                bundle.putString("content_type", "AdFailedToLoad");
                bundle.putString("item_id", "MainAdMob");
                analytics.logEvent("select_content", bundle);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Bundle bundle = new Bundle();
                bundle.putString("item_category", "ADS");
                bundle.putString("content_type", "AdLoaded");
                bundle.putString("item_id", "MainAdMob");
                analytics.logEvent("select_content", bundle);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Bundle bundle = new Bundle();
                bundle.putString("item_category", "ADS");
                bundle.putString("content_type", "AdOpened");
                bundle.putString("item_id", "MainAdMob");
                analytics.logEvent("select_content", bundle);
            }

        });
    }

    /**
     * When the app is not ad-free, this only starts billing and leaves the banner in place. If
     * billing later finds the purchase, removeAds sets the flag and calls this method again, which
     * then takes the ad-free branch.
     */
    private void updateAdState() {
        if (!AppSettings.isAdFree(this)) {
            setupBilling();
        } else {
            ImageButton logoButton = findViewById(R.id.ivMainLogoNinja);
            if (logoButton != null) {
                // In ad-free mode the logo image is swapped. The null check allows layouts that
                // lack this view.
                logoButton.setImageResource(R.drawable.logo_ninja_math);
            }
            // Height 0 collapses the banner area so the menu takes the space. The AdView itself
            // stays in the container.
            setAdContainerHeight(0);
        }
    }

    /**
     * Changes only the height of the container's existing layout params. The container must
     * already be laid out in the current content view, or getLayoutParams has nothing to return.
     */
    private void setAdContainerHeight(int heightPx) {
        RelativeLayout container = findViewById(R.id.mainAct_RelativeLayoutAds);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.height = heightPx;
        container.setLayoutParams(params);
    }

    /**
     * Runs only after billing setup reports code 0. A purchase whose getSku() equals "no_ads" and whose
     * isAcknowledged() is true switches the app to ad-free.
     */
    private void checkPurchases() {
        for (Purchase purchase : billingClient.queryPurchases("inapp").getPurchasesList()) {
            if (purchase.getSku().equals("no_ads") && purchase.isAcknowledged()) {
                removeAds();
            }
        }
    }

    /**
     * The flag is stored first, so the updateAdState call that follows sees ad-free and collapses
     * the banner.
     */
    private void removeAds() {
        AppSettings.setAdFree(this, true);
        updateAdState();
    }

    /**
     * The Runnable is stored before it is posted, so the click handlers and onDestroy can pass the
     * same object to removeCallbacks.
     */
    private void scheduleAdLoad() {
        adLoadTask = new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        };
        // When called on the main thread, as it is from onCreate, runOnUiThread runs the task at
        // once instead of queuing it.
        runOnUiThread(adLoadTask);
    }

    /**
     * Overrides the resource locale with the stored language code before setContentView, so the
     * layout strings inflate in that language.
     */
    private void applyLocale() {
        String localeCode = AppSettings.getLocaleCode(this);
        // The stored code "-1" means no override, and the device locale is kept.
        if (localeCode.equals("-1")) return;
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // setLocale exists from API 17 (JELLY_BEAN_MR1). Older versions assign the public locale
        // field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(new Locale(localeCode));
        } else {
            configuration.locale = new Locale(localeCode);
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Loads the high score and time-trial score of the selected level from settings, then writes
     * each after its label string with a trailing space. For example, with level 2 selected and a
     * stored best of 15, the label text is followed by "15 ".
     */
    private void updateScoreDisplay() {
        // No default branch: a selectedLevel outside 0 to 4 leaves the previous scores in the
        // fields, and those are shown again.
        switch (selectedLevel) {
            case 1:
                highScore = AppSettings.getHighScore(getApplicationContext(), 1);
                timeTrialScore = AppSettings.getTimeTrialHighScore(getApplicationContext(), 1);
                break;
            case 2:
                highScore = AppSettings.getHighScore(getApplicationContext(), 2);
                timeTrialScore = AppSettings.getTimeTrialHighScore(getApplicationContext(), 2);
                break;
            case 3:
                highScore = AppSettings.getHighScore(getApplicationContext(), 3);
                timeTrialScore = AppSettings.getTimeTrialHighScore(getApplicationContext(), 3);
                break;
            case 4:
                highScore = AppSettings.getHighScore(getApplicationContext(), 4);
                timeTrialScore = AppSettings.getTimeTrialHighScore(getApplicationContext(), 4);
                break;
            case 0:
                highScore = AppSettings.getHighScore(getApplicationContext(), 0);
                timeTrialScore = AppSettings.getTimeTrialHighScore(getApplicationContext(), 0);
                break;
        }
        ((TextView) findViewById(R.id.tvMainHighScore)).
                setText(getResources().getString(R.string.string_tvMainHighScore) + String.valueOf(highScore) + " ");
        ((TextView) findViewById(R.id.tvMainTimeTrialScore)).
                setText(getResources().getString(R.string.string_tvMainTimeTrialScore) + String.valueOf(timeTrialScore) + " ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
            case 300:
                updateScoreDisplay();
                break;
            // Returning from About ends the billing connection, re-evaluates ads, and relaunches
            // this activity, so the new instance starts from onCreate with fresh locale and ad
            // settings.
            case 3:
                if (billingClient != null) {
                    billingClient.endConnection();
                }
                updateAdState();
                if (adLoadTask != null)
                    new android.os.Handler().removeCallbacks(adLoadTask);
                // The new instance is started before finish, so the menu is replaced rather than
                // closed.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * super.onBackPressed finishes the activity first. After release, soundPlayer must not be used
     * again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (musicPlayer != null) musicPlayer.stop();
        soundPlayer.release();
        finish();
    }

    /**
     * The order matters. The locale is set before inflation, the layout is inflated before initAds
     * and the other view lookups, and soundPlayer is created before the listeners and selectLevel
     * use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        analytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_main);
        initAds();
        TextScaler.applyTextSizes(this, 0);
        musicPlayer = new MusicPlayer(this);
        // soundPlayer must exist before selectLevel below, which plays a sound. The button listeners
        // also use it when clicked.
        soundPlayer = new SoundPlayer(this, 0);
        setupMenuButtons();
        updateScoreDisplay();
        // Runs after initAds so that, for an ad-free user, the zero height overrides the banner
        // height set there.
        updateAdState();
        // Marks the first level button as selected, so selectedLevel becomes 0. This also plays
        // the click sound once at startup.
        selectLevel(findViewById(R.id.btnMainLvl1)); // Default selected button
    }

    @Override
    protected void onDestroy() {
        if (adLoadTask != null)
            new android.os.Handler().removeCallbacks(adLoadTask);
        if (billingClient != null) {
            billingClient.endConnection();
        }
        soundPlayer.release();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (musicPlayer != null) musicPlayer.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (musicPlayer != null) musicPlayer.play(this, 0, true);
        updateNewLevelButtons();
        super.onResume();
    }

    /**
     * Click handler for the About control. Request code 3 routes its return to the restart branch
     * of onActivityResult.
     */
    public void openAbout(View view) {
        soundPlayer.playSound(getApplicationContext(), 2);
        Intent intent = new Intent(this, AboutActivity.class);
        if (adLoadTask != null)
            new android.os.Handler().removeCallbacks(adLoadTask);
        startActivityForResult(intent, 3);
    }

    /**
     * Click handler shared by the five level buttons. The clicked view is compared by identity.
     * The matching button gets the selection border, its darken overlay and its index, and the
     * scores are reloaded, while every other button loses its background. A view that is none of
     * the five clears all borders and keeps the current selectedLevel.
     */
    public void selectLevel(View view) {
        soundPlayer.playSound(getApplicationContext(), 2);

        final ImageButton btnMainLvl1 = (ImageButton) findViewById(R.id.btnMainLvl1);
        final ImageButton btnMainLvl2 = (ImageButton) findViewById(R.id.btnMainLvl2);
        final ImageButton btnMainLvl3 = (ImageButton) findViewById(R.id.btnMainLvl3);
        final ImageButton btnMainLvl4 = (ImageButton) findViewById(R.id.btnMainLvl4);
        final ImageButton btnMainLvl5 = (ImageButton) findViewById(R.id.btnMainLvl5);
        final ImageView ivMainDarken = (ImageView) findViewById(R.id.ivMainDarken);

        if (view == btnMainLvl1) {
            btnMainLvl1.setBackgroundResource(R.drawable.shape_select_border);
            ivMainDarken.setBackgroundResource(R.drawable.color_darken0_foreground);
            // The first level button maps to index 0, so each button's index is one less than the
            // number in its id.
            selectedLevel = 0;
            updateScoreDisplay();
        } else {
            // Resource id 0 removes the background, so only the selected button keeps a border.
            btnMainLvl1.setBackgroundResource(0);
        }
        if (view == btnMainLvl2) {
            btnMainLvl2.setBackgroundResource(R.drawable.shape_select_border);
            ivMainDarken.setBackgroundResource(R.drawable.color_darken1_foreground);
            selectedLevel = 1;
            updateScoreDisplay();
        } else {
            btnMainLvl2.setBackgroundResource(0);
        }
        if (view == btnMainLvl3) {
            btnMainLvl3.setBackgroundResource(R.drawable.shape_select_border);
            ivMainDarken.setBackgroundResource(R.drawable.color_darken2_foreground);
            selectedLevel = 2;
            updateScoreDisplay();
        } else {
            btnMainLvl3.setBackgroundResource(0);
        }
        if (view == btnMainLvl4) {
            btnMainLvl4.setBackgroundResource(R.drawable.shape_select_border);
            ivMainDarken.setBackgroundResource(R.drawable.color_darken3_foreground);
            selectedLevel = 3;
            updateScoreDisplay();
        } else {
            btnMainLvl4.setBackgroundResource(0);
        }
        if (view == btnMainLvl5) {
            btnMainLvl5.setBackgroundResource(R.drawable.shape_select_border);
            ivMainDarken.setBackgroundResource(R.drawable.color_darken4_foreground);
            selectedLevel = 4;
            updateScoreDisplay();
        } else {
            btnMainLvl5.setBackgroundResource(0);
        }
    }
}
