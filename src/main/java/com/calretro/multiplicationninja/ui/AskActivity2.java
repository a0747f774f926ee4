/*
 * Runs a quiz screen that shows a factor and a product, and takes the missing factor digit by
 * digit from a ten-key pad, checking each digit as it is typed. The mode comes from the launching
 * intent's askType. The learning modes fill a progress bar until 13 correct answers unlock a game
 * button. Mode 200 ends at the first wrong digit and compares the score with a stored best, and
 * mode 300 counts correct answers against a countdown. Control runs startAsk → startQuestions →
 * nextQuestion, then numberPressed → onDigitEntered → checkPartialAnswer or checkAnswer, which
 * calls nextQuestion on success. Pausing, opening help and dismissing a dialog cancel and restart
 * the countdown from timeLeftMillis, and a banner sized to the screen width sits in a container
 * that collapses to zero height in ad-free mode.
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

/**
 * onDismiss, near the end, is the dialog callback used here: it refreshes the key pad and resumes
 * a paused trial after a dialog closes.
 */
public class AskActivity2 extends AppCompatActivity
        implements InfoDialogFragment.InfoDialogListener,
        HelpDialogFragment.HelpDialogListener,
        DialogInterface.OnDismissListener {
    private FirebaseAnalytics analytics;

    /**
     * topNumber is the factor shown on top. It is askType itself in a single-table mode and
     * otherwise 1 to 11 from Math.random, except that squared mode counts it up 1 to 12 in its
     * first cycle. Once a question is set, bottomNumber is always correctAnswer * topNumber. Its
     * -1 start value is never shown, because resetNumberViews blanks the fields first.
     */
    int                 topNumber = 0, bottomNumber = -1;
    /**
     * Becomes true once correctAnswer reaches 12. Before that, nextQuestion steps correctAnswer 1,
     * 2, … 12 in order, and after it answers are random. Nothing in this class sets it back to
     * false.
     */
    boolean             cycleComplete = false;
    /**
     * Digit buffer for multi-digit answers, where -1 means empty. Slot 0 holds the first typed
     * digit and slot 1 the second digit of a three-digit answer. Both return to -1 after a full
     * answer or a wrong partial digit.
     */
    int[]               typedDigits= new int[] {-1, -1};
    /**
     * correctAnswer is the value the player must type, bottomNumber / topNumber. answerDigits is
     * its digit count and decides how many key presses complete an answer.
     */
    int                 correctAnswer = 0, answerDigits = 0;
    /**
     * Set by startQuestions to RANDOM, SQUARED or NUMBER. nextQuestion's switch falls to its
     * default branch both for NUMBER and for this empty start value.
     */
    String              questionType = "";
    /**
     * Read from the intent extra askType, default 100. The values are 20 and 30 for squared, 100
     * for random, 200 for high score and 300 for time trial; any other value is the single number
     * used as topNumber.
     */
    int                 askType = 100; // which number was selected
    /**
     * Loaded from AppSettings only in mode 200, by setupHighScore; it stays 0 in other modes.
     */
    int                 highScore = 0;  // value of highscore
    /**
     * Counted only in modes 200 and 300; the learning modes advance the progress bar instead.
     */
    int                 score = 0;      // user current score
    /**
     * Best time-trial score, loaded in setupTimeTrial. A final score equal to it still counts as a
     * new best in endTimeTrial.
     */
    int                 timeTrialHighScore = 0;
    /**
     * started is set by startAsk, cleared when a trial ends, and decides whether music resumes in
     * onResume. timerRunning marks a time trial in progress rather than a ticking countdown. It
     * stays true while onPause or the help button cancel the timer, which is how onResume and
     * onDismiss know to restart it.
     */
    boolean             started = false, timerRunning = false;
    /**
     * Time left in the trial; each timer tick stores it, and it is not reset when the timer
     * restarts.
     */
    int                 timeLeftMillis = 60000;
    /**
     * Whether the pad currently shows the calculator layout, 7-8-9 on top; compared with the stored
     * setting in refreshButtonLabels.
     */
    boolean             calculatorLayoutShown = true;
    /**
     * Built in setupAdBanner before initAds loads it, and destroyed in onDestroy.
     */
    AdView              adView; // ads
    /**
     * Built once in setupAdBanner and reused by loadAd.
     */
    AdRequest           adRequest;
    /**
     * Looked up again on each nextQuestion and given askType, topNumber, correctAnswer and 0.
     */
    DiagramMView        diagram;
// TIMER VARS
    CountDownTimer      countDownTimer;
    /**
     * Stopped in onPause and on back. It is restarted in onResume only once the quiz has started,
     * and it is also handed to the help dialog.
     */
    MusicPlayer musicPlayer;
    /**
     * Released in onDestroy and in both back paths. Index 0 plays on each key press, 1 on a scored
     * correct answer, 2 on button taps, 3 on unlocks and new bests, and 4 on a loss.
     */
    SoundPlayer soundPlayer;
    /**
     * Kept so that onDestroy and openGame can pass it to removeCallbacks. It is set only when ads
     * are not disabled.
     */
    Runnable loadAdRunnable;

    // LIFECYCLE METHODS
    //region region LIFECYCLE METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_ask2);
        // The banner is built before initAds, which either loads it or, in ad-free mode, sets its
        // container height to 0 over the height set here.
        setupAdBanner();
        musicPlayer = new MusicPlayer(this);
        soundPlayer = new SoundPlayer(this, 100);
        initAds();
        TextScaler.applyTextSizes(this, 100);
        setupButtons();

        // Blanks the number fields so the -1 start value of bottomNumber never appears before
        // startAsk.
        resetNumberViews();
            // READ IN INTENT ********************************
            readAskType();
        // askType must be read before this call, since showStartTutorial switches on it to pick
        // the tutorial.
        showStartTutorial();
    }

    @Override
    protected void onPause() {
        // Cancelling leaves timerRunning true and timeLeftMillis at the last tick, so onResume
        // continues the trial where it stopped.
        if (musicPlayer != null)
                musicPlayer.stop();

            if(timerRunning)
                countDownTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Rereads the stored pad layout on each resume, so a change to that setting shows up when
        // this screen returns.
        refreshButtonLabels();
        readAskType();
        if(started && musicPlayer !=null) {
            musicPlayer.play(this, 100, true);
        }

        // No restart happens while the help dialog is still attached. Its dismissal restarts the
        // timer through onDismiss instead, so only one of the two paths starts a countdown.
        if(timerRunning && getSupportFragmentManager().findFragmentByTag("HelpDialogFragment") == null) startTimer();
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        if(loadAdRunnable != null){
            new Handler().removeCallbacks(loadAdRunnable);
        }
        adView.destroy();
        soundPlayer.release();
        super.onDestroy();
        // super.onDestroy dismisses an open help dialog, and onDismiss restarts the timer.
        if (timerRunning) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // After super.onBackPressed, a score is saved on exit in mode 200 only when it is strictly
        // higher than the stored best. Unlike the on-screen back button, this path logs no
        // analytics event.
        super.onBackPressed();
        if(askType == 200 && score > highScore)
            AppSettings.saveHighScore(getApplicationContext(), score);
        setButtonsEnabled(true);
        setWinVisible(false);
        setLoseVisible(false);
        if (timerRunning) {
            countDownTimer.cancel();
        }
        if (musicPlayer != null)
            musicPlayer.stop();
        soundPlayer.release();
        finish();
    }
    //endregion


    // 9 BUTTONS
    //******************************************************************
    //region region 9 BUTTONS
    public void numberPressed(View v) {
        // Map view ID -> number
        String idName = getResources().getResourceEntryName(v.getId());
        int num;
        // Matching the resource entry name, not the view object, lets the IDs swapped by
        // refreshButtonLabels decide the digit. Any unmatched ID counts as 0.
        switch (idName) {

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
        soundPlayer.playSound(getApplicationContext(), 0);
        onDigitEntered(num);
    }

    /**
     * Collects key presses until answerDigits of them are in, showing the partial number as it
     * grows. Example for correctAnswer 12, which has 2 digits: pressing 1 stores typedDigits[0] =
     * 1 and checks it against the tens digit, then pressing 2 forms 1 * 10 + 2 = 12 and passes it
     * to checkAnswer. A one-digit answer is checked on the first press.
     */
    private void onDigitEntered(int number) {

        TextView tvAns = (TextView) findViewById(R.id.tvAskAnswer);
        if (answerDigits == 1) {
            tvAns.setText(String.valueOf(number));
            checkAnswer(number);
        } else if (answerDigits == 2) {
            if (typedDigits[0] == -1) {
                tvAns.setText(String.valueOf(number));
                typedDigits[0] = number;
                checkPartialAnswer(number, 2);
            } else {
                int ans = typedDigits[0] * 10 + number;
                tvAns.setText(String.valueOf(ans));
                typedDigits[0] = -1; // clear digit history
                checkAnswer(ans);
            }
        } else {
            // Three digits: the first press is checked against the hundreds and the second against
            // the tens. The third press forms, for example, 1 * 100 + 4 * 10 + 4 = 144 for
            // checkAnswer.
            if (typedDigits[0] == -1) {
                tvAns.setText(String.valueOf(number));
                typedDigits[0] = number;
                checkPartialAnswer(number, 3);
            } else if (typedDigits[1] == -1) {
                int ans = typedDigits[0] * 10 + number;
                tvAns.setText(String.valueOf(ans));
                typedDigits[1] = number;
                checkPartialAnswer(number, 2);

            } else {
                int ans = typedDigits[0] * 100 + typedDigits[1] * 10 + number;
                tvAns.setText(String.valueOf(ans));
                typedDigits[0] = -1; // clear digit history
                typedDigits[1] = -1; // clear digit history
                checkAnswer(ans);
            }
        }
    }


    // correct answer just checks the whole thing at the end
    private void checkAnswer(int ans) {
        // Compares a complete answer. On a match the next question is drawn at once, while the
        // green answer text is cleared 100 ms later.
        TextView tvAnswer = (TextView) findViewById(R.id.tvAskAnswer);

        // *************** ANSWER IS CORRECT *********************************
        if (correctAnswer == ans) {
            // green answer
            tvAnswer.setTextColor(Color.GREEN);
            clearAnswerLater();
            nextQuestion();

            // Scored modes add a point. Other modes advance the progress bar, and only the step
            // from exactly 12 to 13 shows the game button and plays the unlock sound; openGame
            // later resets the bar to 0.
            if (askType == 200 || askType == 300) {
                score++;
                updateUserScore();
                soundPlayer.playSound(getApplicationContext(), 1);
            } else {
                ProgressBar pb = findViewById(R.id.progressBar);
                if (pb.getProgress() == 12) {  // BUTTON APPEARS AT 13
                    pb.setProgress(13);
                    showGameButton();
                    soundPlayer.playSound(getApplicationContext(), 3);
                } else {
                    pb.setProgress(pb.getProgress() + 1);
                }
            }

            // *************** WRONG ANSWER **************************************
        } else {
            // A wrong answer keeps the same question. In high-score mode the run ends and the red
            // answer stays; otherwise it is cleared after 100 ms and the player tries again.
            tvAnswer.setTextColor(Color.RED);
            if (handleHighScoreLoss()) return;

            // Not high score -> clear answer
            // ANSWER IS CLEARED
            clearAnswerLater();
        }
    }

    /**
     * Checks one digit before the full answer is in: numberOfDigits 2 compares it with the tens
     * digit and 3 with the hundreds. For correctAnswer 12, correctAnswer / 10 % 10 is 1, so a
     * first press of 1 passes; for 144, correctAnswer / 100 is 1.
     */
    private void checkPartialAnswer(int ans, int numberOfDigits) {
        TextView tvAnswer = (TextView) findViewById(R.id.tvAskAnswer);

        if (numberOfDigits == 2) {
            if (ans != Math.floor(correctAnswer / 10) % 10) {
                tvAnswer.setTextColor(Color.RED);
                if (handleHighScoreLoss()) return;

                // After a wrong digit the buffer is emptied, so the next press starts the answer
                // over while the question stays.
                clearAnswerLater();
                //clear answer buffer
                typedDigits[0] = -1;
                typedDigits[1] = -1;
            }
        } else {
            if (ans != Math.floor(correctAnswer / 100)) {
                tvAnswer.setTextColor(Color.RED);
                if (handleHighScoreLoss()) return;

                clearAnswerLater();
                //clear answer buffer
                typedDigits[0] = -1;
                typedDigits[1] = -1;
            }
        }
    }

    //endregion

    // AFTER ANSWERING CORRECTLY OR WRONGLY, DELETE ANSWER
    //******************************************************************
    //region region ANSWERING AND FEEDBACK
    public void clearAnswerLater() {
        // Uses a Handler on the calling thread's looper with a 100 ms delay, so the green or red
        // color shows briefly before the field goes back to black and empty.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Make answer black again
                TextView tvAnswer = (TextView) findViewById(R.id.tvAskAnswer);
                tvAnswer.setTextColor(Color.BLACK);

                // Clear
                tvAnswer.setText("");

            }
        }, 100);
    }
    //endregion

    // TIME TRIAL MODE vars
    //******************************************************************
    //region region TIME TRIAL MODE vars

    private void setupTimeTrial(){
        // Change the Labels according to the time trial mode
        if(askType != 300) return;
        // Labels
        setTimerVisible(true);
        // Only mode 300 shows the timer, score and best. timerRunning is set before startTimer so
        // that pause, help and resume treat the trial as live.
        setUserScoreVisible(true);
        setHighScoreVisible(true);

        timeTrialHighScore = AppSettings.getTimeTrialHighScore(getApplicationContext());
        ((TextView)findViewById(R.id.tvHighScoreNum)).setText(String.valueOf(timeTrialHighScore));

        timerRunning = true;
        startTimer();
    }

    private void startTimer(){
        final TextView timeLabel =  ((TextView)findViewById(R.id.tvTimer));
        // Each call builds a new timer that counts down from timeLeftMillis with 50 ms ticks, so
        // any restart continues the trial rather than beginning a new one.
        countDownTimer = new CountDownTimer(timeLeftMillis, 50) {
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are formatted as a date with pattern ss:SS, which
                // shows the seconds and the millisecond field.
                SimpleDateFormat dateFormat = new SimpleDateFormat("ss:SS");
                String time = dateFormat.format(new Date(millisUntilFinished));
                timeLabel.setText(time);
                // Keeps the time left in timeLeftMillis, so a restart after onPause or the help
                // dialog continues from there rather than from the full 60000 ms.
                timeLeftMillis = (int) millisUntilFinished; // get updated time
            }

            public void onFinish() {
                // On expiry the label shows the done text, and endTimeTrial decides between win
                // and loss.
                timeLabel.setText(R.string.string_tvTimerTimeTrialDone);
                endTimeTrial();
            }
        }.start();
    }

    /**
     * Clears started and timerRunning so that resume and dismissal do not restart the timer, then
     * locks the pad; the mode check after that guards only the scoring. Example: a score of 15
     * against a stored best of 12 shows the win text, saves 15 and, since 15 >= 13, unlocks the
     * game button.
     */
    private void endTimeTrial(){
        started = false;
        timerRunning = false;
        setButtonsEnabled(false);

        if(askType != 300) return;

        // *************** TIME IS UP; score below the time trial high score **************************
        if (score < timeTrialHighScore) {
            setLoseVisible(true);
            soundPlayer.playSound(getApplicationContext(), 4);

            // ***************** NEW HIGH SCORE *******************************
        } else {
            // save highscore
            setWinVisible(true);
            AppSettings.saveTimeTrialHighScore(getApplicationContext(), score);
            soundPlayer.playSound(getApplicationContext(), 3);
            // Event:
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskTimeHighScore");
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, score);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        // unlock game button if score is enough
        if(score >= 13)
            showGameButton();
    }

    /**
     * Enables or disables the table and all ten digit keys together. Disabling is how a finished
     * high-score run or time trial stops further input, and both back paths enable them again.
     */
    private void setButtonsEnabled(boolean enabled){

        TableLayout tl = findViewById(R.id.tableLayoutButtons);
        Button btn0 = findViewById(R.id.btnAsk0);
        Button btn1 = findViewById(R.id.btnAsk1);
        Button btn2 = findViewById(R.id.btnAsk2);
        Button btn3 = findViewById(R.id.btnAsk3);
        Button btn4 = findViewById(R.id.btnAsk4);
        Button btn5 = findViewById(R.id.btnAsk5);
        Button btn6 = findViewById(R.id.btnAsk6);
        Button btn7 = findViewById(R.id.btnAsk7);
        Button btn8 = findViewById(R.id.btnAsk8);
        Button btn9 = findViewById(R.id.btnAsk9);
        if(enabled) {
            tl.setEnabled(true);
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
        } else{
            tl.setEnabled(false);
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
    //endregion
    // HELPER METHODS
    //******************************************************************
    //region region HELPER METHODS
    //READ IN ASK TYPE
    private void readAskType(){
        // Called in onCreate and again on every onResume, reading the current intent each time and
        // defaulting to 100 when the extra is absent.
        Intent intent = getIntent();
        askType = intent.getIntExtra("askType", 100);
    }
    /**
     * Math.random() * 12 cast to int gives 0 to 11, and the loops redraw 0, so a random topNumber
     * lies between 1 and 11. In squared mode, once the first cycle is over, a random top different
     * from the last one is squared.
     */
    private void nextQuestion() {

        switch (questionType) {
            case "RANDOM":
                topNumber = (int) (Math.random() * 12);
                while (topNumber == 0)
                    topNumber = (int) (Math.random() * 12); // topNumber never zero
                break;
            case "SQUARED":
                if (cycleComplete) {
                    int oldTop = topNumber;
                    topNumber = (int) (Math.random() * 12);

                    // topNumber never the same, and never zero
                    while (oldTop == topNumber || topNumber == 0)
                        topNumber = (int) (Math.random() * 12);
                } else {
                    // Before the cycle ends, topNumber rises in step with correctAnswer below,
                    // giving 1 × 1, 2 × 2, up to 12 × 12 = 144.
                    topNumber++;
                }
                break;
            default: // if askType is a number
                topNumber = askType;
                // The zero table: every product is 0, so the answer is fixed at 0 with one digit,
                // and the early return skips the cycle bookkeeping below. The divisor is 1 to 11.
                if(topNumber == 0) {
                    while (topNumber == 0)
                        topNumber = (int) (Math.random() * 12);
                    bottomNumber = 0;
                    correctAnswer = 0;
                    answerDigits = 1;
                    updateNumbers();
                    diagram = findViewById(R.id.ninjaDiagram);
                    diagram.setValues(askType, topNumber, correctAnswer, 0);
                    return;
                }

        }

        // Answer selection shared by every mode except the zero table. Until cycleComplete,
        // correctAnswer counts 1 to 12 in order; after that it is random from 0 to 11 and is
        // redrawn until the product differs from the last one shown. Example: with top 7 and last
        // bottom 21, drawing 3 again gives 21 and forces a redraw.
        if(cycleComplete) {
            int oldBottom = bottomNumber;
            if(questionType.equals("SQUARED")) {
                // Squared: the answer equals the top, so the bottom is the top squared. oldBottom
                // plays no part here, because the top already differs from the last one.
                correctAnswer = topNumber;
                bottomNumber = correctAnswer * topNumber;
            }else{
                correctAnswer = (int) (Math.random() * 12);
                bottomNumber = correctAnswer * topNumber;
                while (oldBottom == bottomNumber)
                {
                    correctAnswer = (int) (Math.random() * 12);
                    bottomNumber = correctAnswer * topNumber;
                }
            }
        } else {
            correctAnswer++;
            bottomNumber = correctAnswer * topNumber;
            if(correctAnswer == 12) {
                cycleComplete = true; // end the cycle if complete
            }
        }
        // log10 of 0 is negative infinity, so 0 is given one digit directly. Otherwise 12 gives
        // floor(1.079) + 1 = 2 and 7 gives 0 + 1 = 1.
        if(correctAnswer == 0) {
            answerDigits = 1;
        } else {
            answerDigits = (int) Math.floor(Math.log10(correctAnswer)) + 1;
        }
        updateNumbers();
        diagram = findViewById(R.id.ninjaDiagram);
        diagram.setValues(askType, topNumber, correctAnswer, 0);
    }

    /**
     * Returns true when the caller must stop handling the wrong input, which happens only in mode
     * 200: one wrong digit ends the run, locks the pad and compares the score with the stored
     * best. A score equal to the best counts as a new best and is saved and logged. Other modes
     * return false, and the caller clears the answer.
     */
    private boolean handleHighScoreLoss() {
        if (askType != 200) return false;

        // High score mode - handle loss
        setButtonsEnabled(false);
        // *************** WRONG ANSWER; In highscore mode **************************
        if (score < highScore) {
            setLoseVisible(true);
            soundPlayer.playSound(getApplicationContext(), 4);

            // ***************** NEW HIGH SCORE *******************************
        } else {
            // save highscore
            setWinVisible(true);
            AppSettings.saveHighScore(getApplicationContext(), score);
            soundPlayer.playSound(getApplicationContext(), 3);
            // Event:
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskHighScore");
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, score);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        // unlock game button if score is enough
        if(score >= 13)
            showGameButton();

        return true;
    }

    /**
     * Loads the stored best for mode 200 before the first question is drawn; handleHighScoreLoss
     * and the back paths compare against it.
     */
    private void setupHighScore() {
        // Change the Labels according to the highscore mode
        if (askType != 200) return;
        // Labels
        setUserScoreVisible(true);
        setHighScoreVisible(true);

        highScore = AppSettings.getHighScore(getApplicationContext());
        ((TextView)findViewById(R.id.tvHighScoreNum)).setText(String.valueOf(highScore));
    }
    //ADS

    private void setupAdBanner(){
        // Picks the widest banner that fits the screen width in dp. Example: 1080 px at density
        // 2.625 gives 1080.5 / 2.625 ≈ 411 dp, so BANNER is used. A width of 800 dp would reach
        // LEADERBOARD, since the second check overrides the first.
        adView = new AdView(this);
        // Set adView size
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        float widthPixels = outSize.x + 0.5f;

        float density = getApplicationContext().getResources().getDisplayMetrics().density;

        int adWidth = (int)(widthPixels/density);
        AdSize adSize = AdSize.BANNER; // default size
        if(adWidth >= 468) {
            adSize = AdSize.FULL_BANNER; // full banner
        }
        if(adWidth >= 728){
            adSize = AdSize.LEADERBOARD; // leaderboard
        }
        adView .setAdSize(adSize);
        adView .setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The container is sized to the chosen banner's pixel height, so the layout reserves the
        // space before an ad loads.
        int heightPx = adView.getAdSize().getHeightInPixels(this);
        adView.getAdSize().getWidthInPixels(this);
        setAdContainerHeight(heightPx);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.askAct_relativeLayoutAds);
        relLayout.addView(adView, params);
        adRequest = new AdRequest.Builder().build();
    }

    private void initAds(){
        // Ad-free users get a zero-height container and no request. Otherwise the load runs on the
        // UI thread, and the runnable is kept in loadAdRunnable.
        if(AppSettings.isAdFree(this)){
            setAdContainerHeight(0);
            return;
        }
        // Do update in UIThread
        runOnUiThread(loadAdRunnable = new Runnable() {
            public void run() {
                loadAd();
            }
        });
    }

    private void loadAd(){
        // The listener logs load success, failure and open events to analytics under the ADS
        // category.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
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
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdFailedToLoad");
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

    private void setAdContainerHeight(int height){
        // Replaces the ad container's layout params inside the outer LinearLayout with full width
        // and the given height in pixels; a height of 0 removes its space.
        LinearLayout layout = (LinearLayout)findViewById(R.id.askAct_linearLayout);
        RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.askAct_relativeLayoutAds);
        LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        layout.updateViewLayout(adContainer, newLayoutParams);
    }

    protected void showGameButton(){
        setGameButtonVisible(true);
    }

    //region  TUTORIAL DISPLAY / VISIBILITY METHODS
    private void showStartTutorial(){
        // Modes 200 and 300 each get their own tutorial, and every other askType gets the learning
        // one. The start button appears in all cases, and startAsk hides all three tutorials.
        switch(askType){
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

    private void setLearnTutorialVisible(boolean visible){
        ImageView iv0 = findViewById(R.id.ivAskLearnTutorialTop);
        ImageView iv4 = findViewById(R.id.ivAskLearnTutorialBottom);
        TextView tvMiddle = findViewById(R.id.tvAskLearnTutorialMid);

        // INVISIBLE keeps each view's space in the layout, so hiding a tutorial does not shift the
        // pad.
        if(visible) iv0.setVisibility(View.VISIBLE);
        else iv0.setVisibility(View.INVISIBLE);

        if(visible) iv4.setVisibility(View.VISIBLE);
        else iv4.setVisibility(View.INVISIBLE);

        if(visible) tvMiddle.setVisibility(View.VISIBLE);
        else tvMiddle.setVisibility(View.INVISIBLE);
    }

    private void setHighScoreTutorialVisible(boolean visible){
        ImageView iv0 = findViewById(R.id.ivAskHighScoreTutorialTop);
        ImageView iv1 = findViewById(R.id.ivAskHighScoreTutorialBottom);
        TextView tvMiddle= findViewById(R.id.tvAskHighScoreTutorialMid);

        if(visible) iv0.setVisibility(View.VISIBLE);
        else iv0.setVisibility(View.INVISIBLE);

        if(visible) iv1.setVisibility(View.VISIBLE);
        else iv1.setVisibility(View.INVISIBLE);

        if(visible) tvMiddle.setVisibility(View.VISIBLE);
        else tvMiddle.setVisibility(View.INVISIBLE);
    }

    private void setTimeTrialTutorialVisible(boolean visible){
        ImageView iv0 = findViewById(R.id.ivAskTimeTrialTutorialTop);
        ImageView iv1 = findViewById(R.id.ivAskTimeTrialTutorialBottom);
        TextView tvMiddle= findViewById(R.id.tvAskTimeTrialTutorialMid);

        if(visible) iv0.setVisibility(View.VISIBLE);
        else iv0.setVisibility(View.INVISIBLE);

        if(visible) iv1.setVisibility(View.VISIBLE);
        else iv1.setVisibility(View.INVISIBLE);

        if(visible) tvMiddle.setVisibility(View.VISIBLE);
        else tvMiddle.setVisibility(View.INVISIBLE);
    }

    public void refreshButtonLabels(){
        boolean calculatorLayout = AppSettings.isCalculatorLayout(getApplicationContext());
        TableLayout tl = findViewById(R.id.tableLayoutButtons);
        // Acts only when the stored preference and the current layout disagree. calculatorLayoutShown
        // starts as true, so a stored value of false causes one swap on the first resume.
        if(calculatorLayout && !calculatorLayoutShown || !calculatorLayout && calculatorLayoutShown){
            calculatorLayoutShown = !calculatorLayoutShown;
            // The labels of 1-2-3 and 7-8-9 are exchanged along with their IDs, so numberPressed,
            // which reads the resource name, still returns the digit each key now shows. Running
            // the swap again finds the other views under the same IDs and restores the first
            // arrangement.
            int id1,id2,id3;
            Button btn1= findViewById(R.id.btnAsk1);
            Button btn2= findViewById(R.id.btnAsk2);
            Button btn3= findViewById(R.id.btnAsk3);
            Button btn7= findViewById(R.id.btnAsk7);
            Button btn8= findViewById(R.id.btnAsk8);
            Button btn9= findViewById(R.id.btnAsk9);
// Text Change
            btn1.setText(R.string.string_btnAsknum7);
            btn2.setText(R.string.string_btnAsknum8);
            btn3.setText(R.string.string_btnAsknum9);
            btn7.setText(R.string.string_btnAsknum1);
            btn8.setText(R.string.string_btnAsknum2);
            btn9.setText(R.string.string_btnAsknum3);
// ID Change
            id1 = btn1.getId();
            id2 = btn2.getId();
            id3 = btn3.getId();

            btn1.setId(R.id.btnAsk7);
            btn2.setId(R.id.btnAsk8);
            btn3.setId(R.id.btnAsk9);
            btn7.setId(id1);
            btn8.setId(id2);
            btn9.setId(id3);
            tl.invalidate();
        }
    }

    private void setStartButtonVisible(boolean visible){
        Button btnStart = findViewById(R.id.btnAskStart);
        if(visible) btnStart.setVisibility(View.VISIBLE);
        else btnStart.setVisibility(View.INVISIBLE);
    }

    private void setProgressVisible(boolean visible){
        ProgressBar pb = findViewById(R.id.progressBar);
        if(visible) pb.setVisibility(View.VISIBLE);
        else pb.setVisibility(View.INVISIBLE);
    }

    private void setHighScoreVisible(boolean visible){
        TextView tvHighScoreTag = findViewById(R.id.tvHighScore);
        TextView tvHighScoreNum = findViewById(R.id.tvHighScoreNum);
        if(visible) {
            tvHighScoreTag.setVisibility(View.VISIBLE);
            tvHighScoreNum.setVisibility(View.VISIBLE);
        }else {
            tvHighScoreTag.setVisibility(View.INVISIBLE);
            tvHighScoreNum.setVisibility(View.INVISIBLE);
        }
    }

    private void setUserScoreVisible(boolean visible){
        TextView tvUserScoreTag = findViewById(R.id.tvUserScore);
        TextView tvUserScoreNum = findViewById(R.id.tvUserScoreNum);
        if(visible) {
            tvUserScoreTag.setVisibility(View.VISIBLE);
            tvUserScoreNum.setVisibility(View.VISIBLE);
        }else {
            tvUserScoreTag.setVisibility(View.INVISIBLE);
            tvUserScoreNum.setVisibility(View.INVISIBLE);
        }
    }

    private void setLoseVisible(boolean visible){
        // Shared by high-score mode and the time trial; both back paths hide it again.
        TextView tvHighScoreLose = findViewById(R.id.tvHighScoreLose);
        if (visible) tvHighScoreLose.setVisibility(View.VISIBLE);
        else  tvHighScoreLose.setVisibility(View.INVISIBLE);
    }

    private void setWinVisible(boolean visible){
        TextView tvHighScoreWin = findViewById(R.id.tvHighScoreWin);
        if (visible) tvHighScoreWin.setVisibility(View.VISIBLE);
        else  tvHighScoreWin.setVisibility(View.INVISIBLE);
    }

    private void setTimerVisible(boolean visible){
        TextView tvTimer = findViewById(R.id.tvTimer);
        if (visible) tvTimer.setVisibility(View.VISIBLE);
        else  tvTimer.setVisibility(View.INVISIBLE);
    }

    private void setGameButtonVisible(boolean visible){
        Button btnGame = findViewById(R.id.btnAskGame);
        if(visible) btnGame.setVisibility(View.VISIBLE);
        else btnGame.setVisibility(View.INVISIBLE);
    }
    //endregion
    //ONCLICK LISTENERS
    public void startAsk(View v){
        // Update Activity
        // CALC FIRST NUMBER FOR SCREEN
        soundPlayer.playSound(getApplicationContext(), 2);
        // Takes a View so it can serve as the start button's click handler. startQuestions sets up
        // the mode and draws the first question.
        started = true;
        setButtonsEnabled(true);
        setStartButtonVisible(false);
        setLearnTutorialVisible(false);
        setHighScoreTutorialVisible(false);
        setTimeTrialTutorialVisible(false);
        if (musicPlayer != null)
            musicPlayer.play(this, 100, true);

        startQuestions();
        updateNumbers();
    }

    private void startQuestions(){
        // Modes 20, 30, 100 and single-number modes show the progress bar, while 200 and 300 show
        // scores instead. setupHighScore and setupTimeTrial each return early outside their own
        // mode, and for mode 300 the timer starts here, before the first question.
        switch(askType){
            case 20:
            case 30:
                questionType = "SQUARED";
                setProgressVisible(true);
                break;
            case 100:
                setProgressVisible(true);
                questionType = "RANDOM";
                break;
            case 200:
                setupHighScore();
                questionType = "RANDOM";
                break;
            case 300:
                setupTimeTrial();
                questionType = "RANDOM";
                break;
            default:
                questionType = "NUMBER";
                setProgressVisible(true);
        }
        nextQuestion();
    }

    private void updateNumbers(){
        TextView tvTopNum = (TextView)findViewById(R.id.tvAskTopNumber);
        TextView tvBottomNum =(TextView)findViewById(R.id.tvAskBottomNumber);
        String top = String.valueOf(topNumber);
        String bottom = String.valueOf(bottomNumber);
        tvTopNum.setText(top);
        tvBottomNum.setText(bottom);

    }

    private void updateUserScore(){
        TextView tvUserScoreNum =(TextView)findViewById(R.id.tvUserScoreNum);
        tvUserScoreNum.setText(String.valueOf(score));
    }

    public void openGame (View view){
        // Resetting the bar means another 13 correct answers are needed before the button shows
        // again. The askType is logged, and GameActivity starts on top of this screen without
        // finishing it.
        ProgressBar pb = findViewById(R.id.progressBar);
        pb.setProgress(0);
        setGameButtonVisible(false);
        Intent gameIntent= new Intent(this, GameActivity.class);
        soundPlayer.playSound(getApplicationContext(), 2);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PlayGame");
        bundle. putString(FirebaseAnalytics.Param.CONTENT_TYPE, "askTypeNum");
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, askType);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        if(loadAdRunnable != null){
            new Handler().removeCallbacks(loadAdRunnable);
        }
        startActivity(gameIntent);
    }

    private void setupButtons(){

        // Get views
        Button btnBack = (Button)findViewById(R.id.btnAskBack);
        Button btnHelp = (Button)findViewById(R.id.btnAskHelp);

        // If either button is missing from the layout, neither listener is attached.
        if (btnBack == null) return;
        if (btnHelp == null) return;

        // Define listeners
        btnBack .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// Saving
                if(askType == 200 && score > highScore) {
                    AppSettings.saveHighScore(getApplicationContext(), score);

                    // Event:
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskBackHighScore");
                    bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, score);
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
// RESET ASK ACT
                setButtonsEnabled(true);
                setWinVisible(false);
                setLoseVisible(false);
                if (timerRunning) {
                    countDownTimer.cancel();
                }
                // The tap sound is played before the sound player is released.
                soundPlayer.playSound(getApplicationContext(), 2);
                soundPlayer.release();
                finish();
            }
        });

        btnHelp .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled but timerRunning stays true, so dismissing the dialog
                // restarts it from timeLeftMillis through onDismiss.
                if (timerRunning) {
                    countDownTimer.cancel();
                }
                soundPlayer.playSound(getApplicationContext(), 2);
                DialogFragment dialog = createHelpDialog();
                // A non-cancelable DialogFragment is not closed by back or an outside tap, so it
                // closes through its own controls, which leads to the dismissal that restarts the
                // timer.
                dialog.setCancelable(false);
            }
        });
    }

    private void resetNumberViews(){
        TextView tvTopNum    = (TextView)findViewById(R.id.tvAskTopNumber);
        TextView tvBottomNum = (TextView)findViewById(R.id.tvAskBottomNumber);
        // The number fields are filled with spaces rather than empty text, and the field with ID
        // tvAsk0 shows " 0".
        TextView tvRemainder = (TextView)findViewById(R.id.tvAsk0);
        tvTopNum.setText("     ");
        tvBottomNum.setText("     ");
        tvRemainder.setText(" 0");
    }

    public DialogFragment createHelpDialog(){
    // Create an instance of the dialog fragment and show it
        FragmentManager fragManager = getSupportFragmentManager();
        // Shown under the tag HelpDialogFragment, which onResume looks up to avoid restarting the
        // timer while the dialog is open. The dialog is given this screen's music and sound
        // players.
        HelpDialogFragment helpDialog = new HelpDialogFragment();
        helpDialog.setMusicPlayer(musicPlayer);
        helpDialog.setSoundPlayer(soundPlayer);
        helpDialog.show(fragManager, "HelpDialogFragment");
        return helpDialog;
    }

    // Event called after dismiss
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs when a dialog reports its dismissal to this activity. The pad layout is reread, and
        // the timer restarts only when a trial is live and no InfoDialogFragment is still
        // attached.
        refreshButtonLabels();
        if (timerRunning && getSupportFragmentManager().findFragmentByTag("InfoDialogFragment") == null) {
            startTimer();
        }
    }
    //endregion

}
