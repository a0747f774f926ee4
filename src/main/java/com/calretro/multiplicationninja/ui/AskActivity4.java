package com.calretro.multiplicationninja.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
 * Asks the user to divide the bottom number by the top number, entering the
 * multiplier first and then the residue.
 */
public class AskActivity4 extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener, HelpDialogFragment.HelpDialogListener, DialogInterface.OnDismissListener  {
    
    /* ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    ~~~~~~~~~~~~~~ Instance Variables ~~~~~~~~~~~~~~~~~
    ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    
    // рекламный баннер
    AdView adView;
    // запрос рекламы
    AdRequest adRequest;
    // фоновая музыка
    MusicPlayer musicPlayer;
    // звук нажатия, верно/не верно
    SoundPlayer soundPlayer;
    private FirebaseAnalytics analytics;
    // diagram view
    DiagramMView diagramView;
    
    // top part of a multiplication problem
    int topNumber = 0;
    
    // bottom part of a multiplication problem
    int bottomNumber = -1;
    
    // keeps track of the remainder the user needs to enter
    int residue = -1;
    
    // bool that tracks if maximum multiplicand has been reached.
    boolean maxReached = false;
    
    // false if inputting the answer, true if inputting residue
    boolean inResidueInput = false;
    
    // array to hold the digits of the user multiplication result
    // a negative number represents an empty digit
    int[] answerDigits = {-1, -1};
    
    // array to hold the digits of the user residue result
    // a negative number represents an empty digit
    int[] residueDigits = {-1, -1};
    
    // bottom number will be topNumber * multiplier + residue
    int multiplier = 0;
    
    // Number of digits in multiplier
    int answerDigitCount = 0;
    
    // Number of digits residue
    int residueDigitCount = 0;
    
    // game mode: SQUARED, RANDOM or NUMBER
    String mode = "";
    
    // int to hold ask type
    int askType = 100;
    
    /**
     * Stored best for askType 200, loaded in loadHighScore.
     */
    int highScore = 0;
    
    /**
     * Correct answers in this run; counted only in askType 200 and 300.
     */
    int userScore = 0;
    
    /**
     * Stored best for askType 300, loaded in setupTimeTrial.
     */
    int timeTrialHighScore = 0;
    
    /**
     * Set by Start and cleared when the time trial ends. onResume restarts music only while it is
     * set.
     */
    boolean askStarted = false;
    
    /**
     * True while a time-trial countdown exists. Pause, help and back cancel it; resume and dismiss
     * restart it.
     */
    boolean timerRunning = false;
    
    // countdown timer for timetrial mode
    CountDownTimer countDownTimer;
    
    // milliseconds remaining in timer
    int timeLeftMillis = 60000;
    
    // makes the button swap if setting has changed
    boolean calculatorLayoutShown = true;
    
    // object to control ad loading
    Runnable pendingAdLoad;
    
    /* ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    ~~~~~~~~~~~~~~ Helper Methods ~~~~~~~~~~~~~~~~~~~~~
    ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    
    /**
     * included in setupTimeTrial(). Shows or hides animated timer
     *
     * @param b is the boolean for show or hide
     */
    private void setTimerVisible(boolean b) {
        TextView timerTextView = (TextView) findViewById(R.id.tvTimer);
        if (b) {
            timerTextView.setVisibility(View.VISIBLE);
        } else {
            timerTextView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * included in onCreate() & startAsk(). shows or hides time trial tutorial.
     *
     * @param b is the boolean for show or hide
     */
    private void setTimeTrialTutorialVisible(boolean b) {
        ImageView tutorialImageViewTop = (ImageView) findViewById(R.id.ivAskTimeTrialTutorialTop);
        ImageView tutorialImageViewBottom = (ImageView) findViewById(R.id.ivAskTimeTrialTutorialBottom);
        TextView tutorialTextViewMid = (TextView) findViewById(R.id.tvAskTimeTrialTutorialMid);
        if (b) {
            tutorialImageViewTop.setVisibility(View.VISIBLE);
        } else {
            tutorialImageViewTop.setVisibility(View.INVISIBLE);
        }
        if (b) {
            tutorialImageViewBottom.setVisibility(View.VISIBLE);
        } else {
            tutorialImageViewBottom.setVisibility(View.INVISIBLE);
        }
        if (b) {
            tutorialTextViewMid.setVisibility(View.VISIBLE);
        } else {
            tutorialTextViewMid.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * included in onCreate() & startAsk(). shows or hides 'Start' button.
     *
     * @param b is the boolean for show or hide
     */
    private void setStartButtonVisible(boolean b) {
        Button startButton = (Button) findViewById(R.id.btnAskStart);
        if (b) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Check ads setting and load the ad on the UI thread, or hide the ad area
     */
    private void loadAdWhenReady() {
        if (!AppSettings.isAdFree(this)) {
            pendingAdLoad = new Runnable() {
                @Override
                public void run() {
                    loadAdWithListener();
                }
            };
            // Called from onCreate on the UI thread, so the runnable runs at once. It is kept so
            // openGame and onDestroy can remove it.
            runOnUiThread(pendingAdLoad);
        } else {
            // Ad-free users get a zero-height ad area.
            setAdHeight(0);
        }
    }
    
    /**
     * adjust ad layout height @param px. To hide, pass 0.
     */
    private void setAdHeight(int px) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.askAct_linearLayout);
        RelativeLayout relativeLayoutAds = (RelativeLayout) findViewById(R.id.askAct_relativeLayoutAds);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                px
        );
        
        // Replaces the ad container's layout params inside the linear layout: full width, height
        // px.
        linearLayout.updateViewLayout(relativeLayoutAds, layoutParams);
    }
    
    /**
     * Update the answer text color to green and switch to residue input,
     * if the answer is correct
     *
     * @param answer the answer to be verified by the game
     */
    private void checkAnswer(int answer) {
        TextView tvAnswer = (TextView) findViewById(R.id.tvAskAnswer);
        
        // check if the user got the right answer
        if (multiplier == answer) {
            // display the string in green since it is correct
            tvAnswer.setTextColor(Color.GREEN);
            // From here, digit presses go to onResidueDigit. The answer keeps its green color
            // while the residue is entered.
            inResidueInput = true;
        } else { // wrong answer
            // display the string in red since it is wrong
            tvAnswer.setTextColor(Color.RED);
            // In high-score mode one mistake ends the run. Returning here leaves the wrong answer
            // in red and skips the clear. In other modes the input is cleared and the same
            // question stays.
            if (handleHighScoreLoss()) {
                return;
            }
            clearAnswer();
        }
    }
    
    /**
     * Update the answer text color to red, clear anwser and return to default, if
     * the answer digit is incorrect
     *
     * @param ansDigit the digit for this digit of the answer
     * @param digitPos the logical position of this digit relative to the number
     *                 example: digit 8 of 382 is at digit pos 2
     */
    private void checkAnswerDigit(int ansDigit, int digitPos) {
        TextView tvAnswer = (TextView) findViewById(R.id.tvAskAnswer);
        
        if (digitPos == 2) { // tens digit
            // multiplier is an int, so multiplier / 10 already truncates and Math.floor changes
            // nothing. For multiplier 12 the expected tens digit is 1; for 123 it is 12 % 10 = 2.
            if (ansDigit != Math.floor(multiplier / 10) % 10) {
                tvAnswer.setTextColor(Color.RED);
                if (handleHighScoreLoss()) {
                    return;
                }
                clearAnswer();
                // A wrong digit discards every digit entered so far for this answer.
                answerDigits[0] = -1;
                answerDigits[1] = -1;
            }
            
        } else { // hundreds digit
            // Hundreds digit, reached only when answerDigitCount is 3 or more, e.g. 123 / 100 = 1.
            if (ansDigit != Math.floor(multiplier / 100)) {
                tvAnswer.setTextColor(Color.RED);
                if (handleHighScoreLoss()) {
                    return;
                }
                clearAnswer();
                answerDigits[0] = -1;
                answerDigits[1] = -1;
            }
        }
    }
    
    /**
     * Update the residue text color to red, clear residue and return to default, if
     * the residue digit is incorrect
     *
     * @param clickedValue to be verified by the game
     */
    private void checkResidueDigit(int clickedValue) {
        TextView tvResidue = (TextView) findViewById(R.id.tvAskResidue);
        
        // check if the user got the right answer
        // must accommodate for the former digit(s)
        if (clickedValue != Math.floor(residue / 10) % 10) {
            // display the string in red since it is wrong
            tvResidue.setTextColor(Color.RED);
            if (handleHighScoreLoss()) {
                return;
            }
            clearResidue();
            residueDigits[0] = -1;
            residueDigits[1] = -1;
        }
    }
    
    /**
     * Update the residue text color to green, generate the next question and
     * advance the ProgressBar or the score, if the residue is correct
     *
     * @param clickedNumber to be verified by the game
     */
    private void checkResidue(int clickedNumber) {
        TextView tvResidue = (TextView) findViewById(R.id.tvAskResidue);
        
        // check if the user got the right answer
        if (residue == clickedNumber) {
            // Reset before the next question so its first press counts as an answer digit.
            inResidueInput = false;
            // color green since it is correct
            tvResidue.setTextColor(Color.GREEN);
            // Clears both fields after 100 ms, so the green residue is seen briefly.
            // generateQuestion has already shown the new numbers by then.
            clearAnswer();
            generateQuestion();
            
            // high-score or time trial mode
            if (askType == 200 || askType == 300) {
                // increase userScore
                userScore++;
                showUserScore();
                // win sound
                soundPlayer.playSound(getApplicationContext(), 1);
            } else {
                ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
                // The thirteenth correct residue sets the bar to 13 and unlocks the game button.
                // This matches the score of 13 that unlocks it in the scored modes.
                if (pb.getProgress() == 12) {
                    pb.setProgress(13);
                    showGameButton();
                    soundPlayer.playSound(getApplicationContext(), 3);
                } else {
                    pb.setProgress(pb.getProgress() + 1);
                }
            }
        } else { // wrong answer
            // display the string in red since it is wrong
            tvResidue.setTextColor(Color.RED);
            if (handleHighScoreLoss()) {
                return;
            }
            // Only the residue is cleared. The correct answer stays on screen and input remains in
            // residue mode.
            clearResidue();
        }
    }
    
    /**
     * enable buttons if enabled=true; if enabled=false, disable buttons;
     */
    private void setButtonsEnabled(boolean enabled) {
        TableLayout tblButtons = (TableLayout) findViewById(R.id.tableLayoutButtons);
        
        Button btn0 = (Button) findViewById(R.id.btnAsk0);
        Button btn1 = (Button) findViewById(R.id.btnAsk1);
        Button btn2 = (Button) findViewById(R.id.btnAsk2);
        Button btn3 = (Button) findViewById(R.id.btnAsk3);
        Button btn4 = (Button) findViewById(R.id.btnAsk4);
        Button btn5 = (Button) findViewById(R.id.btnAsk5);
        Button btn6 = (Button) findViewById(R.id.btnAsk6);
        Button btn7 = (Button) findViewById(R.id.btnAsk7);
        Button btn8 = (Button) findViewById(R.id.btnAsk8);
        Button btn9 = (Button) findViewById(R.id.btnAsk9);
        
        if (enabled) { // buttons enabled
            
            tblButtons.setEnabled(true);
            
            btn0.setEnabled(true);
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            btn3.setEnabled(true);
            btn4.setEnabled(true);
            btn5.setEnabled(true);
            btn6.setEnabled(true);
            btn7.setEnabled(true);
            btn8.setEnabled(true);
            btn9.setEnabled(true);
        } else { // enabled == false
            
            tblButtons.setEnabled(false);
            
            btn0.setEnabled(false);
            btn1.setEnabled(false);
            btn2.setEnabled(false);
            btn3.setEnabled(false);
            btn4.setEnabled(false);
            btn5.setEnabled(false);
            btn6.setEnabled(false);
            btn7.setEnabled(false);
            btn8.setEnabled(false);
            btn9.setEnabled(false);
        }
    }
    
    /**
     * ends the time trial: disables buttons and shows losing or winning for time trial type
     */
    private void endTimeTrial() {
        // Clearing both flags keeps onResume and onDismiss from restarting the timer after time is
        // up.
        askStarted = false;
        timerRunning = false;
        setButtonsEnabled(false);
        // Buttons are disabled in every mode, but a win or loss is shown only for time trial.
        if (askType != 300) {
            return;
        }
        
        // A score equal to the stored time-trial best counts as a win and overwrites it.
        if (userScore < timeTrialHighScore) { // player has not beaten current high-score
            // indicate a loss
            setLoseVisible(true);
            soundPlayer.playSound(getApplicationContext(), 4);
        } else {
            // indicate a win
            setWinVisible(true);
            AppSettings.saveTimeTrialHighScore(getApplicationContext(), userScore);
            soundPlayer.playSound(getApplicationContext(), 3);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskTimeHighScore");
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, userScore);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            
        }
        
        if (userScore >= 13) {
            showGameButton();
        }
    }
    
    /**
     * Reads the ask type from intent
     */
    private void readAskType() {
        // With no extra, askType defaults to 100: random questions with the progress bar.
        askType = getIntent().getIntExtra("askType", 100);
    }
    
    /**
     * Randomly generates a new question to display on the screen
     */
    private void generateQuestion() {
        // based on mode, generate top number
        switch (mode) {
            case "SQUARED":
                if (maxReached) {
                    int lastTopNumber = topNumber;
                    // Truncating Math.random() * 12 gives 0 to 11.
                    topNumber = (int) (Math.random() * 12);
                    // loop until it generates a new, nonzero value
                    while (lastTopNumber == topNumber || topNumber == 0) {
                        topNumber = (int) (Math.random() * 12);
                    }
                } else {
                    // Before the maximum is reached, topNumber steps by one per question from its
                    // initial 0, so the first question uses 1.
                    ++topNumber;
                }
                break;
            case "RANDOM":
                topNumber = (int) (Math.random() * 12);
                // A zero divisor would force residue 0 and make every bottom number 0.
                while (topNumber == 0) { // avoid a 0 in top number if 'random'
                    topNumber = (int) (Math.random() * 12);
                }
                break;
            default: // "NUMBER"
                // In learn mode askType is the number being practised, and it becomes the divisor.
                topNumber = askType;
                // For 0 the question is fixed: bottom, answer and residue are all 0 (0 = top x 0 +
                // 0) whatever top is drawn from 1 to 11. The early return skips the digit-count
                // logic, so both counts are set here.
                if (topNumber == 0) {
                    while (topNumber == 0) {
                        topNumber = (int) (Math.random() * 12);
                    }
                    bottomNumber = 0;
                    residue = 0;
                    multiplier = 0;
                    answerDigitCount = 1;
                    residueDigitCount = 1;
                    showQuestionNumbers();
                    diagramView = (DiagramMView) findViewById(R.id.ninjaDiagram);
                    diagramView.setValues(askType, topNumber, multiplier, residue);
                    return;
                }
        }
        
        // Math.random() is in [0, 1), so the residue runs from 0 to topNumber - 1 and is always
        // smaller than the divisor.
        residue = (int) (Math.random() * topNumber); // set the randomized residue
        
        // if max reached, setting bottom number now
        if (maxReached) {
            int lastBottomNumber = bottomNumber;
            
            if (!mode.equals("SQUARED")) {
                multiplier = (int) (Math.random() * 12);
                // Example: topNumber 7, multiplier 5 and residue 3 give bottom 38, so the expected
                // answer is 5 with residue 3.
                bottomNumber = multiplier * topNumber + residue;
                
                // A bottom of 0 pins the expected answer to 0.
                if (bottomNumber == 0) {
                    multiplier = 0;
                }
                
                // loop until it generates a new value
                while (lastBottomNumber == bottomNumber) {
                    multiplier = (int) (Math.random() * 12);
                    bottomNumber = multiplier * topNumber + residue;
                }
            } else {
                // multiplier will be same as topNumber
                multiplier = topNumber;
                // Example: topNumber 6 with residue 2 gives bottom 38 and expected answer 6.
                bottomNumber = multiplier * topNumber + residue;
            }
            
        } else { // max not reached
            // set bottom number
            multiplier++;
            bottomNumber = multiplier * topNumber + residue;
            
            // As above, a bottom of 0 pins the expected answer to 0.
            if (bottomNumber == 0) {
                multiplier = 0;
            }
            
            // check if maximum is reached
            if (multiplier == 12) {
                maxReached = true;
            }
        }
        if (multiplier == 0) {
            answerDigitCount = 1;
        } else {
            // The digit count decides how many presses form the answer. For 12, log10 is about
            // 1.08, floor 1, plus 1 gives 2. Zero is handled separately because log10(0) is
            // negative infinity.
            answerDigitCount = (int) Math.floor(Math.log10(multiplier)) + 1;
        }
        if (residue == 0) {
            residueDigitCount = 1;
        } else {
            // Same count for the residue: 10 takes two presses, 0 to 9 take one.
            residueDigitCount = (int) Math.floor(Math.log10(residue)) + 1;
        }
        showQuestionNumbers();
        diagramView = (DiagramMView) findViewById(R.id.ninjaDiagram);
        diagramView.setValues(askType, topNumber, multiplier, residue);
    }
    
    /**
     * deals with losing for HighScore type
     * 'removes' button focus, disable buttons
     *
     * @return true if high score was lost;
     */
    private boolean handleHighScoreLoss() {
        // Only high-score mode ends on a mistake. Other modes get false so the caller clears the
        // input and continues.
        if (askType != 200) {
            return false;
        }
        setButtonsEnabled(false);
        // A score equal to the stored high score counts as a win and is saved.
        if (userScore < highScore) { // player has not beaten current high-score
            // indicate a loss
            setLoseVisible(true);
            soundPlayer.playSound(getApplicationContext(), 4);
        } else {
            // indicate a win
            setWinVisible(true);
            AppSettings.saveHighScore(getApplicationContext(), userScore);
            soundPlayer.playSound(getApplicationContext(), 3);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskHighScore");
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, userScore);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        // 13 is the same count of correct answers that fills the progress bar in the other modes.
        if (userScore >= 13) {
            showGameButton();
        }
        // true tells the caller the run is over, so it must not clear the input.
        return true;
    }
    
    /**
     * set up ads based on screen size
     */
    private void setupAds() {
        adView = new AdView(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        
        display.getSize(outPoint);
        
        // определить размеры дисплея
        float widthPixels = outPoint.x;
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        // Converts the screen width to dp, e.g. 1080 px at density 3.0 gives 360 dp and a standard
        // banner. 728 dp or more selects the leaderboard, and 468 to 727 dp a full banner.
        int dpWidth = (int) ((widthPixels + 0.5F) / density);
        
        AdSize adSize = AdSize.BANNER;
        if (dpWidth >= 728) {
            adSize = AdSize.LEADERBOARD;
        } else if (dpWidth >= 468) {
            adSize = AdSize.FULL_BANNER;
        }
        
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        
        // This value becomes the ad area height, so the container matches the chosen size.
        int adHeight = adView.getAdSize().getHeightInPixels(this);
        adView.getAdSize().getWidthInPixels(this);
        setAdHeight(adHeight);
        
        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                );
        
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.askAct_relativeLayoutAds);
        adLayout.addView(adView, adParams);
        // Built once and reused by loadAdWithListener, so setupAds must run before
        // loadAdWhenReady.
        adRequest = new AdRequest.Builder().build();
    }
    
    /**
     * set click-listeners for back & help buttons
     */
    private void setupNavButtons() {
        final Button btnBack = (Button) findViewById(R.id.btnAskBack);
        Button btnHelp = (Button) findViewById(R.id.btnAskHelp);
        // If either button is missing, neither listener is set.
        if (btnBack == null) {
            return;
        }
        if (btnHelp == null) {
            return;
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save new high score if necessary
                if (askType == 200 && userScore > highScore) {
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
                // Stops the countdown so it does not keep ticking after the activity finishes.
                if (timerRunning) {
                    countDownTimer.cancel();
                }
                soundPlayer.playSound(getApplicationContext(), 2);
                soundPlayer.release();
                finish();
            }
        });
        
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Time is paused while help is open. onDismiss starts a new countdown from
                // timeLeftMillis.
                if (timerRunning) {
                    countDownTimer.cancel();
                }
                soundPlayer.playSound(getApplicationContext(), 2);
                DialogFragment dialog = showHelpDialog();
                dialog.setCancelable(false);
            }
        });
    }
    
    /**
     * Clears top and bottom numbers
     */
    private void clearNumbers() {
        TextView tvTopNum = (TextView) findViewById(R.id.tvAskTopNumber);
        
        TextView tvBottomNum = (TextView) findViewById(R.id.tvAskBottomNumber);
        
        tvTopNum.setText("     ");
        
        tvBottomNum.setText("     ");
    }
    
    /**
     * loading ad banner if ads are not disabled
     */
    private void loadAdWithListener() {
        adView.loadAd(adRequest);

        adView.setAdListener(
                new AdListener() {
                    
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
                }
        );
    }
    
    /**
     * included in onCreate(). shows tutorials, if necessary, then shows 'Start'.
     */
    private void showTutorial() {
        switch (askType) {
            case 200:
                setHighScoreTutorialVisible(true);
                break;
            case 300:
                setTimeTrialTutorialVisible(true);
                break;
            default:
                setLearnTutorialVisible(true);
        }
        setStartButtonVisible(true);
    }
    
    /**
     * Set up 'mode' based on askType, and generate the first question.
     */
    private void setupMode() {
        // 100, 200 and 300 use random questions. 20 and 30 use SQUARED. Any other value is taken
        // as the number to learn.
        switch (askType) {
            case 100:
                setProgressVisible(true);
                mode = "RANDOM";
                break;
            case 200:
                loadHighScore();
                mode = "RANDOM";
                break;
            case 300:
                setupTimeTrial();
                mode = "RANDOM";
                break;
            case 20:
            case 30:
                mode = "SQUARED";
                setProgressVisible(true);
                break;
            default: // learn
                mode = "NUMBER";
                setProgressVisible(true);
                break;
        }
        generateQuestion();
    }
    
    /**
     * load high-score if highscore type
     */
    private void loadHighScore() {
        if (askType != 200) {
            return;
        }
        setUserScoreVisible(true);
        setHighScoreVisible(true);
        highScore = AppSettings.getHighScore(getApplicationContext());
        TextView tvHighScoreNum = (TextView) findViewById(R.id.tvHighScoreNum);
        tvHighScoreNum.setText(String.valueOf(highScore));
    }
    
    /**
     * load high-score if time trial type
     */
    private void setupTimeTrial() {
        if (askType != 300) {
            return;
        }
        setTimerVisible(true);
        setUserScoreVisible(true);
        setHighScoreVisible(true);
        timeTrialHighScore = AppSettings.getTimeTrialHighScore(getApplicationContext());
        TextView tvHighScoreNum = (TextView) findViewById(R.id.tvHighScoreNum);
        tvHighScoreNum.setText(String.valueOf(timeTrialHighScore));
        // Set before startTimer so pause, resume, help and back know a countdown exists to cancel
        // or restart. This runs from setupMode, so the countdown begins when Start is pressed.
        timerRunning = true;
        startTimer();
    }
    
    /**
     * start timer for timetrial type
     */
    private void startTimer() {
        final TextView timerTextView = (TextView) findViewById(R.id.tvTimer);
        // Starts from timeLeftMillis rather than a fixed minute, so a timer cancelled by onPause
        // or the help button resumes with the time left. It ticks every 50 ms.
        countDownTimer = new CountDownTimer(timeLeftMillis, 50) {
            
            // timer tick..millisUntilFinished is millis till done
            public void onTick(long millisUntilFinished) {
                // "ss:SS" shows the remaining milliseconds as seconds and milliseconds, e.g. 12340
                // ms shows as 12:340.
                timerTextView.setText(new SimpleDateFormat("ss:SS").format(new Date(millisUntilFinished)));
                // The time left is kept from millisUntilFinished.
                timeLeftMillis = (int) millisUntilFinished;
            }
            
            // timer is done
            public void onFinish() {
                timerTextView.setText(R.string.string_tvTimerTimeTrialDone);
                endTimeTrial();
            }
        }.start();
    }
    
    /**
     * helper for numberPressed() onclick.
     * will update the text for the answer.
     *
     * @param clickValue is the digit clicked that is shown on tile; will be part of answer
     */
    private void onAnswerDigit(int clickValue) {
        TextView tvAnswer = (TextView) findViewById(R.id.tvAskAnswer);
        
        // check the size of the multiplier (number of digits)
        switch (answerDigitCount) {
            // A one-digit multiplier is checked on the first press.
            case 1: // one-digit multiplier
                tvAnswer.setText(String.valueOf(clickValue));
                
                // call a helper to check the answer
                checkAnswer(clickValue);
                break;
            case 2: // two-digit multiplier
                
                // The first of two digits is checked at once, so a wrong tens digit ends the run
                // or resets input before the second press.
                if (answerDigits[0] == -1) { // first digit of 2
                    // update text on corresponding tile to display user pick
                    tvAnswer.setText(String.valueOf(clickValue));
                    answerDigits[0] = clickValue;
                    
                    // call a helper to check the answer
                    checkAnswerDigit(clickValue, 2);
                } else { // second digit
                    // Example: presses 1 then 2 give 12.
                    int guess = clickValue + answerDigits[0] * 10;
                    tvAnswer.setText(String.valueOf(guess));
                    // Reset so the next question starts with an empty first digit.
                    answerDigits[0] = -1;
                    
                    // call a helper to check the answer
                    checkAnswer(guess);
                }
                break;
            default: // three-digit multiplier
                if (answerDigits[0] == -1) { // first digit of 3
                    // update text on corresponding tile to display user pick
                    tvAnswer.setText(String.valueOf(clickValue));
                    answerDigits[0] = clickValue;
                    
                    // call a helper to check the answer
                    checkAnswerDigit(clickValue, 3);
                } else if (answerDigits[1] == -1) { // second digit of 3
                    // update text on corresponding tile to display user pick
                    tvAnswer.setText(String.valueOf(answerDigits[0] * 10 + clickValue));
                    answerDigits[1] = clickValue;
                    
                    // call a helper to check the answer
                    checkAnswerDigit(clickValue, 2);
                } else { // final digit of 3
                    // Example: presses 1, 2, 3 give 123.
                    int guess = clickValue + answerDigits[0] * 100 + answerDigits[1] * 10;
                    tvAnswer.setText(String.valueOf(guess));
                    answerDigits[0] = -1;
                    answerDigits[1] = -1;
                    
                    // call a helper to check the answer
                    checkAnswer(guess);
                }
        }
    }
    
    /**
     * helper for generateQuestion().
     * update text for top and bottom numbers.
     */
    private void showQuestionNumbers() {
        TextView tvTopNum = (TextView) findViewById(R.id.tvAskTopNumber);
        TextView tvBottomNum = (TextView) findViewById(R.id.tvAskBottomNumber);
        
        String top = String.valueOf(topNumber);
        String bottom = String.valueOf(bottomNumber);
        
        tvTopNum.setText(top);
        tvBottomNum.setText(bottom);
    }
    
    /**
     * helper for numberPressed() onclick.
     * will update the text for the residue.
     *
     * @param clickValue is the digit clicked that is shown on tile; will be part of the residue
     */
    private void onResidueDigit(int clickValue) {
        TextView tvResidue = (TextView) findViewById(R.id.tvAskResidue);
        
        // check the residue (number of digits)
        if (residueDigitCount == 1) { // number less than 10 is only one digit
            
            // update text on corresponding tile to display user pick
            tvResidue.setText(String.valueOf(clickValue));
            
            // call a helper to check the answer
            checkResidue(clickValue);
        } else {
            
            // The first residue digit is stored and checked at once. The second press combines
            // with it, e.g. 1 then 0 gives 10.
            if (residueDigits[0] == -1) {
                // update text on corresponding tile to display user pick
                tvResidue.setText(String.valueOf(clickValue));
                residueDigits[0] = clickValue;
                
                // call a helper to check the answer
                checkResidueDigit(clickValue);
            } else {
                int guess = clickValue + residueDigits[0] * 10;
                tvResidue.setText(String.valueOf(guess));
                // Reset so the next two-digit residue starts fresh.
                residueDigits[0] = -1;
                
                // call a helper to check the answer
                checkResidue(guess);
            }
        }
    }
    
    /**
     * helper to showTutorial(). shows or hides tutorial for learn.
     *
     * @param b is the boolean for show or hide
     */
    private void setLearnTutorialVisible(boolean b) {
        ImageView tutorialImageViewTop = (ImageView) findViewById(R.id.ivAskLearnTutorialTop);
        ImageView tutorialImageViewBottom = (ImageView) findViewById(R.id.ivAskLearnTutorialBottom);
        TextView tutorialTextViewMid = (TextView) findViewById(R.id.tvAskLearnTutorialMid);
        if (b) {
            tutorialImageViewTop.setVisibility(View.VISIBLE);
        } else {
            tutorialImageViewTop.setVisibility(View.INVISIBLE);
        }
        if (b) {
            tutorialImageViewBottom.setVisibility(View.VISIBLE);
        } else {
            tutorialImageViewBottom.setVisibility(View.INVISIBLE);
        }
        if (b) {
            tutorialTextViewMid.setVisibility(View.VISIBLE);
        } else {
            tutorialTextViewMid.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * included in onCreate() & startAsk(). shows or hides hiscore tutorial.
     *
     * @param b is the boolean for show or hide
     */
    private void setHighScoreTutorialVisible(boolean b) {
        ImageView tutorialImageViewTop = (ImageView) findViewById(R.id.ivAskHighScoreTutorialTop);
        ImageView tutorialImageViewBottom = (ImageView) findViewById(R.id.ivAskHighScoreTutorialBottom);
        TextView tutorialTextViewMid = (TextView) findViewById(R.id.tvAskHighScoreTutorialMid);
        if (b) {
            tutorialImageViewTop.setVisibility(View.VISIBLE);
        } else {
            tutorialImageViewTop.setVisibility(View.INVISIBLE);
        }
        if (b) {
            tutorialImageViewBottom.setVisibility(View.VISIBLE);
        } else {
            tutorialImageViewBottom.setVisibility(View.INVISIBLE);
        }
        if (b) {
            tutorialTextViewMid.setVisibility(View.VISIBLE);
        } else {
            tutorialTextViewMid.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * shows or hides game button.
     *
     * @param b is the boolean for show or hide
     */
    private void setGameButtonVisible(boolean b) {
        Button gameButton = (Button) findViewById(R.id.btnAskGame);
        if (b) {
            gameButton.setVisibility(View.VISIBLE);
        } else {
            gameButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * shows user-score while in high-score mode
     */
    private void showUserScore() {
        TextView tvUserScore = (TextView) findViewById(R.id.tvUserScoreNum);
        tvUserScore.setText(String.valueOf(userScore));
    }
    
    /**
     * shows or hides progress-bar.
     *
     * @param b is the boolean for show or hide
     */
    private void setProgressVisible(boolean b) {
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
        if (b) {
            pb.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.INVISIBLE);
        }
    }
    
    private void setHighScoreVisible(boolean b) {
        TextView tvHighScore = (TextView) findViewById(R.id.tvHighScore);
        TextView tvHighScoreNum = (TextView) findViewById(R.id.tvHighScoreNum);
        if (b) {
            tvHighScore.setVisibility(View.VISIBLE);
            tvHighScoreNum.setVisibility(View.VISIBLE);
        } else {
            tvHighScore.setVisibility(View.INVISIBLE);
            tvHighScoreNum.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * setUserScoreVisible()
     *
     * @param b boolean to show hide
     */
    private void setUserScoreVisible(boolean b) {
        TextView tvUserScore = (TextView) findViewById(R.id.tvUserScore);
        TextView tvUserScoreNum = (TextView) findViewById(R.id.tvUserScoreNum);
        if (b) {
            tvUserScore.setVisibility(View.VISIBLE);
            tvUserScoreNum.setVisibility(View.VISIBLE);
        } else {
            tvUserScore.setVisibility(View.INVISIBLE);
            tvUserScoreNum.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * shows or hides 'You lose'
     *
     * @param b is the boolean for show or hide
     */
    private void setLoseVisible(boolean b) {
        TextView loseTextView = (TextView) findViewById(R.id.tvHighScoreLose);
        if (b) {
            loseTextView.setVisibility(View.VISIBLE);
        } else {
            loseTextView.setVisibility(View.INVISIBLE);
        }
    }
    
    private void setWinVisible(boolean b) {
        TextView winTextView = (TextView) findViewById(R.id.tvHighScoreWin);
        if (b) {
            winTextView.setVisibility(View.VISIBLE);
        } else {
            winTextView.setVisibility(View.INVISIBLE);
        }
    }
            
    /**
     * clears the answer and residue text - after a 100ms delay.
     * included in checkAnswer(), checkAnswerDigit() and checkResidue()
     */
    public void clearAnswer() {
        // 'post' action to wait 100ms
        new Handler().postDelayed(new Runnable() {
            // Runs 100 ms after the check so the colored result is seen first. Black undoes the red
            // or green.
            public void run() {
                TextView tvAnswer = (TextView) findViewById(R.id.tvAskAnswer);
                TextView tvResidue = (TextView) findViewById(R.id.tvAskResidue);
                tvAnswer.setTextColor(Color.BLACK);
                tvResidue.setTextColor(Color.BLACK);
                tvAnswer.setText("");
                tvResidue.setText("");
            }
        }, 100);
    }
    
    /**
     * clears the residue text - after a 100ms delay.
     * included in checkResidueDigit() and checkResidue()
     */
    public void clearResidue() {
        // 'post' action to wait 100ms
        new Handler().postDelayed(new Runnable() {
            public void run() {
                TextView tvResidue = (TextView) findViewById(R.id.tvAskResidue);
                tvResidue.setTextColor(Color.BLACK);
                tvResidue.setText("");
            }
        }, 100);
    }
    
    /**
     * makes game button available.
     */
    protected void showGameButton() {
        setGameButtonVisible(true);
    }
    
    public void swapButtonLabels() {
        // get setting
        boolean calculatorLayout = AppSettings.isCalculatorLayout(getApplicationContext());
        TableLayout tblButtons = (TableLayout) findViewById(R.id.tableLayoutButtons);
        
        // check if buttons not flipped but they should
        if (calculatorLayout && !calculatorLayoutShown || !calculatorLayout && calculatorLayoutShown) {
            // change tracker
            calculatorLayoutShown = !calculatorLayoutShown;
            
            // Buttons are looked up by their current ids. After one exchange the bottom row holds
            // btnAsk1..3, so the next mismatched call moves labels and ids back. Each call is
            // therefore a toggle.
            Button btnTopLeft = (Button) findViewById(R.id.btnAsk1);
            Button btnTopMid = (Button) findViewById(R.id.btnAsk2);
            Button btnTopRight = (Button) findViewById(R.id.btnAsk3);
            Button btnBottomLeft = (Button) findViewById(R.id.btnAsk7);
            Button btnBottomMid = (Button) findViewById(R.id.btnAsk8);
            Button btnBottomRight = (Button) findViewById(R.id.btnAsk9);
            
            // swap the text
            btnTopLeft.setText(R.string.string_btnAsknum7);
            btnTopMid.setText(R.string.string_btnAsknum8);
            btnTopRight.setText(R.string.string_btnAsknum9);
            btnBottomLeft.setText(R.string.string_btnAsknum1);
            btnBottomMid.setText(R.string.string_btnAsknum2);
            btnBottomRight.setText(R.string.string_btnAsknum3);
            
            // swap the ids or else the colors wont update
            int idA = btnTopLeft.getId();
            int idB = btnTopMid.getId();
            int idC = btnTopRight.getId();
            btnTopLeft.setId(R.id.btnAsk7);
            btnTopMid.setId(R.id.btnAsk8);
            btnTopRight.setId(R.id.btnAsk9);
            btnBottomLeft.setId(idA);
            btnBottomMid.setId(idB);
            btnBottomRight.setId(idC);
            
            // finalize changes
            tblButtons.invalidate();
        }
    }
    
    // helper to show the help dialog if ? button is touched
    public DialogFragment showHelpDialog() {
        // Create an instance of the dialog fragment and show it
        FragmentManager manager = getSupportFragmentManager();
        // The dialog is given this activity's music and sound players.
        HelpDialogFragment dialog = new HelpDialogFragment();
        dialog.setMusicPlayer(musicPlayer);
        dialog.setSoundPlayer(soundPlayer);
        dialog.show(manager, "HelpDialogFragment");
        return dialog;
    }
    
    /**
     * handles a touched digit button
     *
     * @param view the view that just got touched
     */
    public void numberPressed(View view) {
        // The digit comes from the id's entry name, not from the label text. This is why
        // swapButtonLabels exchanges ids as well as texts.
        String idName = getResources().getResourceEntryName(view.getId());
        // will set the clicked number with the tile of the same id
        int clickNum;
        
        // current number clicked
        switch (idName) {
            case "btnAsk1":
                clickNum = 1;
                break;
            case "btnAsk2":
                clickNum = 2;
                break;
            case "btnAsk3":
                clickNum = 3;
                break;
            case "btnAsk4":
                clickNum = 4;
                break;
            case "btnAsk5":
                clickNum = 5;
                break;
            case "btnAsk6":
                clickNum = 6;
                break;
            case "btnAsk7":
                clickNum = 7;
                break;
            case "btnAsk8":
                clickNum = 8;
                break;
            case "btnAsk9":
                clickNum = 9;
                break;
            // Any id not listed above, including btnAsk0, enters 0.
            default: // btn0
                clickNum = 0;
        }
        // play it using soundmanager
        soundPlayer.playSound(getApplicationContext(), 0);
        
        // checkAnswer sets inResidueInput once the answer is right, and checkResidue clears it
        // once the residue is right.
        if (!inResidueInput) {
            onAnswerDigit(clickNum);
        } else {
            onResidueDigit(clickNum);
        }
    }
    
    /* ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    ~~~~~~~~~~~~~~~~~~~ Builders ~~~~~~~~~~~~~~~~~~~~~~~
    ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    
    /**
     * intent to game activity
     *
     * @param view view
     */
    public void openGame(View view) {
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
        // Reset so that returning from the game begins a new round of 13.
        pb.setProgress(0);
        setGameButtonVisible(false);
        Intent intent = new Intent(this, GameActivity.class);
        // click sound
        soundPlayer.playSound(getApplicationContext(), 2);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PlayGame");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "askTypeNum");
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, askType);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        if (pendingAdLoad != null) {
            Handler handler = new Handler();
            handler.removeCallbacks(pendingAdLoad);
        }
        startActivity(intent); // launching the intent
    }
    
    /**
     * @param view button 'Start'
     *             -will start the asking of the questions.
     *             -enables buttons.
     *             -set visible to false;
     */
    public void startAsk(View view) {
        soundPlayer.playSound(getApplicationContext(), 2);
        askStarted = true;
        setButtonsEnabled(true);
        setStartButtonVisible(false);
        setLearnTutorialVisible(false);
        setHighScoreTutorialVisible(false);
        setTimeTrialTutorialVisible(false);
        if (musicPlayer != null) {
            musicPlayer.play(this, 100, true);
        }
        // setupMode loads scores, starts the time-trial timer where needed, and generates the
        // first question.
        setupMode();
        showQuestionNumbers();
    }
    
    /* ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    ~~~~~~~~~~~~~~~~  Overridde Methods ~~~~~~~~~~~~~~~~
    ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    
    /**
     * when user presses the back button on their device
     * closes the activity
     * *** performs unfinished clean up
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (askType == 200 && userScore > highScore) {
            AppSettings.saveHighScore(getApplicationContext(), userScore);
        }
        setButtonsEnabled(true);
        setWinVisible(false);
        setLoseVisible(false);
        if (timerRunning) {
            countDownTimer.cancel();
        }
        // stop the music
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        soundPlayer.release();
        finish();
    }
    
    /**
     * on activity ask
     * creates ads
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        analytics = FirebaseAnalytics.getInstance(this);
        // select the firebase analytics service
        
        setContentView(R.layout.activity_ask4);
        
        // 1. настройка сервиса для вывода рекламы
        setupAds();
        
        // 2. создание класса, чтобы пользовательское нажатие запускало музыку
        musicPlayer = new MusicPlayer(this);
        
        // 3. настройка звука нажатия и эффекта победы
        soundPlayer = new SoundPlayer(this, 100);
        
        // 4. запускаем рекламу
        loadAdWhenReady();
        
        // 5. отмаштабировать кнопки и текст по размеру экрана
        TextScaler.applyTextSizes(this, 100);
        
        // 6. инициализация кнопок back & help
        setupNavButtons();
        
        // 7. сброс надписей
        clearNumbers();
        
        // 8. чтение параметров запуска матча
        readAskType();
        
        // 9. отображение подсказок или началка
        showTutorial();
    }
    
    /**
     * при уничтожении матча прибираем за собой!
     */
    @Override
    protected void onDestroy() {
        // The pending ad runnable is removed before the activity is torn down.
        if (pendingAdLoad != null) {
            Handler handler = new Handler();
            handler.removeCallbacks(pendingAdLoad);
        }
        adView.destroy();
        soundPlayer.release();
        super.onDestroy();
        // super.onDestroy dismisses an open help dialog, and onDismiss restarts the timer.
        if (timerRunning) {
            countDownTimer.cancel();
        }
    }
    
    /**
     * Called when the dialog is dismissed
     *
     * @param dialog the dismissed dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Labels are rechecked so they follow the button-order setting if it changed while the
        // dialog was open.
        swapButtonLabels();
        if (timerRunning && getSupportFragmentManager().findFragmentByTag("InfoDialogFragment") == null) {
            startTimer();
        }
    }
    
    /**
     * приостанавливаем выполнение или фоновую музыку если другое приложение
     * загружено на передний план
     */
    @Override
    protected void onPause() {
        // stop the music
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        // pause if necessary
        if (timerRunning) {
            // Cancelling keeps timeLeftMillis, which onResume uses to resume the countdown.
            countDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        swapButtonLabels();
        // Re-read on every resume from the launching intent.
        readAskType();
        // Music restarts only after Start has been pressed.
        if (askStarted && musicPlayer != null) {
            musicPlayer.play(this, 100, true);
        }
        if (timerRunning && getSupportFragmentManager().findFragmentByTag("HelpDialogFragment") == null) {
            startTimer();
        }
        super.onResume();
    }
}
