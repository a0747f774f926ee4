/*
 * Hosts the multiplication game view and the controls around it. onCreate wires the views, loads
 * the stored high score and starts a repeating timer that copies the view's score into a label on
 * the UI thread. The play button hides the tutorial, starts music and the view's timers, and
 * registers a callback that the view runs to show the game-over controls. The video button shows a
 * rewarded ad. Whether the ad rewards, fails to show or was never loaded, resumeAfterReward resets
 * the board for another try, and videoWatched limits this to once per activity instance. Leaving
 * through the back or close button may show an interstitial, and ad events are logged to Firebase
 * Analytics as select-content events.
 */
package com.calretro.multiplicationninja.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AppSettings;
import app.ads.MusicPlayer;
import app.ads.SoundPlayer;
import app.ads.TextScaler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calretro.multiplicationninja.R;
import com.calretro.multiplicationninja.views.NinjaGameMView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Controls navigation from the Game Over menu buttons.
 * <p>
 * Contains the game view, which tracks the user score.  GameActivity
 * just has to start the game, let the user know when the game is over,
 * provide a way to restart the game after watching a video,
 * and show the user score.
 */
public class GameActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every GameActivity instance; each onCreate replaces it with a new
     * player, and the null checks below guard its use.
     */
    static MusicPlayer musicPlayer;
    SoundPlayer soundPlayer;
    NinjaGameMView gameView;
    TextView tutorialText;
    Button playButton;
    Button backButton;
    Button videoButton;
    TextView gameOverText;
    ImageView gameOverImage;
    TextView userScoreNumText;
    TextView highScoreNumText;
    /**
     * Public and static, so other classes can read the last loaded value without an instance; this
     * class only loads and displays it and never writes it back.
     */
    public static long highScore;
    /**
     * Last score copied from the game view by the score updater; it stays 0 until the first tick
     * while the view is running.
     */
    long userScore = 0;
    /**
     * Set in resumeAfterReward and never cleared here, so after one rewarded retry the video
     * button stays hidden at every later game over of this instance.
     */
    boolean videoWatched = false;    // Limits user watch video to 1x per game
    Timer scoreTimer;
    TimerTask scoreTask;
    Runnable scoreUpdater;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread, where TextViews may be changed.
     */
    Handler scoreHandler = new Handler();
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_game);
        analytics = FirebaseAnalytics.getInstance(this);
        musicPlayer = new MusicPlayer(this);
        soundPlayer = new SoundPlayer(this,20);
        TextScaler.applyTextSizes(this, 20);
        // Ads are created and start loading here, giving them the whole game to load before
        // showRewardedVideo or showInterstitial checks isLoaded.
        setupAds();
        gameView = findViewById(R.id.ninjaGameMView);
        tutorialText = findViewById(R.id.tvGameTutorial);
        playButton = findViewById(R.id.btnGamePlay);
        backButton = findViewById(R.id.btnGameBack);
        videoButton = findViewById(R.id.btnGameVideo);
        gameOverText = findViewById(R.id.tvGameOver);
        gameOverImage = findViewById(R.id.ivGameOver);
        // Must run after gameView is found, because startScoreUpdates reads
        // gameView.getMsPerFrame() to set the timer period.
        initScores();
    }
    public void initScores() {
        userScoreNumText = findViewById(R.id.tvGameUserScoreNum);
        highScoreNumText = findViewById(R.id.tvGameHighScoreNum);
        highScore = AppSettings.loadNinjaHighScore(this.getApplicationContext());
        highScoreNumText.setText(String.valueOf(highScore));
        // Polling starts before the play button is pressed; the updater writes only while the view
        // is running, so the score label keeps its layout text until then.
        startScoreUpdates();
    }
    public void closeGameActivity(View v) {
        soundPlayer.playSound(this.getApplicationContext(),2);
        // createInterstitialAd is skipped when the app is ad free, so this check keeps
        // showInterstitial from touching a null interstitialAd.
        if (!AppSettings.isAdFree(this))
            showInterstitial();
        exitGame();
    }
    @Override
    public void onBackPressed() {
        if (musicPlayer!=null) musicPlayer.stop();
        super.onBackPressed();
        if (!AppSettings.isAdFree(this))
            showInterstitial();
        exitGame();
    }
    /**
     * Shared by both exit paths: stops the game view and frees the sound player before the
     * activity finishes.
     */
    private void exitGame() {
        gameView.pauseGame();
        soundPlayer.release();
        finish();
    }
    @Override
    protected void onPause() {
        if (musicPlayer!=null) musicPlayer.stop();
        super.onPause();
        gameView.stopTimers();
    }
    @Override
    protected void onResume() {
        // Music restarts only while the game is running. The view's timers are resumed either way.
        if (gameView.running)
            if (musicPlayer!=null)
                musicPlayer.play(this,20,true);
        super.onResume();
        gameView.resumeTimers();
    }
    @Override
    protected void onDestroy() {
        // Cancels the timer, its task and any pending UI runnable, so no score update reaches the
        // views after the activity is destroyed.
        if (scoreTimer!=null) scoreTimer.cancel();
        if (scoreTask!=null) scoreTask.cancel();
        // scoreUpdater holds only the runnable posted by the most recent tick, because each tick
        // posts a new one.
        if (scoreUpdater!=null) scoreHandler.removeCallbacks(scoreUpdater);
        soundPlayer.release();
        gameView.pauseGame();
        super.onDestroy();
    }
    /**
     * Called via play game button click.  Starts the game and the music.
     */
    public void startGame(View v) {
        tutorialText.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        soundPlayer.playSound(this.getApplicationContext(),2);
        if (musicPlayer!=null)
            musicPlayer.play(this, 20, true);
        // The view runs this callback to show the game-over controls. It is registered before
        // startTimers so it is in place from the first frame.
        gameView.setGameOverCallback(new Runnable() {
            @Override
            public void run() {
                showGameOverButtons();
            }
        });
        gameView.startTimers();
    }
    // * * * Video Reward Methods
    public void onVideoPressed(View v) {
        // Music is stopped so it does not play over the ad. The button is hidden at once so it
        // cannot be pressed a second time.
        if (musicPlayer != null) musicPlayer.stop();
        videoButton.setVisibility(View.INVISIBLE);
        showRewardedVideo();
    }
    private void loadRewardedAd() {
        rewardedAd.loadAd(new AdRequest.Builder().build(),rewardedAdLoadCallback);
    }
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private RewardedAdLoadCallback rewardedAdLoadCallback;
    /**
     * The rewarded ad is created regardless of the ad-free setting because the video button
     * depends on it. The interstitial is created only when ads are shown, leaving interstitialAd
     * null otherwise.
     */
    private void setupAds() {
        createRewardedAd();
        if (!AppSettings.isAdFree(this))
            createInterstitialAd();
    }
    // * * * Intersititial Game Methods
    private void loadInterstitial(){
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Stops the music and shows the game over text, image and buttons.
     */
    public void showGameOverButtons() {
        if (musicPlayer != null) musicPlayer.stop();
        gameOverText.setVisibility(View.VISIBLE);
        gameOverImage.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        if (!videoWatched)          // If videoWatched, user won't get reward
            videoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Prepare classes and settings to show interstitial ad
     */
    public void createInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // A shown interstitial cannot be shown again, so onAdClosed starts loading a fresh one for
        // the next exit. Every callback logs with category ADS, a content type naming the event,
        // and an item id naming which ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"AdClosed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"GameIntersticial");
                GameActivity.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            }
            @Override
            public void onAdFailedToLoad(int err) {
                super.onAdFailedToLoad(err);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"AdFailedToLoad");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"GameIntersticial");
                GameActivity.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"AdLoaded");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"GameIntersticial");
                GameActivity.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            }
        });
        loadInterstitial();
    }



    public void createRewardedAd() {
        rewardedAd = new RewardedAd(this
                ,"YOUR_REWARDED_AD_UNIT_ID");
        // The load callbacks only log. showRewardedVideo checks isLoaded at press time rather than
        // waiting for onRewardedAdLoaded.
        rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"AdLoaded");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"GameVideo");
                GameActivity.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            }
            @Override
            public void onRewardedAdFailedToLoad(int err) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"AdFailedToLoad");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"GameVideo");
                GameActivity.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            }
        };
        loadRewardedAd();
    }
    /**
     * Used in case of video load failure or after video complete watching.
     */
    public void resumeAfterReward() {
        // 1. Re-do Tutorial Text
        tutorialText.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        // 2. Hide the Game Over msgs and buttons
        gameOverText.setVisibility(View.INVISIBLE);
        gameOverImage.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        // 3. Prevent repeated video watching
        videoWatched = true;
        // 4. Reset field so user can try again
        gameView.resetGame();
        // 5. Resume timers so user can try again
        startScoreUpdates();
    }
    public void showInterstitial() {
        // If no ad is ready, a new load starts and the user leaves without seeing an ad.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else
            loadInterstitial();
    }
    public void showRewardedVideo() {
        // Earning the reward or failing to show both end in resumeAfterReward. Closing the ad
        // without the reward runs no code here, leaving the game-over screen with only the back
        // button visible.
        if (rewardedAd.isLoaded()){
            RewardedAdCallback rewardListener = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() { }
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"ADS");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"AdRewarded");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"GameVideo");
                    GameActivity.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
                    resumeAfterReward();
                }
                @Override
                public void onRewardedAdClosed() { }
                @Override
                public void onRewardedAdFailedToShow(int err) {
                    Toast.makeText(GameActivity.this, R.string.string_RewardAdError, Toast.LENGTH_LONG).show();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"ADS");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"AdFailedToPlay");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"GameVideo");
                    GameActivity.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
                    resumeAfterReward();
                }
            };
            // The same AdLoaded event as the load callback is logged again at show time, so
            // AdLoaded counts include shows.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"ADS");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"AdLoaded");
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"GameVideo");
            GameActivity.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            rewardedAd.show(this, rewardListener);
        }
        else {
            // When no ad has loaded, the user is told of the error but still gets the retry
            // through resumeAfterReward.
            Toast.makeText(this, R.string.string_RewardAdError, Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"ADS");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"AdFailedToLoad");
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"GameVideo");
            GameActivity.this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            resumeAfterReward();
        }
    }

    // Calls activity to update score
    public void startScoreUpdates() {
        // Timer tasks run on a background thread, so the TextView is updated through
        // scoreHandler on the UI thread. A timer from an earlier call is cancelled first.
        if (scoreTimer!=null) scoreTimer.cancel();
        scoreTask = new TimerTask() {
            @Override
            public void run() {
                // Assigned on every tick, so scoreUpdater always refers to the newest posted
                // runnable, which onDestroy removes.
                scoreHandler.post(scoreUpdater = new Runnable() {
                    @Override
                    public void run() {
                        // Outside a running game nothing is written, so the label keeps the last
                        // score shown.
                        if ((gameView!=null) && (gameView.running)) {
                            userScore = gameView.getUserGameScore();
                            userScoreNumText.setText(String.valueOf(userScore));
                        }
                    }
                });
            }
        };
        scoreTimer = new Timer();
        // The first run is immediate and repeats every getMsPerFrame() milliseconds; for example,
        // a 50 ms frame refreshes the label 20 times per second, in step with the game's frames.
        scoreTimer.scheduleAtFixedRate(scoreTask,0,gameView.getMsPerFrame());
    }
}
