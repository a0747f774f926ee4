/*
 * Runs one multiplication drill screen whose behaviour is chosen by askType from the launching
 * intent: 20 or 30 drills squares, 100 drills random factors with a progress bar, 200 is a high
 * score round, 300 is a 60-second time trial, and any other value drills that number's table.
 * onCreate sizes the banner ad and shows the matching tutorial. startAsk then calls setupMode,
 * which calls nextQuestion. Each keypad press goes through numberPressed and onDigitEntered into
 * checkPartialAnswer or checkAnswer, and a correct answer calls nextQuestion again. onPause,
 * onResume, the help button and onDismiss share timerRunning and timeRemaining to pause and resume
 * the trial. swapButtonLabels keeps the keypad row order in line with the saved layout setting.
 */
package com.calretro.multiplicationninja.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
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
import com.calretro.multiplicationninja.views.DiagramMView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * onDismiss is the hook through which a closed dialog re-applies the keypad setting and restarts a
 * paused time trial.
 */
public class AskActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener,HelpDialogFragment.HelpDialogListener,DialogInterface.OnDismissListener {

    /**
     * Both factors start at -1 so the first increment in nextQuestion lands on 0. In squared mode
     * the first question is 0 x 0, and in number mode it is askType x 0.
     */
    int topNumber = -1;
    int bottomNumber = -1;
    /**
     * Set once bottomNumber reaches 12, which is after 13 sequential questions (0 to 12). From
     * then on each factor is drawn from 0 to 11 and differs from its previous value.
     */
    boolean sequenceDone = false; //when the problems have gone through the 1 mode question, continue random with no repeats
    /**
     * -1 marks an empty slot. Both slots are reset after the final digit or after a wrong partial
     * digit, so the next key starts a fresh answer.
     */
    int[] typedDigits = {-1,-1}; //numbers typed, i.e. for 1,2
    int product = 0;
    /**
     * Decides how many key presses make up one answer in onDigitEntered; any value above 2 is
     * handled as three presses.
     */
    int productDigits = 0; //number of digits in the product
    String mode = "";
    /**
     * 20 and 30 are squares, 100 is random practice, 200 is a high score round, 300 is a time
     * trial, and anything else is a times table with this value as the top factor.
     */
    int askType = 100;
    /**
     * Loaded from AppSettings only in high score mode. A round that reaches it counts as a win.
     */
    int highScore = 0;//highscore goal
    int userScore = 0;
    int timeTrialHighScore = 0;
    /**
     * Becomes true when Start is pressed, and onResume restarts music only after that.
     * endTimeTrial sets it back to false.
     */
    boolean started = false;
    /**
     * True from setupTimeTrial until endTimeTrial. The lifecycle methods and the help button check
     * it before cancelling or restarting timer, so timer is only touched during a trial.
     */
    boolean timerRunning = false;
    /**
     * Milliseconds left in the time trial, 60 s at the start. Set by each timer tick and kept
     * across cancels.
     */
    int timeRemaining = 60000;
    /**
     * Records which row order the keypad currently shows. swapButtonLabels compares it with the
     * saved setting to decide whether to exchange rows.
     */
    boolean calculatorLayoutShown = true;
    CountDownTimer timer;
    /**
     * Kept so that onDestroy and openGame can pass it to removeCallbacks.
     */
    Runnable adLoadRunnable;
    AdView adView;
    AdRequest adRequest;
    DiagramMView diagramView;
    MusicPlayer musicPlayer;
    SoundPlayer soundPlayer;
    private FirebaseAnalytics analytics;

    /**
     * Depends on setupBannerAd having already built adView and adRequest. It is called from
     * onCreate on the UI thread, where runOnUiThread runs the runnable at once.
     */
    private void setupAdsIfEnabled() {
        //check to see if ads have been removed
        if (!AppSettings.isAdFree(this)) {
            //if not, set-up adview with ad request
           runOnUiThread(adLoadRunnable = new Runnable() {
                 @Override
                 public void run() {
                     loadAd();
                 }
             });
        }
        else {
            // A height of 0 collapses the ad container, replacing the pixel height that
            // setupBannerAd set.
            setAdHeight(0);
        }
    }

    /**
     * Replaces the ad container's layout params inside the outer linear layout: full width, and
     * the given height in pixels.
     */
    private void setAdHeight(int height) {
        ((LinearLayout)findViewById(R.id.askAct_linearLayout)).updateViewLayout((RelativeLayout) findViewById(R.id.askAct_relativeLayoutAds),new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
    }

    /**
     * Receives a fully assembled answer. For 7 x 8 the typed digits 5 and 6 arrive here as 56,
     * which equals product 56, so the next question is shown at once.
     */
    private void checkAnswer(int answer) {
        TextView tvAskAnswer = (TextView) findViewById(R.id.tvAskAnswer);
        //compare user answer to real answer
        //if the same, set answer to green, load the next question, update progress/user score, then play sound
        if(product == answer) {
            tvAskAnswer.setTextColor(Color.GREEN);
            // The green answer stays for 100 ms while the next question is already on screen.
            clearAnswerDelayed();
            nextQuestion();
            // Score modes count correct answers. The practice modes fill the progress bar instead.
            if(askType == 200 || askType == 300) {
                userScore++;
                showUserScore();
                //play ask correct sound
                soundPlayer.playSound(getApplicationContext(),1);
            } else {
                //else, increment progress by 1 and once progress hits max value, show the game button
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                // Progress moves from 0 to 12 over twelve correct answers, and the thirteenth sets
                // 13 and unlocks the game button. That matches the 13 questions of a full 0-to-12
                // sequence.
                if (progressBar.getProgress() == 12) {
                    progressBar.setProgress(13);
                    showGameButton();
                    //play unlock sound
                    soundPlayer.playSound(getApplicationContext(), 3);
                } else {
                    progressBar.setProgress(progressBar.getProgress() + 1);
                }
            }
        } else {
            //otherwise, set answer to red and make it disappear shortly afterward
            tvAskAnswer.setTextColor(Color.RED);
            // In high score mode a single wrong answer ends the round. Returning here skips the
            // clear, so the red answer stays on screen.
            if(finishHighScoreRound())
                return;
            clearAnswerDelayed();
        }
    }

    /**
     * Checks one leading digit as soon as it is typed, so a wrong start is caught before the
     * answer is complete. multiplicationDigits 2 compares against the tens digit, and any other
     * value compares against the hundreds digit.
     */
    private void checkPartialAnswer(int answer,int multiplicationDigits){
        TextView tvAskAnswer = (TextView) findViewById(R.id.tvAskAnswer);
        switch(multiplicationDigits){
            case 2:
                // Integer division drops the units digit, and %10 keeps the tens. For product 56,
                // 56/10 = 5 and 5 % 10 = 5. For product 132, 132/10 = 13 and 13 % 10 = 3.
                if(answer != Math.floor((product/10))%10){
                    tvAskAnswer.setTextColor(Color.RED);
                    if(finishHighScoreRound())
                        return;
                    clearAnswerDelayed();
                    // Resetting both slots makes the next key press begin a new attempt at the
                    // same question.
                    typedDigits[0] = -1;
                    typedDigits[1] = -1;

                }
                break;
            default:
                // For a three-digit product the integer quotient is the leading digit: 132/100 =
                // 1.
                if(answer != Math.floor((product/100))){
                    tvAskAnswer.setTextColor(Color.RED);

                    if(finishHighScoreRound())
                        return;
                    clearAnswerDelayed();
                    typedDigits[0] = -1;
                    typedDigits[1] = -1;
                }
                break;
        }
    }

    /**
     * Finds all ten keys by id on every call. swapButtonLabels only exchanges ids among these same
     * buttons, so every id still resolves.
     */
    private void setButtonsEnabled(boolean enabled){
        TableLayout tableLayoutButtons = (TableLayout) findViewById(R.id.tableLayoutButtons);
        Button btnAsk0 = (Button) findViewById(R.id.btnAsk0);
        Button btnAsk1 = (Button) findViewById(R.id.btnAsk1);
        Button btnAsk2 = (Button) findViewById(R.id.btnAsk2);
        Button btnAsk3 = (Button) findViewById(R.id.btnAsk3);
        Button btnAsk4 = (Button) findViewById(R.id.btnAsk4);
        Button btnAsk5 = (Button) findViewById(R.id.btnAsk5);
        Button btnAsk6 = (Button) findViewById(R.id.btnAsk6);
        Button btnAsk7 = (Button) findViewById(R.id.btnAsk7);
        Button btnAsk8 = (Button) findViewById(R.id.btnAsk8);
        Button btnAsk9 = (Button) findViewById(R.id.btnAsk9);

        if(enabled){
            tableLayoutButtons.setEnabled(true);
            btnAsk0.setEnabled(true);
            btnAsk1.setEnabled(true);
            btnAsk2.setEnabled(true);
            btnAsk3.setEnabled(true);
            btnAsk4.setEnabled(true);
            btnAsk5.setEnabled(true);
            btnAsk6.setEnabled(true);
            btnAsk7.setEnabled(true);
            btnAsk8.setEnabled(true);
            btnAsk9.setEnabled(true);
        }
        else{
            tableLayoutButtons.setEnabled(false);
            btnAsk0.setEnabled(false);
            btnAsk1.setEnabled(false);
            btnAsk2.setEnabled(false);
            btnAsk3.setEnabled(false);
            btnAsk4.setEnabled(false);
            btnAsk5.setEnabled(false);
            btnAsk6.setEnabled(false);
            btnAsk7.setEnabled(false);
            btnAsk8.setEnabled(false);
            btnAsk9.setEnabled(false);
        }
    }

    /**
     * Reached from the timer's onFinish. Any askType other than 300 returns before the game button
     * check.
     */
    private void endTimeTrial(){
        started = false;
        timerRunning = false;
        setButtonsEnabled(false);
        Bundle bundle;
        switch(askType){
            case 300:
                // A score equal to the stored best counts as a win and is saved again.
                if(userScore < timeTrialHighScore) {
                    setLoseVisible(true);
                    //play transition sound
                    soundPlayer.playSound(getApplicationContext(),4);
                }
                else {
                    setWinVisible(true);
                    AppSettings.saveTimeTrialHighScore(getApplicationContext(), userScore);
                    //play win sound
                    soundPlayer.playSound(getApplicationContext(),3);
                    //Log an event
                    bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskTimeHighScore");
                    bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, userScore);
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
                break;
            default:
                return;
        }

        //if the userscore is <13, keep the game button hidden
        if(userScore >= 13) {
            showGameButton();
        }

    }

    private void readAskType(){
        // A missing extra gives 100, which is random practice. Called from both onCreate and
        // onResume.
        askType = getIntent().getIntExtra("askType", 100);
    }

    /**
     * Chooses the top factor by mode and the bottom factor by sequence state, then derives product
     * and productDigits. onDigitEntered and the checks all read those two fields.
     */
    private void nextQuestion() {
        //set topNumber/bottomNumber for the next question
        switch(mode) {
            case "SQUARED":
                //if the sequence is done, select a random number that differs from the last one
                if (sequenceDone) {
                    int temp = topNumber;
                    // Math.random() * 12 truncated to int gives 0 to 11. The loop redraws until
                    // the value differs from the previous question's value.
                    topNumber = (int) (Math.random() * 12);
                    while(temp == topNumber) {
                        topNumber = (int) (Math.random() * 12);
                    }
                    // Keeps the question a square, and is why the shared bottom-factor block below
                    // skips SQUARED.
                    bottomNumber = topNumber;
                }
                //before sequence is done: just increase topNumber
                else{
                    // Before the sequence ends, top and bottom both step from -1 together, giving
                    // 0 x 0 up to 12 x 12.
                    topNumber++;
                }
                break;
            case "RANDOM":
                //just select random
                topNumber = (int) (Math.random() * 12);
                break;
            case "NUMBER":
            default:
                // The top factor is fixed to askType. With askType 7 the drill runs 7 x 0 through
                // 7 x 12 and then 7 times a random factor.
                topNumber = askType;
                break;
        }

        // Random and number modes draw a new bottom factor here. Squared mode already set it equal
        // to the top.
        if (sequenceDone) {
            //if the sequence is done, select a random number that differs from the last one
            int temp = bottomNumber;
            if(!mode.equals("SQUARED")) {
                bottomNumber = (int) (Math.random() * 12);

                while (temp == bottomNumber) {
                    bottomNumber = (int) (Math.random() * 12);
                }
            }
        } else {
            //before sequence is done: keep increasing bottomnum
            bottomNumber++;

            //if bottom num = 12, sequenceDone = true
            if (bottomNumber == 12)
                sequenceDone = true;
        }

        //calculate product, product digits
        product = topNumber * bottomNumber;

        // log10(0) is negative infinity, so 0 is given one digit directly.
        if(product == 0) {
            productDigits = 1;

        } else{
            //convert product to log, get floor of that, and then add 1 to get number of digits
            productDigits = (int) (Math.floor(Math.log10(product)) + 1);
        }

        //show the question
        showQuestion();
        //show the shape of diagram
        diagramView = findViewById(R.id.ninjaDiagram);
        diagramView.setValues(askType,topNumber,bottomNumber,0);
    }

    /**
     * Acts only in high score mode. It disables the keypad, shows win or lose, and returns true so
     * callers stop processing the wrong answer. Other modes get false and carry on. A tie with the
     * stored best is a win and is saved.
     */
    private boolean finishHighScoreRound() {
        Bundle bundle;
        if(askType == 200) {
            setButtonsEnabled(false);
            if(userScore < highScore) {
                setLoseVisible(true);
                //play transition sound
                soundPlayer.playSound(getApplicationContext(),4);
            }
            else {
                setWinVisible(true);
                AppSettings.saveHighScore(getApplicationContext(), userScore);
                //play win sound
                soundPlayer.playSound(getApplicationContext(),3);
                //Log an event
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskHighScore");
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, userScore);
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
            //if the userscore is <13, keep the game button hidden
            if(userScore >= 13){
                showGameButton();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the AdView, sizes it by screen width and stores a request for later. It must run
     * before setupAdsIfEnabled, because loadAd uses both adView and adRequest.
     */
    private void setupBannerAd() {
        //first create adview
        adView = new AdView(this);
        //screen size in pixels
        Display display = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        //get pixel density for this device
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        //screen size in dp
        int dpAdWidth = (int) ((displaySize.x + 0.5f) / density);
        AdSize adSize = AdSize.BANNER;
        //decide adsize based on width
        if (dpAdWidth >= 728) {
            adSize = AdSize.LEADERBOARD;
        } else if (dpAdWidth >= 468) {
            adSize = AdSize.FULL_BANNER;
        }
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        //get pixel height of ad
        int adPixelHeight = adView.getAdSize().getHeightInPixels(this);
        adView.getAdSize().getWidthInPixels(this);
        //set height of ad
        setAdHeight(adPixelHeight);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.askAct_relativeLayoutAds);
        relLayout.addView(adView, adParams);

        // Create an ad request.
        adRequest = new AdRequest.Builder().build();

    }

    /**
     * If either button is missing from the layout, the method returns and neither listener is
     * attached.
     */
    private void setupButtons() {
        Button btnBackToMain = (Button) findViewById(R.id.btnAskBack);
        Button btnHelp = (Button) findViewById(R.id.btnAskHelp);

        if(btnBackToMain == null)
            return;

        if(btnHelp == null)
            return;

        //set up listener for back button
        btnBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The score is saved here only when strictly above the stored best, while
                // finishHighScoreRound also saves on a tie.
                if(askType == 200 && userScore > highScore)
                {
                    AppSettings.saveHighScore(getApplicationContext(), userScore);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskBackHighScore");
                    bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, userScore);
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
                setButtonsEnabled(true);
                setWinVisible(false);
                setLoseVisible(false);

                // timer is set whenever timerRunning is true, because setupTimeTrial starts it
                // before setting the flag's effects.
                if(timerRunning == true)
                    timer.cancel();

                //play transition sound
                soundPlayer.playSound(getApplicationContext(),2);
                soundPlayer.release();
                finish();
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling keeps timeRemaining at its last tick, and onDismiss restarts the
                // timer from there.
                if(timerRunning == true)
                    timer.cancel();
                //play transition sound
                soundPlayer.playSound(getApplicationContext(),2);
                // setCancelable(false) stops a back press or an outside tap from dismissing the
                // dialog.
                showHelpDialog().setCancelable(false);
            }
        });
    }

    private void clearNumbers() {
        TextView tvAskTopNumber = (TextView) findViewById(R.id.tvAskTopNumber);
        TextView tvAskBottomNumber = (TextView) findViewById(R.id.tvAskBottomNumber);
        TextView tvAskAnswer = (TextView) findViewById(R.id.tvAskAnswer);

        // The question fields get blank placeholder text until the first question is shown.
        tvAskTopNumber.setText("          ");
        tvAskBottomNumber.setText("          ");
        tvAskAnswer.setText("          ");
    }

    /**
     * Starts the load with the request built in setupBannerAd. Failed, loaded and opened events
     * are then logged to analytics under the ADS category.
     */
    private void loadAd() {
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdFailedToLoad");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "AskAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdLoaded");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "AskAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdOpened");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "AskAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

    }

    /**
     * Called from onCreate, and no question appears until Start is pressed. Squared, random
     * practice and times-table modes all share the learn tutorial.
     */
    private void showTutorial(){
        //show correct tutorial type
        switch(askType){
            case 200:
                setHighScoreTutorialVisible(true);
                break;
            case 300:
                setTimeTrialTutorialVisible(true);
                break;
            default:
                setLearnTutorialVisible(true);
                break;
        }
        setStartButtonVisible(true);
    }

    /**
     * Needs askType to be read already. Score and timer views are set up before nextQuestion shows
     * the first question, and time trial mode starts its clock here.
     */
    private void setupMode(){
        switch(askType){
            case(20):
            case(30):
                mode = "SQUARED";
                setProgressVisible(true);
                break;
            case(100):
                setProgressVisible(true);
                mode = "RANDOM";
                break;
            case(200):
                // The stored best must be loaded before any answer, because finishHighScoreRound
                // compares against it.
                loadHighScore();
                mode = "RANDOM";
                break;
            case(300):
                setupTimeTrial();
                mode = "RANDOM";
                break;
            default:
                setProgressVisible(true);
                mode = "NUMBER";
                break;
        }
        nextQuestion();
    }

    /**
     * The guard makes this a no-op outside high score mode, even though setupMode calls it only
     * for 200.
     */
    private void loadHighScore() {
        if(askType != 200)
            return;

        //make user score visible
        setUserScoreVisible(true);

        //make high score visible
        setHighScoreVisible(true);

        //load highScore
        highScore = AppSettings.getHighScore(getApplicationContext());

        //update text with loaded high score
        TextView tvHighScoreNum = (TextView) findViewById(R.id.tvHighScoreNum);
        tvHighScoreNum.setText(String.valueOf(highScore));
    }

    /**
     * timeRemaining is not reset here, so a new activity's trial starts from its initial 60000 ms.
     */
    private void setupTimeTrial(){
        if(askType!= 300)
            return;

        setTimerVisible(true);
        setUserScoreVisible(true);
        setHighScoreVisible(true);
        timeTrialHighScore = AppSettings.getTimeTrialHighScore(getApplicationContext());
        //update text with loaded high score
        TextView tvHighScoreNum = (TextView) findViewById(R.id.tvHighScoreNum);
        tvHighScoreNum.setText(String.valueOf(timeTrialHighScore));
        timerRunning = true;
        startTimer();
    }

    /**
     * Each call builds a new CountDownTimer that ticks every 50 ms and replaces the timer field.
     */
    private void startTimer(){
        final TextView tvTimer = (TextView) findViewById(R.id.tvTimer);
        // Counts down from timeRemaining rather than a fixed length. Each tick stores the time
        // left, so a timer restarted after a pause or the help dialog continues where it stopped.
        timer = new CountDownTimer(timeRemaining,50) {

            public void onTick(long millisUntilFinished) {
                // Shows the seconds field and the milliseconds field of the remaining time. For
                // example, 45230 ms shows as 45:230.
                tvTimer.setText(new SimpleDateFormat("ss:SS").format(new Date(millisUntilFinished)));
                timeRemaining = (int) millisUntilFinished;
            }

            public void onFinish() {
                // The timer's end is the only path into endTimeTrial.
                tvTimer.setText(R.string.string_tvTimerTimeTrialDone);
                endTimeTrial();
            }
        }.start();
    }

    /**
     * Builds the answer one key at a time and checks each leading digit early. For product 132,
     * key 1 is checked against the hundreds digit, key 3 against the tens digit, and key 2
     * completes 132 for checkAnswer.
     */
    private void onDigitEntered(int number){
        TextView tvAskAnswer = (TextView) findViewById(R.id.tvAskAnswer);
        int result = 0;
        switch(productDigits){
            case 1:
                tvAskAnswer.setText(String.valueOf(number));
                checkAnswer(number);
                break;
            case 2:
                if(typedDigits[0] == -1){
                    tvAskAnswer.setText(String.valueOf(number));
                    typedDigits[0] = number;
                    checkPartialAnswer(number,2);
                }
                else{
                    result = (typedDigits[0] * 10) + number;
                    tvAskAnswer.setText(String.valueOf(result));
                    // The slot is cleared before checkAnswer, so the next question starts with an
                    // empty buffer.
                    typedDigits[0] = -1;
                    checkAnswer(result);
                }
                break;
            // Covers three or more digits. Only three presses are assembled.
            default :
                if(typedDigits[0] == -1){
                    tvAskAnswer.setText(String.valueOf(number));
                    typedDigits[0] = number;
                    checkPartialAnswer(number,3);
                }
                else if(typedDigits[1] == -1) {
                    result = typedDigits[0] * 10 + number;
                    tvAskAnswer.setText(String.valueOf(result));
                    typedDigits[1] = number;
                    checkPartialAnswer(number,2);
                }
                else{
                    result = (typedDigits[0] * 100) + (typedDigits[1] * 10) + number;
                    tvAskAnswer.setText(String.valueOf(result));
                    typedDigits[0] = -1;
                    typedDigits[1] = -1;
                    checkAnswer(result);
                }
                break;

        }
    }


    /**
     * Each factor is prefixed with a string resource before display. The underline is drawn under
     * the bottom factor only.
     */
    private void showQuestion() {
        //get Views
        TextView tvAskTopNumber = (TextView) findViewById(R.id.tvAskTopNumber);
        TextView tvAskBottomNumber = (TextView) findViewById(R.id.tvAskBottomNumber);

        //make strings
        String topNum = getString(R.string.string_tvMultiTopSpace) + String.valueOf(topNumber);
        String bottomNum = getString(R.string.string_tvMultiBottomSpace) + String.valueOf(bottomNumber);

        //show numbers
        tvAskTopNumber.setText(topNum);
        tvAskBottomNumber.setText(bottomNum);

        //underline the bottom number
        tvAskBottomNumber.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    private void showUserScore() {
        //get Views
        TextView tvUserScoreNum = (TextView) findViewById(R.id.tvUserScoreNum);

        //show the user's score
        tvUserScoreNum.setText(String.valueOf(userScore));
    }

    /**
     * INVISIBLE keeps the view's space in the layout, so hiding or showing it does not move other
     * views. The other visibility setters below work the same way.
     */
    private void setGameButtonVisible(boolean visible){
        Button btnAskGame = (Button) findViewById(R.id.btnAskGame);

        if (visible)
            btnAskGame.setVisibility(View.VISIBLE);
        else
            btnAskGame.setVisibility(View.INVISIBLE);
    }

    private void setLoseVisible(boolean visible){
        TextView tvHighScoreLose = (TextView) findViewById(R.id.tvHighScoreLose);

        if (visible)
            tvHighScoreLose.setVisibility(View.VISIBLE);
        else
            tvHighScoreLose.setVisibility(View.INVISIBLE);
    }

    /**
     * The three tutorial views always change visibility together.
     */
    private void setHighScoreTutorialVisible(boolean visible){
        ImageView ivHighScoreTutorialTop = (ImageView) findViewById(R.id.ivAskHighScoreTutorialTop);
        ImageView ivHighScoreTutorialBottom = (ImageView) findViewById(R.id.ivAskHighScoreTutorialBottom);
        TextView tvHighScoreTutorialMid = (TextView) findViewById(R.id.tvAskHighScoreTutorialMid);


        if (visible)
            ivHighScoreTutorialTop.setVisibility(View.VISIBLE);
        else
            ivHighScoreTutorialTop.setVisibility(View.INVISIBLE);

        if (visible)
            ivHighScoreTutorialBottom.setVisibility(View.VISIBLE);
        else
            ivHighScoreTutorialBottom.setVisibility(View.INVISIBLE);

        if (visible)
            tvHighScoreTutorialMid.setVisibility(View.VISIBLE);
        else
            tvHighScoreTutorialMid.setVisibility(View.INVISIBLE);
    }

    private void setWinVisible(boolean visible){
        TextView tvHighScoreWin = (TextView) findViewById(R.id.tvHighScoreWin);

        if (visible)
            tvHighScoreWin.setVisibility(View.VISIBLE);
        else
            tvHighScoreWin.setVisibility(View.INVISIBLE);
    }

    private void setLearnTutorialVisible(boolean visible){
        ImageView ivLearnTutorialTop = (ImageView) findViewById(R.id.ivAskLearnTutorialTop);
        ImageView ivLearnTutorialBottom = (ImageView) findViewById(R.id.ivAskLearnTutorialBottom);
        TextView tvLearnTutorialMid = (TextView) findViewById(R.id.tvAskLearnTutorialMid);


        if (visible)
            ivLearnTutorialTop.setVisibility(View.VISIBLE);
        else
            ivLearnTutorialTop.setVisibility(View.INVISIBLE);

        if (visible)
            ivLearnTutorialBottom.setVisibility(View.VISIBLE);
        else
            ivLearnTutorialBottom.setVisibility(View.INVISIBLE);

        if (visible)
            tvLearnTutorialMid.setVisibility(View.VISIBLE);
        else
            tvLearnTutorialMid.setVisibility(View.INVISIBLE);
    }

    private void setProgressVisible(boolean visible){
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        if (visible)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.INVISIBLE);
    }

    private void setHighScoreVisible(boolean visible){
        TextView tvHighScore = (TextView) findViewById(R.id.tvHighScore);
        TextView tvHighScoreNum = (TextView) findViewById(R.id.tvHighScoreNum);

        if (visible) {
            tvHighScore.setVisibility(View.VISIBLE);
            tvHighScoreNum.setVisibility(View.VISIBLE);
        }
        else{
            tvHighScore.setVisibility(View.INVISIBLE);
            tvHighScoreNum.setVisibility(View.INVISIBLE);
        }
    }

    private void setUserScoreVisible(boolean visible){
        TextView tvUserScore = (TextView) findViewById(R.id.tvUserScore);
        TextView tvUserScoreNum = (TextView) findViewById(R.id.tvUserScoreNum);

        if (visible) {
            tvUserScore.setVisibility(View.VISIBLE);
            tvUserScoreNum.setVisibility(View.VISIBLE);
        }
        else{
            tvUserScore.setVisibility(View.INVISIBLE);
            tvUserScoreNum.setVisibility(View.INVISIBLE);
        }
    }

    private void setTimerVisible(boolean visible){
        TextView tvTimer = (TextView) findViewById(R.id.tvTimer);

        if (visible)
           tvTimer.setVisibility(View.VISIBLE);
        else
             tvTimer.setVisibility(View.INVISIBLE);
    }

    private void setTimeTrialTutorialVisible(boolean visible){
        ImageView ivTimeTrialTutorialTop = (ImageView) findViewById(R.id.ivAskTimeTrialTutorialTop);
        ImageView ivTimeTrialTutorialBottom = (ImageView) findViewById(R.id.ivAskTimeTrialTutorialBottom);
        TextView tvTimeTrialTutorialMid = (TextView) findViewById(R.id.tvAskTimeTrialTutorialMid);


        if (visible)
            ivTimeTrialTutorialTop.setVisibility(View.VISIBLE);
        else
            ivTimeTrialTutorialTop.setVisibility(View.INVISIBLE);

        if (visible)
            ivTimeTrialTutorialBottom.setVisibility(View.VISIBLE);
        else
            ivTimeTrialTutorialBottom.setVisibility(View.INVISIBLE);

        if (visible)
            tvTimeTrialTutorialMid.setVisibility(View.VISIBLE);
        else
            tvTimeTrialTutorialMid.setVisibility(View.INVISIBLE);
    }

    private void setStartButtonVisible(boolean visible){
        Button btnAskStart  = (Button) findViewById(R.id.btnAskStart);

        if (visible)
            btnAskStart.setVisibility(View.VISIBLE);
        else
            btnAskStart.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call posts its own runnable to run after 100 ms. It resets the colour to black and
     * empties the answer text, whichever question is showing by then.
     */
    public void clearAnswerDelayed(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tvAskAnswer = (TextView) findViewById(R.id.tvAskAnswer);
                tvAskAnswer.setTextColor(Color.BLACK);
                tvAskAnswer.setText("");
            }
        }, 100);
    }

    protected void showGameButton() {
        setGameButtonVisible(true);
    }

    /**
     * calculatorLayoutShown starts true, so with the phone layout setting the first resume exchanges the
     * 1-3 and 7-9 rows, and with the calculator layout the inflated order stays. Later calls act only
     * when the setting and the current state disagree.
     */
    public void swapButtonLabels(){
        boolean calculatorLayout = AppSettings.isCalculatorLayout(getApplicationContext());
        TableLayout tableLayoutButtons = (TableLayout) findViewById(R.id.tableLayoutButtons);
        int btnAsk1resource,btnAsk2resource,btnAsk3resource;
        //only swap when the current layout doesn't match the setting
        if((calculatorLayout && !calculatorLayoutShown) || (!calculatorLayout && calculatorLayoutShown))
            calculatorLayoutShown = !calculatorLayoutShown;
        else
            return;

        //swap the text between buttons
        Button btnAsk7 = (Button) findViewById(R.id.btnAsk1);
        Button btnAsk8 = (Button) findViewById(R.id.btnAsk2);
        Button btnAsk9 = (Button) findViewById(R.id.btnAsk3);
        Button btnAsk1 = (Button) findViewById(R.id.btnAsk7);
        Button btnAsk2 = (Button) findViewById(R.id.btnAsk8);
        Button btnAsk3 = (Button) findViewById(R.id.btnAsk9);

        btnAsk7.setText(R.string.string_btnAsknum7);
        btnAsk8.setText(R.string.string_btnAsknum8);
        btnAsk9.setText(R.string.string_btnAsknum9);
        btnAsk1.setText(R.string.string_btnAsknum1);
        btnAsk2.setText(R.string.string_btnAsknum2);
        btnAsk3.setText(R.string.string_btnAsknum3);

        //swap the ids of the objects
        btnAsk1resource = btnAsk7.getId();
        btnAsk2resource = btnAsk8.getId();
        btnAsk3resource = btnAsk9.getId();
        btnAsk7.setId(R.id.btnAsk7);
        btnAsk8.setId(R.id.btnAsk8);
        btnAsk9.setId(R.id.btnAsk9);
        btnAsk1.setId(btnAsk1resource);
        btnAsk2.setId(btnAsk2resource);
        btnAsk3.setId(btnAsk3resource);

        tableLayoutButtons.invalidate();
    }

    /**
     * Hands this activity's music and sound players to the dialog. The fragment is returned so the
     * caller can set cancelability.
     */
    public DialogFragment showHelpDialog() {
        // Create an instance of the dialog fragment and show it
        FragmentManager fragmentManager = getSupportFragmentManager();
        HelpDialogFragment helpDialog = new HelpDialogFragment();
        helpDialog.setMusicPlayer(musicPlayer);
        helpDialog.setSoundPlayer(soundPlayer);
        helpDialog.show(fragmentManager, "HelpDialogFragment");
        return helpDialog;
    }

    /**
     * Maps the clicked view's id entry name to a digit. After a swap, the button labelled 7
     * carries id btnAsk7, so pressing it gives 7. A name that matches no case leaves 0.
     */
    public void numberPressed(View v){
        int typedNumber = 0;

        switch(getResources().getResourceEntryName(v.getId())){
            case "btnAsk0":
                typedNumber = 0;
                break;
            case "btnAsk1":
                typedNumber = 1;
                break;
            case "btnAsk2":
                typedNumber = 2;
                break;
            case "btnAsk3":
                typedNumber = 3;
                break;
            case "btnAsk4":
                typedNumber = 4;
                break;
            case "btnAsk5":
                typedNumber = 5;
                break;
            case "btnAsk6":
                typedNumber = 6;
                break;
            case "btnAsk7":
                typedNumber = 7;
                break;
            case "btnAsk8":
                typedNumber = 8;
                break;
            case "btnAsk9":
                typedNumber = 9;
                break;
        }
        //play button sound
        soundPlayer.playSound(getApplicationContext(), 0);
        onDigitEntered(typedNumber);

    }

    /**
     * Works like the back button but also stops the music, and it saves the high score only when
     * strictly above the stored best.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        if(askType == 200 && userScore > highScore)
            AppSettings.saveHighScore(getApplicationContext(), userScore);
        setButtonsEnabled(true);
        setWinVisible(false);
        setLoseVisible(false);

        if(timerRunning == true)
            timer.cancel();

        //pause the music
        if(musicPlayer != null)
            musicPlayer.stop();
        soundPlayer.release();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters here: analytics must exist before any event is logged, the banner must
        // be built before setupAdsIfEnabled loads it, and askType must be read before showTutorial
        // picks the tutorial.
        analytics = FirebaseAnalytics.getInstance(this);
        //Set content view
        setContentView(R.layout.activity_ask);
        //Set up banner ad
        setupBannerAd();
        //initialize music player
        musicPlayer = new MusicPlayer(this);
        soundPlayer = new SoundPlayer(this,100);

        //set up ad listener and ad height (based on whether or not ads are enabled, loads AD too)
        setupAdsIfEnabled();
        //scale the text
        TextScaler.applyTextSizes(this,100);
        //setup buttons for click behavior
        setupButtons();
        //clear question numbers in case they are set in-editor
        clearNumbers();
        //load askType value
        readAskType();
        //load up tutorial
        showTutorial();
    }

    @Override
    protected void onDestroy() {

        // adLoadRunnable is set only when ads are shown.
        if(adLoadRunnable != null)
            new Handler().removeCallbacks(adLoadRunnable);
        adView.destroy();
        soundPlayer.release();

        super.onDestroy();
        // super.onDestroy dismisses an open help dialog, and onDismiss restarts the timer.
        if(timerRunning == true)
            timer.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Re-applies the keypad layout setting, which may have changed while the dialog was open, and
        // resumes a time trial paused by the help button.
        swapButtonLabels();
        // If an info dialog is still open, the timer stays stopped.
        if(timerRunning == true && getSupportFragmentManager().findFragmentByTag("InfoDialogFragment") == null)
            startTimer();
    }

    /**
     * Cancelling keeps timeRemaining, and onResume restarts the trial from that value.
     */
    @Override
    protected void onPause() {
        //pause the music player
        if(musicPlayer != null)
            musicPlayer.stop();

        if(timerRunning == true)
            timer.cancel();

        super.onPause();
    }

    @Override
    protected void onResume() {
        //change button text / locations
        swapButtonLabels();
        //load askType value
        readAskType();
        //resume the music
        if (started && musicPlayer != null) {
            musicPlayer.play(this, 100, true);
        }

        // While the help dialog is open the timer is left stopped, and its dismissal through
        // onDismiss restarts it instead, so only one timer is started.
        if(timerRunning == true && getSupportFragmentManager().findFragmentByTag("HelpDialogFragment") == null)
            startTimer();

        super.onResume();

    }

    /**
     * The progress bar resets to 0, so another 13 correct answers are needed to unlock the game
     * again. This activity stays open underneath GameActivity.
     */
    public void openGame(View v){

        //set progress to 0
        ((ProgressBar) findViewById(R.id.progressBar)).setProgress(0);

        //hide the game button again
        setGameButtonVisible(false);

        //create a new intent to launch a game activity
        Intent startGameActivityIntent = new Intent(this, GameActivity.class);

        //play transition sound
        soundPlayer.playSound(getApplicationContext(),2);
        //Log an event
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PlayGame");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "askTypeNum");
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, askType);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        //remove the loading of the ads
        if (adLoadRunnable != null) {
            new Handler().removeCallbacks(adLoadRunnable);
        }
        //start that new activity
        startActivity(startGameActivityIntent);
    }

    /**
     * Enables the keypad and hides every tutorial before setupMode shows the first question. In
     * time trial mode, setupMode also starts the clock.
     */
    public void startAsk(View v){
        //play transition sound
        soundPlayer.playSound(getApplicationContext(),2);
        started = true;
        setButtonsEnabled(true);
        setStartButtonVisible(false);
        setLearnTutorialVisible(false);
        setHighScoreTutorialVisible(false);
        setTimeTrialTutorialVisible(false);
        if(musicPlayer != null)
            musicPlayer.play(this, 100, true);
        setupMode();
        showQuestion();
    }
}
