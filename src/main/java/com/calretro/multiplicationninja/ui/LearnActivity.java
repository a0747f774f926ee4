/*
 * Shows the learn screen, where number buttons each start a quiz activity, a button toggles
 * between two orders of those numbers, a help button opens a dialog, and a banner ad may appear.
 * onCreate sets up, in order, the banner, the music and sound players, ad loading, the button
 * listeners and the quiz class. onResume then syncs the number order from AppSettings before music
 * starts. The order toggle rewrites labels, images and view ids, so the id lookup in
 * numberToLearnPressed gives the number each button now shows, and ad events are logged to
 * Firebase Analytics.
 */
package com.calretro.multiplicationninja.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ads.AppSettings;
import app.ads.MusicPlayer;
import app.ads.SoundPlayer;
import app.ads.TextScaler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calretro.multiplicationninja.R;

public class LearnActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener, HelpDialogFragment.HelpDialogListener {
    /**
     * Read by the ad listener callbacks, so it is assigned first in onCreate, before any ad can
     * load.
     */
    FirebaseAnalytics analytics;
    /**
     * Records which order the views currently show, as opposed to the stored setting; it starts
     * false to match the default order of the freshly inflated layout.
     */
    boolean numbersSwapped = false;
    AdView bannerAdView;
    AdRequest adRequest;
    MusicPlayer musicPlayer;
    SoundPlayer soundPlayer;
    /**
     * Non-null only when ads are allowed; onDestroy and numberToLearnPressed test it before
     * removing callbacks.
     */
    Runnable adLoadRunnable;
    /**
     * Quiz activity started by every number button; it is chosen once in onCreate from the stored
     * level.
     */
    Class askActivityClass;

    /**
     * Maps stored levels 1 to 4 to their own quiz activity; any other value, such as 0 or 5, falls
     * to AskActivity.
     */
    private void selectAskActivity() {
        switch (AppSettings.getLevel(this.getApplicationContext())) {
            case 1:
                this.askActivityClass = AskActivity1.class;
                break;
            case 2:
                this.askActivityClass = AskActivity2.class;
                break;
            case 3:
                this.askActivityClass = AskActivity3.class;
                break;
            case 4:
                this.askActivityClass = AskActivity4.class;
                break;
            default:
                this.askActivityClass = AskActivity.class;
                break;
        }
    }

    /**
     * Creates the banner and sizes its container, but does not load it; showAdsIfAllowed uses the
     * adRequest built here, so this must run first.
     */
    private void setupBannerAd() {
        this.bannerAdView = new AdView(this);

        Display display = this.getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        // Converts the pixel width to dp, for example (1080 + 0.5) / 2.625 gives 411, which keeps
        // BANNER, while 1600 px at density 2.0 gives 800 and selects LEADERBOARD.
        int dpWidth = (int)((outPoint.x + 0.5f) / this.getApplicationContext().getResources().getDisplayMetrics().density);
        // Pick the widest banner that fits the screen width in dp
        AdSize adSize = AdSize.BANNER;
        if (dpWidth >= 728) {
            adSize = AdSize.LEADERBOARD;
        } else if (dpWidth >= 468)
            adSize = AdSize.FULL_BANNER;
        this.bannerAdView.setAdSize(adSize);
        this.bannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The container is sized to the chosen ad's pixel height before anything loads, so the
        // layout does not jump when the ad arrives.
        int adHeight = this.bannerAdView.getAdSize().getHeightInPixels(this);
        this.bannerAdView.getAdSize().getWidthInPixels(this);
        this.setAdContainerHeight(adHeight);
        RelativeLayout.LayoutParams adParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The AdView fills this RelativeLayout, whose height was just set by setAdContainerHeight.
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.learnAct_relativeLayoutAds);
        adLayout.addView(this.bannerAdView, adParams);
        this.adRequest = new AdRequest.Builder().build();
    }

    /**
     * Attaches click handlers for back, help and order; soundPlayer is read when a button is
     * clicked, so it only needs to exist by then, not at this point.
     */
    private void setupButtonListeners() {
        // Do nothing if any of the buttons is missing from the layout
        Button goBack = (Button)findViewById(R.id.btnLearnBack);
        Button needHelp = (Button)findViewById(R.id.btnLearnHelp);
        Button changeNumbersOrder = (Button)findViewById(R.id.btnLearnOrder);
        if (goBack==null) return;
        if (needHelp ==null) return;
        if (changeNumbersOrder ==null) return;

        goBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                // Sound 2 is the click sound used by every button on this screen; the player is
                // released right after, because the activity is finishing.
                soundPlayer.playSound(getApplicationContext(), 2);
                soundPlayer.release();
                finish();
            }
        });
        needHelp.setOnClickListener(new Button.OnClickListener() { 
            @Override
            public void onClick (View v){
                soundPlayer.playSound(getApplicationContext(), 2);
                // createHelpDialog already shows the dialog; the returned fragment is only used to
                // make it non-cancelable.
                DialogFragment dialog = createHelpDialog();
                dialog.setCancelable(false);
            }
        });
        changeNumbersOrder.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                // Flips the stored flag first; updateNumberButtons then sees the field and the
                // setting differ and redraws the grid.
                boolean swapped = !AppSettings.isNumbersSwapped(getApplicationContext());
                AppSettings.setNumbersSwapped(getApplicationContext(), swapped);
                updateNumberButtons();
            }
        });
    }

    private void showAdsIfAllowed() {
        // The banner is loaded only when isAdFree returns false; in the other case the
        // container is given zero height.
        if (!AppSettings.isAdFree(this)) {
            // Kept in a field so later code can refer to the same Runnable instance.
            this.adLoadRunnable = new Runnable() {
                @Override
                public void run() {
                    loadAdWithListener();
                }
            };
            // Called from onCreate on the UI thread, so runOnUiThread runs the load at once rather
            // than posting it.
            runOnUiThread(adLoadRunnable);
        } else {
            // Collapse the ad container
            setAdContainerHeight(0);
        }
    }

    /**
     * Replaces the ad container's layout params inside the root LinearLayout with full width and
     * the given pixel height; a height of 0 hides it. It needs setContentView to have run, or the
     * lookups return null.
     */
    private void setAdContainerHeight(int newHeight) {
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.learnAct_linearLayout);
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.learnAct_relativeLayoutAds);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                newHeight
        );
        rootLayout.updateViewLayout(adLayout, layoutParams);
    }

    private void loadAdWithListener() {
        // Uses the request built in setupBannerAd; each callback below logs a SELECT_CONTENT event
        // that differs only in CONTENT_TYPE.
        this.bannerAdView.loadAd(this.adRequest);
        this.bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
                super.onAdLoaded();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdLoaded");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "LearnAdMob");
                // The same ITEM_ID marks every event as coming from this screen's banner.
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            @Override
            public void onAdOpened(){
                super.onAdOpened();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdOpened");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "LearnAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
            @Override
            public void onAdFailedToLoad(int errCode){
                super.onAdFailedToLoad(errCode);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdFailedToLoad");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "LearnAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setupBannerAd and ad loading, because the ad listener uses analytics.
        this.analytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_learn);

        // Needs the layout set just above, because it adds the AdView to the ad container.
        setupBannerAd();
        // Start music player instances
        this.musicPlayer       = new MusicPlayer(this);
        this.soundPlayer = new SoundPlayer(this, 1);
        // Either loads the banner built above or collapses its container to zero height.
        showAdsIfAllowed();
        TextScaler.applyTextSizes(this, 1);
        setupButtonListeners();
        // The level is read only here, so a level change takes effect the next time this activity
        // is created.
        selectAskActivity();
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
        // Music may still be playing, so it is stopped explicitly before the sound player is
        // released.
        if (this.musicPlayer != null) musicPlayer.stop();
        soundPlayer.release();
        finish();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so a toggle made elsewhere or before recreation is
        // applied before the screen is shown.
        updateNumberButtons();
        if (this.musicPlayer != null) musicPlayer.play(this, 1, true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Music plays only while the screen is in front; onResume restarts it.
        if (this.musicPlayer != null) musicPlayer.stop();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        if (adLoadRunnable!=null) {
            new Handler().removeCallbacks(adLoadRunnable);
        }
        // Frees the sound player and the AdView's resources when the activity goes away.
        soundPlayer.release();
        bannerAdView.destroy();
        super.onDestroy();
    }

    /**
     * Acts only when the in-memory field and the stored setting differ; when they already agree,
     * nothing changes, which keeps repeated onResume calls from swapping twice.
     */
    private void updateNumberButtons() {
        Button changeNumbersOrder = (Button)findViewById(R.id.btnLearnOrder);
        ImageButton x10b=(ImageButton) findViewById(R.id.btnLearnX02);
        ImageButton x7b=(ImageButton) findViewById(R.id.btnLearnX03);
        ImageButton x5b=(ImageButton) findViewById(R.id.btnLearnX04);
        ImageButton x4b=(ImageButton) findViewById(R.id.btnLearnX05);
        ImageButton x9b=(ImageButton) findViewById(R.id.btnLearnX06);
        ImageButton x2b=(ImageButton) findViewById(R.id.btnLearnX07);
        ImageButton x8b=(ImageButton) findViewById(R.id.btnLearnX08);
        ImageButton x6b=(ImageButton) findViewById(R.id.btnLearnX09);
        ImageButton x3b=(ImageButton) findViewById(R.id.btnLearnX10);
        TextView  tv10=(TextView) findViewById(R.id.tvLearnX10);
        TextView  tv2=(TextView) findViewById(R.id.tvLearnX02);
        TextView  tv5=(TextView) findViewById(R.id.tvLearnX05);
        TextView  tv4=(TextView) findViewById(R.id.tvLearnX04);
        TextView  tv9=(TextView) findViewById(R.id.tvLearnX09);
        TextView  tv7=(TextView) findViewById(R.id.tvLearnX03);
        TextView  tv3=(TextView) findViewById(R.id.tvLearnX06);
        TextView  tv8=(TextView) findViewById(R.id.tvLearnX08);
        TextView  tv6=(TextView) findViewById(R.id.tvLearnX07);
        boolean storedSwapped = AppSettings.isNumbersSwapped(getApplicationContext());
        // Default to swapped: each text and image gets a new number, and the ids are permuted so
        // that the face showing 2 carries btnLearnX02, and so on.
        if (this.numbersSwapped == false && storedSwapped == true) {
            this.numbersSwapped = true;
            changeNumbersOrder.setText(R.string.string_btnOrderNum);
            tv10.setText(R.string.string_btnLearnnum2);
            tv2.setText(R.string.string_btnLearnnum3);
            tv5.setText(R.string.string_btnLearnnum4);
            tv4.setText(R.string.string_btnLearnnum5);
            tv9.setText(R.string.string_btnLearnnum6);
            tv7.setText(R.string.string_btnLearnnum7);
            tv3.setText(R.string.string_btnLearnnum8);
            tv8.setText(R.string.string_btnLearnnum9);
            tv6.setText(R.string.string_btnLearnnum10);
            // The original btnLearnX10 button now shows face 2; below it takes the btnLearnX02 id,
            // so numberToLearnPressed returns 2 for it.
            x3b.setImageResource(R.drawable.vd_ninja_face_2);
            x10b.setImageResource(R.drawable.vd_ninja_face_3);
            x4b.setImageResource(R.drawable.vd_ninja_face_4);
            x5b.setImageResource(R.drawable.vd_ninja_face_5);
            x6b.setImageResource(R.drawable.vd_ninja_face_6);
            x7b.setImageResource(R.drawable.vd_ninja_face_7);
            x9b.setImageResource(R.drawable.vd_ninja_face_8);
            x8b.setImageResource(R.drawable.vd_ninja_face_9);
            x2b.setImageResource(R.drawable.vd_ninja_face_10);
            // Move the ids along with the numbers so the views keep their ids in numeric order
            int tv10Id = tv10.getId();
            int tv2Id = tv2.getId();
            int tv5Id = tv5.getId();
            int tv4Id = tv4.getId();
            int tv9Id = tv9.getId();
            int tv7Id = tv7.getId();
            int tv3Id = tv3.getId();
            int tv8Id = tv8.getId();
            int tv6Id = tv6.getId();
            // Each new id is taken from the variables saved above, not read back from the views,
            // so one assignment cannot corrupt a value that a later assignment needs.
            tv10.setId(tv2Id);
            tv2.setId(tv7Id);
            tv5.setId(tv4Id);
            tv4.setId(tv5Id);
            tv9.setId(tv3Id);
            tv7.setId(tv6Id);
            tv3.setId(tv8Id);
            tv8.setId(tv9Id);
            tv6.setId(tv10Id);
            int x3bId = x3b.getId();
            int x10bId = x10b.getId();
            int x4bId = x4b.getId();
            int x5bId = x5b.getId();
            int x6bId = x6b.getId();
            int x7bId = x7b.getId();
            int x9bId = x9b.getId();
            int x8bId = x8b.getId();
            int x2bId = x2b.getId();
            x3b.setId(x10bId);
            x10b.setId(x7bId);
            x4b.setId(x5bId);
            x5b.setId(x4bId);
            x6b.setId(x9bId);
            x7b.setId(x2bId);
            x9b.setId(x8bId);
            x8b.setId(x6bId);
            x2b.setId(x3bId);
        } else if (this.numbersSwapped == true && storedSwapped == false) {
            this.numbersSwapped = false;
            changeNumbersOrder.setText(R.string.string_btnOrderDif);
            tv2.setText(R.string.string_btnLearnnum10);
            tv7.setText(R.string.string_btnLearnnum2);
            tv4.setText(R.string.string_btnLearnnum5);
            tv5.setText(R.string.string_btnLearnnum4);
            tv3.setText(R.string.string_btnLearnnum9);
            tv6.setText(R.string.string_btnLearnnum3);
            tv8.setText(R.string.string_btnLearnnum6);
            tv9.setText(R.string.string_btnLearnnum8);
            tv10.setText(R.string.string_btnLearnnum7);
            x10b.setImageResource(R.drawable.vd_ninja_face_10);
            x7b.setImageResource(R.drawable.vd_ninja_face_2);
            x5b.setImageResource(R.drawable.vd_ninja_face_5);
            x4b.setImageResource(R.drawable.vd_ninja_face_4);
            x9b.setImageResource(R.drawable.vd_ninja_face_9);
            x2b.setImageResource(R.drawable.vd_ninja_face_3);
            x8b.setImageResource(R.drawable.vd_ninja_face_6);
            x6b.setImageResource(R.drawable.vd_ninja_face_8);
            x3b.setImageResource(R.drawable.vd_ninja_face_7);
            // Move the ids back to the default order
            int tv2Id = tv2.getId();
            int tv7Id = tv7.getId();
            int tv4Id = tv4.getId();
            int tv5Id = tv5.getId();
            int tv3Id = tv3.getId();
            int tv6Id = tv6.getId();
            int tv8Id = tv8.getId();
            int tv9Id = tv9.getId();
            // tv10's id is still unchanged at this point, because tv10.setId is the last call in
            // this group; that is why it is read inline here instead of being saved first.
            tv2.setId(tv10.getId());
            tv7.setId(tv2Id);
            tv4.setId(tv5Id);
            tv5.setId(tv4Id);
            tv3.setId(tv9Id);
            tv6.setId(tv7Id);
            tv8.setId(tv3Id);
            tv9.setId(tv8Id);
            tv10.setId(tv6Id);
            int x10bId = x10b.getId();
            int x7bId = x7b.getId();
            int x5bId = x5b.getId();
            int x4bId = x4b.getId();
            int x9bId = x9b.getId();
            int x2bId = x2b.getId();
            int x8bId = x8b.getId();
            int x6bId = x6b.getId();
            // Same pattern as above: x3b is reassigned last, so its current id can be read inline
            // here.
            x10b.setId(x3b.getId());
            x7b.setId(x10bId);
            x5b.setId(x4bId);
            x4b.setId(x5bId);
            x9b.setId(x6bId);
            x2b.setId(x7bId);
            x8b.setId(x9bId);
            x6b.setId(x8bId);
            x3b.setId(x2bId);
        }
    }

    /**
     * Passes this activity's music and sound players to the dialog, shows it under the tag
     * "HelpDialogFragment", and returns it so the caller can adjust it.
     */
    public DialogFragment createHelpDialog() {
        // open dialog
        FragmentManager fragmentManager = getSupportFragmentManager();
        HelpDialogFragment dialog = new HelpDialogFragment();
        dialog.setMusicPlayer(this.musicPlayer);
        dialog.setSoundPlayer(this.soundPlayer);
        dialog.show(fragmentManager, "HelpDialogFragment");
        return dialog;
    }

    // Starts the quiz for the pressed number button, keyed by the button's resource name
    public void numberToLearnPressed(View view) {
        // 100 is kept for any name not listed, including btnLearnXpractice, which has no
        // assignment of its own.
        int askType = 100;
        // The id, not the image, decides the number; after a swap the ids follow the faces, so
        // pressing the face showing 7 gives btnLearnX07 and askType 7.
        String resourceName=getResources().getResourceEntryName(view.getId());
        switch (resourceName) {
            case ("btnLearnX00"):
                askType = 0;
                break;
            case ("btnLearnX01"):
                askType = 1;
                break;
            case ("btnLearnX02"):
                askType = 2;
                break;
            case ("btnLearnX03"):
                askType = 3;
                break;
            case ("btnLearnX04"):
                askType = 4;
                break;
            case ("btnLearnX05"):
                askType = 5;
                break;
            case ("btnLearnX06"):
                askType = 6;
                break;
            case ("btnLearnX07"):
                askType = 7;
                break;
            case ("btnLearnX08"):
                askType = 8;
                break;
            case ("btnLearnX09"):
                askType = 9;
                break;
            case ("btnLearnX10"):
                askType = 10;
                break;
            case ("btnLearnX11"):
                askType = 11;
                break;
            case ("btnLearnX12"):
                askType = 12;
                break;
            case ("btnLearnXsquared"):
                // Squares and cubes use 20 and 30, which lie outside the 0 to 12 range of the
                // single-number buttons.
                askType = 20;
                break;
            case ("btnLearnXcubic"):
                askType = 30;
                break;
            case ("btnLearnXpractice"):
                break;
        }
        // The extra "askType" is the only value handed to the quiz activity chosen by
        // selectAskActivity.
        Intent intent=new Intent(this, askActivityClass);
        intent.putExtra("askType", askType);
        soundPlayer.playSound(getApplicationContext(), 2);
        if (this.adLoadRunnable!=null) {
            new Handler().removeCallbacks(this.adLoadRunnable);
        }
        startActivity(intent);
    }
}
