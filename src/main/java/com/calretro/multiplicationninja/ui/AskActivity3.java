/*
 * Runs a division drill: the screen shows multiplier on top, bottomNumber below and offset as the
 * remainder, and the player types rowIndex, the whole-number quotient, on a ten-key pad. onCreate
 * resets the fields, builds the layout and banner, reads askType from the launching intent and
 * shows a tutorial. startAsk then calls startGame, which picks a mode and calls nextQuestion to
 * build the first question. Each key press goes through numberPressed and onDigitEntered to
 * checkDigit or checkAnswer, and a correct answer immediately calls nextQuestion again. Timer,
 * score and flag fields are shared by the lifecycle callbacks and the help dialog listener, so
 * pausing and resuming carries a time trial over without losing time.
 */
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

public class AskActivity3 extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener, HelpDialogFragment.HelpDialogListener, DialogInterface.OnDismissListener {

    DiagramMView diagram;
    /**
     * Shown as the top number. The expected answer is bottomNumber divided by this value. It
     * starts at 0 so that the first increment in SQUARED mode gives 1.
     */
    int multiplier;
    /**
     * Always multiplier * rowIndex + offset once a question exists. It is -1 before the first
     * question, and nextQuestion compares against the previous value so that random questions do
     * not repeat the same dividend.
     */
    int bottomNumber;
    /**
     * Remainder shown beside the question, drawn from 0..multiplier-1; -1 before the first
     * question.
     */
    int offset;
    /**
     * False during the first pass, where rowIndex climbs 1, 2, ... 12 in order. nextQuestion sets
     * it when rowIndex reaches 12, and later questions are drawn at random.
     */
    boolean sequenceDone;
    /**
     * First and second digits typed so far for a multi-digit answer, with -1 marking an empty
     * slot. Both go back to -1 after a wrong digit or a complete answer, so the next press starts
     * a fresh entry.
     */
    int[] typedDigits;
    /**
     * The expected answer for the current question: the quotient of bottomNumber by multiplier.
     */
    int rowIndex;
    /**
     * Number of decimal digits in rowIndex. It decides how many key presses onDigitEntered
     * collects before checking the whole answer.
     */
    int digitCount;
    /**
     * One of "RANDOM", "SQUARED" or "NUMBER", set by startGame and read by nextQuestion. It is ""
     * before the first start, which nextQuestion treats like "NUMBER".
     */
    String mode;
    /**
     * Round type from the intent. 100 is the random learning round, 200 the high score round, 300
     * the time trial, 20 and 30 the SQUARED round, and any other value a fixed multiplier equal to
     * itself.
     */
    int askType;
    int highScore;
    /**
     * Correct answers in the current high score or time trial round. It is compared with the
     * stored best when the round ends.
     */
    int score;

    int timeTrialHighScore;
    /**
     * Rebuilt by every startTimer call, because a cancelled CountDownTimer is replaced rather than
     * resumed.
     */
    CountDownTimer timer;
    /**
     * Set by startAsk; onResume restarts the music only after the player has started.
     */
    boolean started;
    /**
     * True from setupTimeTrial until onRoundEnd. Every timer cancel and restart checks it, so the
     * other round types never touch the timer.
     */
    boolean timeTrialRunning;
    /**
     * Time left in the time trial, starting at 60000 ms. onTick updates it every 50 ms, so a new
     * timer picks up from the last tick.
     */
    int timeLeftMillis;
    /**
     * Kept so that onDestroy and openGame can remove it; it stays null for ad-free users.
     */
    Runnable adLoadRunnable;

    MusicPlayer musicPlayer;
    SoundPlayer soundPlayer;
    private FirebaseAnalytics analytics;

    AdView adView;
    AdRequest adRequest;

    /**
     * Ad-free users get the ad container collapsed to zero height. Other users have loadAd run on
     * the UI thread with the AdView and request built by setupBannerAd.
     */
    private void initAds() {
        //banner
        if (!AppSettings.isAdFree(this)) {
            adLoadRunnable = new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            };
            runOnUiThread(adLoadRunnable);
        } else {
            setAdHeight(0);
        }
    }

    /**
     * Replaces the ad container's layout params inside the outer LinearLayout. Width matches the
     * parent and height is the given pixel value, so 0 hides the banner area entirely.
     */
    private void setAdHeight(int height) {
        LinearLayout l = findViewById(R.id.askAct_linearLayout);
        l.updateViewLayout(findViewById(R.id.askAct_relativeLayoutAds), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Compares a complete answer with rowIndex. A correct answer turns the text green, schedules
     * clearing and moves straight on to the next question. A wrong answer turns it red and leaves
     * the same question on screen, except in the high score round, where handleHighScoreEnd ends
     * the round.
     */
    private void checkAnswer(int userAnswer) {
        TextView text = findViewById(R.id.tvAskAnswer);
        if (rowIndex == userAnswer) {
            text.setTextColor(Color.GREEN);
            clearAnswerLater();
            nextQuestion();

            // Scored rounds add to score. The learning rounds advance the progress bar instead.
            if (askType == 200 || askType == 300) {
                score += 1;
                updateScore();

                soundPlayer.playSound(getApplicationContext(), 1);

            } else {
                ProgressBar progress = findViewById(R.id.progressBar);
                // The bar counts correct answers. The 13th correct answer moves it from 12 to 13,
                // reveals the game button and plays sound 3. Later answers keep calling this
                // branch, but once the bar is at 13 the else branch keeps adding 1.
                if (progress.getProgress() == 12) {
                    progress.setProgress(13);

                    showGameButton();
                    soundPlayer.playSound(getApplicationContext(), 3);
                } else {
                    progress.setProgress(progress.getProgress() + 1);
                }
            }
        } else {
            text.setTextColor(Color.RED);
            // A wrong answer in the high score round ends it here, before the answer is cleared,
            // so the red answer stays visible.
            boolean endRound = handleHighScoreEnd();
            if (endRound)
                return;

            clearAnswerLater();
        }
    }

    /**
     * Checks a single digit as soon as it is typed, so a wrong first digit is reported before the
     * whole answer is entered. index 2 means the tens digit and any other value the hundreds
     * digit. A wrong digit clears both stored digits so the next press starts over.
     */
    private void checkDigit(int userDigit, int index) {
        TextView text = findViewById(R.id.tvAskAnswer);
        // Example: for rowIndex 12, the tens digit is 12 / 10 % 10 = 1. Typing 1 passes silently,
        // while typing 2 turns the answer red.
        if (index == 2) {
            //check if user has correct tens digit
            if (userDigit != Math.floor((rowIndex / 10)) % 10) {
                text.setTextColor(Color.RED);
                boolean endRound = handleHighScoreEnd();
                if (endRound)
                    return;

                clearAnswerLater();
                typedDigits[0] = -1;
                typedDigits[1] = -1;
            }
        } else {
            //check if user has correct hundreds digit
            if (userDigit != Math.floor(rowIndex / 100)) {
                text.setTextColor(Color.RED);
                boolean endRound = handleHighScoreEnd();
                if (endRound)
                    return;

                clearAnswerLater();
                typedDigits[0] = -1;
                typedDigits[1] = -1;
            }
        }
    }

    /**
     * Disabling the pad after a round ends stops further input until the player leaves. startAsk
     * and the back paths turn it on again.
     */
    private void setButtonsEnabled(boolean enabled) {
        TableLayout buttonTable = findViewById(R.id.tableLayoutButtons);
        Button askButton0 = findViewById(R.id.btnAsk0);
        Button askButton1 = findViewById(R.id.btnAsk1);
        Button askButton2 = findViewById(R.id.btnAsk2);
        Button askButton3 = findViewById(R.id.btnAsk3);
        Button askButton4 = findViewById(R.id.btnAsk4);
        Button askButton5 = findViewById(R.id.btnAsk5);
        Button askButton6 = findViewById(R.id.btnAsk6);
        Button askButton7 = findViewById(R.id.btnAsk7);
        Button askButton8 = findViewById(R.id.btnAsk8);
        Button askButton9 = findViewById(R.id.btnAsk9);
        if (enabled) {
            buttonTable.setEnabled(true);
            askButton0.setEnabled(true);
            askButton1.setEnabled(true);
            askButton2.setEnabled(true);
            askButton3.setEnabled(true);
            askButton4.setEnabled(true);
            askButton5.setEnabled(true);
            askButton6.setEnabled(true);
            askButton7.setEnabled(true);
            askButton8.setEnabled(true);
            askButton9.setEnabled(true);

        } else {
            buttonTable.setEnabled(false);
            askButton0.setEnabled(false);
            askButton1.setEnabled(false);
            askButton2.setEnabled(false);
            askButton3.setEnabled(false);
            askButton4.setEnabled(false);
            askButton5.setEnabled(false);
            askButton6.setEnabled(false);
            askButton7.setEnabled(false);
            askButton8.setEnabled(false);
            askButton9.setEnabled(false);
        }
    }

    /**
     * Called when the time trial countdown finishes. It disables input for every round type, but
     * results are only shown for the time trial.
     */
    private void onRoundEnd() {
        timeTrialRunning = false;
        started = false;
        setButtonsEnabled(false);

        if (askType != 300)
            return;//time trial

        // A score equal to the stored best counts as a win and is saved again.
        if (score < timeTrialHighScore) {
            setLoseVisible(true);
            soundPlayer.playSound(getApplicationContext(), 4);
        } else {
            setWinVisible(true);
            AppSettings.saveTimeTrialHighScore(getApplicationContext(), score);
            soundPlayer.playSound(getApplicationContext(), 3);
            Bundle b = new Bundle();
            b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
            b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskTimeHighScore");
            b.putInt(FirebaseAnalytics.Param.ITEM_ID, score);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
        }

        // Scoring 13 or more in the round also unlocks the game button, just as the learning
        // rounds do through the progress bar.
        if (score >= 13) {
            showGameButton();
        }
    }


    /**
     * Falls back to 100, the random learning round, when the intent has no "askType" extra.
     */
    private void readAskType() {

        final Intent intent = getIntent();
        askType = intent.getIntExtra("askType", 100);


    }

    /**
     * Builds the next question in three steps. First a multiplier is chosen by mode. Then rowIndex
     * and offset are set, giving bottomNumber. Finally digitCount is derived, and the numbers and
     * diagram are refreshed.
     */
    private void nextQuestion() {
        switch (mode) {

            case "SQUARED": {
                // During the ordered pass, multiplier climbs by one from its starting 0, in step
                // with rowIndex. Afterwards it is drawn from 1..11 and never equals the previous
                // one.
                if (sequenceDone) {
                    int lastMultiplier = multiplier;
                    multiplier = (int) (Math.random() * 12);
                    while (lastMultiplier == multiplier || multiplier == 0) {
                        multiplier = (int) (Math.random() * 12);
                    }
                } else {
                    multiplier += 1;
                }
                break;
            }

            // Math.random() * 12 truncates to 0..11, and 0 is drawn again, so multiplier is 1..11
            // and can repeat from one question to the next.
            case "RANDOM": {
                multiplier = (int) (Math.random() * 12);
                while (multiplier == 0) {
                    multiplier = (int) (Math.random() * 12);
                }
                break;
            }

            case "NUMBER":
            default:
                // Example: askType 7 fixes the multiplier at 7 for every question, so the first
                // pass asks 7, 14, ... 84 plus a remainder.
                multiplier = askType;
                // askType 0 gives a random multiplier from 1..11, but rowIndex, offset and
                // bottomNumber are all 0, so the answer is always 0. It returns before the sequence
                // logic, so sequenceDone never changes in this case.
                if (multiplier == 0) {
                    while (multiplier == 0) {
                        multiplier = (int) (Math.random() * 12);
                    }
                    bottomNumber = 0;
                    offset = 0;
                    rowIndex = 0;
                    digitCount = 1;
                    updateNumbers();
                    diagram = findViewById(R.id.ninjaDiagram);
                    diagram.setValues(askType, multiplier, rowIndex, offset);
                    return;
                }
                break;
        }
        // offset is in 0..multiplier-1, so it stays below multiplier and
        // integer division of bottomNumber by multiplier gives back rowIndex. Example: multiplier
        // 7, rowIndex 5, offset 3 gives bottomNumber 38, and 38 / 7 is 5 remainder 3.
        offset = (int) (Math.random() * multiplier);
        // In every mode, the first twelve questions use rowIndex 1..12 in order, and only then
        // switch to random choices.
        if (sequenceDone) {
            int lastBottomNumber = bottomNumber;
            if (!mode.equals("SQUARED")) {
                rowIndex = (int) (Math.random() * 12);
                bottomNumber = (multiplier * rowIndex) + offset;
                // Draws again until the dividend differs from the previous one. Example:
                // multiplier 5, offset 2 and a previous 27 would reject rowIndex 5.
                while (lastBottomNumber == bottomNumber) {
                    rowIndex = (int) (Math.random() * 12);
                    bottomNumber = (multiplier * rowIndex) + offset;
                }
            } else {
                // In SQUARED mode the answer equals the multiplier. Example: multiplier 4, offset
                // 2 gives bottomNumber 18 and answer 4.
                rowIndex = multiplier;
                bottomNumber = (multiplier * multiplier) + offset;
            }
        } else {
            // rowIndex starts at 0 from onCreate, so the first question uses 1, and the twelfth
            // sets sequenceDone.
            rowIndex += 1;
            bottomNumber = (multiplier * rowIndex) + offset;
            if (rowIndex == 12) {
                sequenceDone = true;
            }
        }

        // log10 would be -infinity for 0, so 0 is given one digit directly. Otherwise floor(log10)
        // + 1 counts digits: 9 gives 0 + 1 = 1, and 12 gives 1 + 1 = 2.
        if (rowIndex == 0) {
            digitCount = 1;
        } else {
            digitCount = (int) (Math.floor(Math.log10(rowIndex)) + 1);
        }
        updateNumbers();

        diagram = findViewById(R.id.ninjaDiagram);
        diagram.setValues(askType, multiplier, rowIndex, offset);
    }

    //returns true if the round ended
    private boolean handleHighScoreEnd() {
        // In the high score round a wrong digit or answer ends the round. It disables the pad and
        // compares score with the stored best, and the caller must stop when true is returned.
        if (askType != 200)
            return false; //high score

        setButtonsEnabled(false);

        // A tie with the stored best counts as a win and is saved.
        if (score < highScore) {
            setLoseVisible(true);
            soundPlayer.playSound(getApplicationContext(), 4);
        } else {
            setWinVisible(true);
            AppSettings.saveHighScore(getApplicationContext(), score);
            soundPlayer.playSound(getApplicationContext(), 3);
            Bundle b = new Bundle();
            b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
            b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskHighScore");
            b.putInt(FirebaseAnalytics.Param.ITEM_ID, score);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
        }

        if (score >= 13) {
            showGameButton();
        }
        return true;
    }

    /**
     * Creates the banner, picks its size from the screen width in dp, sizes the ad container to
     * the banner height and builds the request. The AdView is only loaded later, by loadAd through
     * initAds.
     */
    private void setupBannerAd() {
        adView = new AdView(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        int widthPixels = outPoint.x;
        // outPoint.x is the screen width in pixels, and dividing by
        // density gives dp. Example: 1080 px at density 2.625 gives 411 dp, a standard banner. 468
        // dp or more gets the full banner, and 728 dp or more the leaderboard.
        int widthDp = (int) ((widthPixels + 0.5f) / (getApplicationContext().getResources().getDisplayMetrics().density));
        AdSize adSize = AdSize.BANNER;
        if (widthDp >= 728) {
            adSize = AdSize.LEADERBOARD;
        } else if (widthDp >= 468) {
            adSize = AdSize.FULL_BANNER;
        }
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The container is set to the chosen banner's pixel height, so the layout reserves exactly
        // that space.
        int adSizeHeight = adView.getAdSize().getHeightInPixels(this);
        adView.getAdSize().getWidthInPixels(this);
        setAdHeight(adSizeHeight);

        RelativeLayout layout = findViewById(R.id.askAct_relativeLayoutAds);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(adView, params);

        adRequest = new AdRequest.Builder().build();
    }

    /**
     * Wires the back and help buttons. If either view is missing, neither gets a listener.
     */
    private void setupButtons() {
        Button btnBack = findViewById(R.id.btnAskBack);
        Button btnHelp = findViewById(R.id.btnAskHelp);
        if (btnBack == null) {
            return;
        }
        if (btnHelp == null) {
            return;
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a strictly higher score is saved here. A round that already ended saved any
                // tie or win in handleHighScoreEnd.
                if (askType == 200 && score > highScore) {
                    AppSettings.saveHighScore(getApplicationContext(), score);
                    Bundle b = new Bundle();
                    b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
                    b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskBackHighScore");
                    b.putInt(FirebaseAnalytics.Param.ITEM_ID, score);
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
                }
                setButtonsEnabled(true);
                setWinVisible(false);
                setLoseVisible(false);
                if (timeTrialRunning)
                    timer.cancel();

                soundPlayer.playSound(getApplicationContext(), 2);

                // The sound player is released after the click sound is requested and before the
                // activity finishes.
                soundPlayer.release();
                finish();
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing for help cancels the countdown. onDismiss starts a new timer from
                // timeLeftMillis when the dialog closes.
                if (timeTrialRunning)
                    timer.cancel();

                soundPlayer.playSound(getApplicationContext(), 2);

                // The dialog is shown inside createHelpDialog, and it cannot be dismissed by
                // tapping outside or by back, so it closes only through its own controls.
                createHelpDialog().setCancelable(false);
            }
        });
    }

    /**
     * Blanks the question before the player presses start, with a remainder of 0 shown.
     */
    private void resetDisplay() {
        TextView topNumber = findViewById(R.id.tvAskTopNumber);
        TextView bottomNumberText = findViewById(R.id.tvAskBottomNumber);
        TextView tvRemainder = findViewById(R.id.tvAsk0);
        topNumber.setText("     ");
        bottomNumberText.setText("     ");
        tvRemainder.setText(" 0");
    }

    /**
     * Requests the banner and logs load, failure and open events to analytics under the "ADS"
     * category.
     */
    private void loadAd() {

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdFailedToLoad");
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "AskAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdLoaded");
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "AskAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdOpened");
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "AskAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
            }

        });
    }

    /**
     * Shows the tutorial matching askType: high score, time trial or, for every other value, the
     * learning tutorial. Each goes with the start button.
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
                break;
        }
        setStartButtonVisible(true);
    }

    /**
     * Maps askType to a mode and shows the progress bar or score widgets for that round, then
     * builds the first question. Both scored rounds use random multipliers.
     */
    private void startGame() {

        switch (askType) {
            case 100: //random
                setProgressVisible(true);
                mode = "RANDOM";
                break;
            case 200: //high score
                setupHighScore();
                mode = "RANDOM";
                break;
            case 300: //time trial
                setupTimeTrial();
                mode = "RANDOM";
                break;
            case 20:
            case 30:
                mode = "SQUARED";
                setProgressVisible(true);
                break;
            default:
                mode = "NUMBER";
                setProgressVisible(true);
                break;
        }

        nextQuestion();
    }

    /**
     * Shows the score and best-score widgets and loads the stored high score that later wins and
     * losses are measured against.
     */
    private void setupHighScore() {

        if (askType != 200)
            return;

        setUserScoreVisible(true);
        setHighScoreVisible(true);
        highScore = AppSettings.getHighScore(getApplicationContext());
        TextView highScoreNum = findViewById(R.id.tvHighScoreNum);
        highScoreNum.setText(String.valueOf(highScore));
    }

    /**
     * Shows the timer and score widgets, loads the stored time trial best and starts the
     * countdown.
     */
    private void setupTimeTrial() {
        if (askType != 300) return;
        setTimerVisible(true);
        setUserScoreVisible(true);
        setHighScoreVisible(true);
        timeTrialHighScore = AppSettings.getTimeTrialHighScore(getApplicationContext());
        TextView highScoreNum = findViewById(R.id.tvHighScoreNum);
        highScoreNum.setText(String.valueOf(timeTrialHighScore));

        // Must be set before startTimer, since onPause, onResume, onDismiss and the back paths
        // only touch the timer while it is true.
        timeTrialRunning = true;

        startTimer();

    }

    private void startTimer() {
        final TextView timerView = findViewById(R.id.tvTimer);
        // Counts down from the time left, not a fixed 60 s. onTick stores the time left in
        // timeLeftMillis, so a timer rebuilt after onPause or the help dialog continues from
        // where the old one was cancelled.
        timer = new CountDownTimer(timeLeftMillis, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the seconds and milliseconds fields of the remaining time, refreshed every
                // 50 ms.
                timerView.setText(new SimpleDateFormat("ss:SS").format(new Date(millisUntilFinished)));
                timeLeftMillis = (int) millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // When time runs out, the round ends and the score is judged against the time
                // trial best.
                timerView.setText(R.string.string_tvTimerTimeTrialDone);
                onRoundEnd();
            }
        };
        timer.start();
    }

    /**
     * Collects key presses until digitCount digits are in, checking each leading digit as it
     * arrives and the full number at the end. A one-digit answer is checked on the first press.
     */
    private void onDigitEntered(int num) {
        TextView text = findViewById(R.id.tvAskAnswer);
        //if there is only one digit, just check the answer immediately
        if (digitCount == 1) {

            text.setText(String.valueOf(num));
            checkAnswer(num);
        } else if (digitCount == 2) {
            // Example: rowIndex 12. Pressing 1 stores it and passes the tens check. Pressing 2
            // then builds 1 * 10 + 2 = 12 and checks the full answer.
            if (typedDigits[0] == -1) {
                text.setText(String.valueOf(num));
                typedDigits[0] = num;
                checkDigit(num, 2);

            } else {
                //check the answer if there were two digits typed
                int answer = typedDigits[0] * 10 + num;
                text.setText(String.valueOf(answer));
                typedDigits[0] = -1;
                checkAnswer(answer);
            }
        } else {
            // For three digits, the first press is checked as the hundreds digit and the second as
            // the tens digit. The third completes the number, for example 1, 0, 8 giving 108.
            if (typedDigits[0] == -1) {
                text.setText(String.valueOf(num));
                typedDigits[0] = num; //store the first digit
                checkDigit(num, 3);
            } else if (typedDigits[1] == -1) {
                int partialAnswer = typedDigits[0] * 10 + num;
                text.setText(String.valueOf(partialAnswer));
                typedDigits[1] = num; //store the second digit
                checkDigit(num, 2);
            } else {
                //check the answer
                int answer = typedDigits[0] * 100 + typedDigits[1] * 10 + num;
                text.setText(String.valueOf(answer));
                typedDigits[0] = -1;
                typedDigits[1] = -1;
                checkAnswer(answer);
            }
        }
    }

    /**
     * Writes the current multiplier, bottomNumber and offset into the three question views.
     */
    private void updateNumbers() {

        TextView topNumber = findViewById(R.id.tvAskTopNumber);
        TextView bottomNumberText = findViewById(R.id.tvAskBottomNumber);
        TextView tvRemainder = findViewById(R.id.tvAsk0);
        String multiplierString = String.valueOf(this.multiplier);
        String bottomNumberString = String.valueOf(this.bottomNumber);
        String ninjaTextData = String.valueOf(offset);

        topNumber.setText(multiplierString);
        bottomNumberText.setText(bottomNumberString);
        tvRemainder.setText(ninjaTextData);
    }

    private void updateScore() {
        TextView scoreNumText = findViewById(R.id.tvUserScoreNum);
        scoreNumText.setText(String.valueOf(score));
    }

    /**
     * These visibility helpers use INVISIBLE rather than GONE, so hidden widgets keep their space
     * and the layout does not shift.
     */
    private void setGameButtonVisible(boolean visible) {
        Button gamebutton = findViewById(R.id.btnAskGame);
        if (visible)
            gamebutton.setVisibility(View.VISIBLE);
        else gamebutton.setVisibility(View.INVISIBLE);
    }

    private void setLoseVisible(boolean visible) {
        TextView loseText = findViewById(R.id.tvHighScoreLose);
        if (visible)
            loseText.setVisibility(View.VISIBLE);
        else loseText.setVisibility(View.INVISIBLE);
    }

    private void setHighScoreTutorialVisible(boolean visible) {
        ImageView topTutorial = findViewById(R.id.ivAskHighScoreTutorialTop);
        ImageView bottomTutorial = findViewById(R.id.ivAskHighScoreTutorialBottom);
        TextView midTutorial = findViewById(R.id.tvAskHighScoreTutorialMid);
        if (visible)
            topTutorial.setVisibility(View.VISIBLE);
        else topTutorial.setVisibility(View.INVISIBLE);

        if (visible)
            bottomTutorial.setVisibility(View.VISIBLE);
        else bottomTutorial.setVisibility(View.INVISIBLE);

        if (visible)
            midTutorial.setVisibility(View.VISIBLE);
        else midTutorial.setVisibility(View.INVISIBLE);

    }

    private void setWinVisible(boolean visible) {
        TextView winText = findViewById(R.id.tvHighScoreWin);
        if (visible)
            winText.setVisibility(View.VISIBLE);
        else winText.setVisibility(View.INVISIBLE);

    }

    private void setLearnTutorialVisible(boolean visible) {
        ImageView topTutorial = findViewById(R.id.ivAskLearnTutorialTop);
        ImageView bottomTutorial = findViewById(R.id.ivAskLearnTutorialBottom);
        TextView midTutorial = findViewById(R.id.tvAskLearnTutorialMid);
        if (visible)
            topTutorial.setVisibility(View.VISIBLE);
        else topTutorial.setVisibility(View.INVISIBLE);

        if (visible)
            bottomTutorial.setVisibility(View.VISIBLE);
        else bottomTutorial.setVisibility(View.INVISIBLE);

        if (visible)
            midTutorial.setVisibility(View.VISIBLE);
        else midTutorial.setVisibility(View.INVISIBLE);

    }


    private void setProgressVisible(boolean visible) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        if (visible)
            progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.INVISIBLE);

    }


    private void setHighScoreVisible(boolean visible) {
        TextView highScoreText = findViewById(R.id.tvHighScore);
        TextView highScoreNum = findViewById(R.id.tvHighScoreNum);
        if (visible) {
            highScoreText.setVisibility(View.VISIBLE);
            highScoreNum.setVisibility(View.VISIBLE);
        } else {
            highScoreText.setVisibility(View.INVISIBLE);
            highScoreNum.setVisibility(View.INVISIBLE);
        }
    }

    private void setUserScoreVisible(boolean visible) {

        TextView userScoreText = findViewById(R.id.tvUserScore);
        TextView userScoreNum = findViewById(R.id.tvUserScoreNum);
        if (visible) {
            userScoreText.setVisibility(View.VISIBLE);
            userScoreNum.setVisibility(View.VISIBLE);
        } else {
            userScoreText.setVisibility(View.INVISIBLE);
            userScoreNum.setVisibility(View.INVISIBLE);
        }
    }

    private void setTimerVisible(boolean visible) {
        TextView timerText = findViewById(R.id.tvTimer);

        if (visible)
            timerText.setVisibility(View.VISIBLE);
        else timerText.setVisibility(View.INVISIBLE);
    }

    private void setTimeTrialTutorialVisible(boolean visible) {
        ImageView topTutorial = findViewById(R.id.ivAskTimeTrialTutorialTop);
        ImageView bottomTutorial = findViewById(R.id.ivAskTimeTrialTutorialBottom);
        TextView midTutorial = findViewById(R.id.tvAskTimeTrialTutorialMid);
        if (visible)
            topTutorial.setVisibility(View.VISIBLE);
        else topTutorial.setVisibility(View.INVISIBLE);

        if (visible)
            bottomTutorial.setVisibility(View.VISIBLE);
        else bottomTutorial.setVisibility(View.INVISIBLE);

        if (visible)
            midTutorial.setVisibility(View.VISIBLE);
        else midTutorial.setVisibility(View.INVISIBLE);
    }

    private void setStartButtonVisible(boolean visible) {
        Button startButton = findViewById(R.id.btnAskStart);
        if (visible) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The 100 ms delay leaves the red or green answer on screen briefly before it is blanked and
     * reset to black.
     */
    public void clearAnswerLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView answer = findViewById(R.id.tvAskAnswer);
                answer.setTextColor(Color.BLACK); //black color by default
                answer.setText("");
            }
        }, 100);
    }

    /**
     * Shows the button that opens GameActivity. openGame hides it again.
     */
    protected void showGameButton() {
        setGameButtonVisible(true);
    }

    /**
     * Tracks whether the pad currently has the calculator row order. onCreate starts it as true.
     */
    boolean calculatorLayoutShown;

    /**
     * Brings the pad in line with the saved calculator-layout setting. It is called from onResume
     * and whenever a dialog closes.
     */
    public void refreshButtonLabels() {
        boolean calculatorLayout = AppSettings.isCalculatorLayout(getApplicationContext());
        TableLayout buttonTable = findViewById(R.id.tableLayoutButtons);

        // Swaps only when the saved setting differs from the current state. calculatorLayoutShown
        // starts true in onCreate, so the first call swaps if the setting is off.
        if ((calculatorLayout && !calculatorLayoutShown) || (!calculatorLayout && calculatorLayoutShown)) {

            // Flipping the flag before the swap keeps it matched to the labels. A second swap
            // restores the original order.
            calculatorLayoutShown = !calculatorLayoutShown;

            // swap the 1-2-3 row with the 7-8-9 row
            Button b1 = findViewById(R.id.btnAsk1);
            Button b2 = findViewById(R.id.btnAsk2);
            Button b3 = findViewById(R.id.btnAsk3);

            Button b7 = findViewById(R.id.btnAsk7);
            Button b8 = findViewById(R.id.btnAsk8);
            Button b9 = findViewById(R.id.btnAsk9);

            b1.setText(R.string.string_btnAsknum7);
            b2.setText(R.string.string_btnAsknum8);
            b3.setText(R.string.string_btnAsknum9);

            b7.setText(R.string.string_btnAsknum1);
            b8.setText(R.string.string_btnAsknum2);
            b9.setText(R.string.string_btnAsknum3);
            // The ids are swapped along with the labels because numberPressed maps by resource
            // entry name. After the swap, the button labelled 7 carries btnAsk7 and reports 7. b1
            // to b9 are looked up by their current ids, so the same code also swaps back.
            int idb1 = b1.getId();
            int idb2 = b2.getId();
            int idb3 = b3.getId();

            b1.setId(R.id.btnAsk7);
            b2.setId(R.id.btnAsk8);
            b3.setId(R.id.btnAsk9);
            b7.setId(idb1);
            b8.setId(idb2);
            b9.setId(idb3);

            buttonTable.invalidate();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A closing dialog may follow a settings change, so the labels are refreshed. The timer is
        // restarted only if no info dialog is still showing.
        refreshButtonLabels();
        if (timeTrialRunning && getSupportFragmentManager().findFragmentByTag("InfoDialogFragment") == null)
            startTimer();
    }

    /**
     * Passes the shared music and sound players to the help dialog and shows it under the tag
     * "HelpDialogFragment". onResume checks that tag.
     */
    public DialogFragment createHelpDialog() {
        FragmentManager fm = getSupportFragmentManager();
        HelpDialogFragment d = new HelpDialogFragment();
        d.setMusicPlayer(musicPlayer);
        d.setSoundPlayer(soundPlayer);
        d.show(fm, "HelpDialogFragment");
        return d;
    }

    /**
     * Turns a pressed digit button into its digit by its resource entry name rather than its
     * label, so the swap in refreshButtonLabels stays consistent. Any other id counts as 0.
     */
    public void numberPressed(View view) {
        int num;
        String idString = getResources().getResourceEntryName(view.getId());
        switch (idString) {
            case "btnAsk0":
                num = 0;
                break;
            case "btnAsk1":
                num = 1;
                break;
            case "btnAsk2":
                num = 2;
                break;
            case "btnAsk3":
                num = 3;
                break;
            case "btnAsk4":
                num = 4;
                break;
            case "btnAsk5":
                num = 5;
                break;
            case "btnAsk6":
                num = 6;
                break;
            case "btnAsk7":
                num = 7;
                break;
            case "btnAsk8":
                num = 8;
                break;
            case "btnAsk9":
                num = 9;
                break;
            default:
                num = 0;
                break;
        }

        // Sound 0 is the key click, played before the digit is judged.
        soundPlayer.playSound(getApplicationContext(), 0);

        onDigitEntered(num);
    }

    @Override
    public void onBackPressed() {
        // Before leaving, this saves a strictly higher high score, stops the timer and music and
        // releases the sound player.
        super.onBackPressed();
        if (askType == 200 && score > highScore)
            AppSettings.saveHighScore(getApplicationContext(), score);
        setButtonsEnabled(true);
        setWinVisible(false);
        setLoseVisible(false);
        if (timeTrialRunning)
            timer.cancel();

        if (musicPlayer != null)
            musicPlayer.stop();

        soundPlayer.release();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are reset here before super.onCreate, so a recreated activity starts a fresh
        // round and a full 60 s countdown.
        multiplier = 0;
        bottomNumber = -1;
        offset = -1;
        sequenceDone = false;
        typedDigits = new int[]{-1, -1};
        rowIndex = 0;
        digitCount = 0;
        mode = "";
        askType = 100;
        highScore = 0;
        score = 0;
        timeTrialHighScore = 0;
        started = false;
        timeTrialRunning = false;
        timeLeftMillis = 60000;
        calculatorLayoutShown = true;

        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        // The layout must be set before setupBannerAd and the setup calls below look up views.
        setContentView(R.layout.activity_ask3);

        setupBannerAd();

        musicPlayer = new MusicPlayer(this);
        soundPlayer = new SoundPlayer(this, 100);
        // Must follow setupBannerAd. loadAd uses the adView and adRequest created there, and the
        // zero height set for ad-free users overrides the banner height set there.
        initAds();

        TextScaler.applyTextSizes(this, 100);

        setupButtons();
        resetDisplay();
        // askType must be read before showTutorial chooses which tutorial to display.
        readAskType();
        showTutorial();


    }

    @Override
    protected void onDestroy() {
        // Removes the pending banner load and frees the AdView and sound player before the
        // activity is torn down.
        if (adLoadRunnable != null)
            new Handler().removeCallbacks(adLoadRunnable);
        adView.destroy();
        soundPlayer.release();

        super.onDestroy();
        // super.onDestroy dismisses an open help dialog, and onDismiss restarts the timer.
        if (timeTrialRunning)
            timer.cancel();
    }

    @Override
    protected void onPause() {
        // Cancelling here stops the countdown in the background. timeLeftMillis keeps the last
        // tick for onResume.
        if (musicPlayer != null)
            musicPlayer.stop();

        if (timeTrialRunning)
            timer.cancel();

        super.onPause();
    }

    @Override
    protected void onResume() {

        // Re-reads askType from the same intent, so it has the same value as in onCreate.
        refreshButtonLabels();
        readAskType();

        if (started)
            if (musicPlayer != null) musicPlayer.play(this, 100, true);

        // The timer is left stopped while the help dialog is open, because its dismissal in
        // onDismiss restarts it.
        if (timeTrialRunning && getSupportFragmentManager().findFragmentByTag("HelpDialogFragment") == null)
            startTimer();

        super.onResume();
    }

    /**
     * Resets the progress bar and hides the game button, so another 13 correct answers are needed
     * before the game unlocks again. Then it logs the round type and opens GameActivity.
     */
    public void openGame(View view) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        setGameButtonVisible(false);

        Intent intent = new Intent(this, GameActivity.class);

        soundPlayer.playSound(getApplicationContext(), 2);

        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PlayGame");
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "askTypeNum");
        b.putInt(FirebaseAnalytics.Param.ITEM_ID, askType);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
        // Drops any pending banner load before leaving for the game.
        if (adLoadRunnable != null)
            new Handler().removeCallbacks(adLoadRunnable);
        startActivity(intent);
    }

    /**
     * Runs when the start button is pressed. It enables the pad, hides the start button and all
     * three tutorials whichever was shown, starts the music and begins the round.
     */
    public void startAsk(View view) {
        soundPlayer.playSound(getApplicationContext(), 2);

        started = true;

        setButtonsEnabled(true);
        setStartButtonVisible(false);
        setLearnTutorialVisible(false);
        setHighScoreTutorialVisible(false);
        setTimeTrialTutorialVisible(false);
        if (musicPlayer != null)
            musicPlayer.play(this, 100, true);

        startGame();

        updateNumbers();
    }
}
