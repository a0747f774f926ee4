/*
 * Runs a multiplication drill that shows one factor and a product and asks the player to tap the
 * missing factor on a ten-button keypad. The "askType" intent extra picks the drill; a start
 * screen and tutorial come first, then startAsk sets a mode and nextQuestion writes each question
 * into the shared fields topNumber, answer and bottomNumber. Taps flow through numberPressed and
 * onDigitEntered, which collect multi-digit answers one digit at a time, check each prefix in
 * checkPartialAnswer and the whole number in checkAnswer. Correct answers advance a progress bar,
 * a streak that ends at the first mistake, or a score against a CountDownTimer that is cancelled
 * on pause and help and resumed from the time left. A banner ad sized to the screen width, music,
 * sounds and analytics events run alongside.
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
 * Implements the dialog listener interfaces; onDismiss is where a closed dialog leads to
 * re-applying the keypad layout setting and resuming the time trial.
 */
public class AskActivity1 extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener, HelpDialogFragment.HelpDialogListener,
        DialogInterface.OnDismissListener {
    // ///////////////// Members /////////////////
    private FirebaseAnalytics analytics;
    /**
     * Shown factor of the question; -1 before the first question, so in SQUARED mode the first
     * increment in nextQuestion gives 0.
     */
    int topNumber = -1;
    /**
     * Product shown under the factor, always set as answer * topNumber, e.g. factor 7 and answer 3
     * show 21.
     */
    int bottomNumber = -1;
    /**
     * Set once answer reaches 12 during the ordered run; from then on nextQuestion draws random
     * questions instead of counting up.
     */
    boolean cycleComplete = false;
    SoundPlayer soundPlayer;
    /**
     * Digits already typed toward a two- or three-digit answer, most significant first; -1 marks
     * an empty slot.
     */
    int[] pendingDigits = new int[] { -1, -1 };
    DiagramMView diagram;
    MusicPlayer musicPlayer;
    /**
     * Current countdown, replaced by every startTimer call and used only while timeTrialActive is
     * set.
     */
    CountDownTimer timer;

    /**
     * Kept so onDestroy and openGame can remove it from a handler queue.
     */
    Runnable adRunnable;

    AdView adView;
    AdRequest adRequest;

    /**
     * The missing factor the player must type; starting at -1 makes the first counted-up question
     * ask for 0.
     */
    int answer = -1;
    /**
     * Number of digits in answer; it selects which branch of onDigitEntered collects the taps.
     */
    int digitCount = 0;
    /**
     * One of "RANDOM", "SQUARED" or "NUMBER", chosen in prepareMode; empty until startAsk runs.
     */
    String mode = "";
    /**
     * Drill selector from the intent: 100, 200 and 300 use random factors with progress, streak
     * and time-trial scoring; 20 and 30 drill squares; any other value becomes the fixed shown
     * factor.
     */
    int askType = 100;
    /**
     * Saved streak record, loaded only for askType 200 and compared with userScore on a mistake or
     * on leaving.
     */
    int highScore = 0;
    /**
     * Correct answers in the current streak or time trial.
     */
    int userScore = 0;
    int timeTrialHighScore = 0;
    /**
     * Set by startAsk and cleared when a time trial ends; onResume restarts music only while it is
     * set.
     */
    boolean started = false;
    boolean timeTrialActive = false;
    /**
     * Milliseconds left in the time trial, 60 s at first; each tick writes it so a new timer
     * continues from the remainder.
     */
    int timeLeft = 60000;
    /**
     * This starts as true, so the layout's own arrangement counts as the calculator layout. If the
     * setting is off, the first onResume exchanges the top and bottom rows.
     */
    boolean calculatorLayoutShown = true;

    // ///////////////// Lifecycle /////////////////

    private void initAds() {
        // Ad-free users get the ad container collapsed to zero height, overriding the height
        // setupAds set; others load the banner via loadAd, which needs the adView and adRequest
        // built by setupAds.
        if (!AppSettings.isAdFree(this)) {
            adRunnable = new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            };
            runOnUiThread(adRunnable);
        } else {
            setAdHeight(0);
        }
    }

    /**
     * Replaces the ad container's layout params in the vertical layout with full width and the
     * given pixel height; 0 hides the container.
     */
    private void setAdHeight(int height) {
        LinearLayout layout =
                findViewById(R.id.askAct_linearLayout);
        RelativeLayout adContainer =
                findViewById(R.id.askAct_relativeLayoutAds);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        layout.updateViewLayout(adContainer, layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_ask1);
        // setupAds must run before initAds, because loadAd uses its adView and adRequest, and an
        // ad-free initAds must come after it so its zero height is the one that stays.
        setupAds();
        musicPlayer = new MusicPlayer(this);
        soundPlayer = new SoundPlayer(this, 100);
        initAds();
        TextScaler.applyTextSizes(this, 100);
        setupNavButtons();
        // The question rows stay blank until startAsk builds the first question.
        clearQuestionText();
        // askType must be read before showStartScreen, which picks the tutorial from it.
        readAskType();
        showStartScreen();
    }

    @Override
    protected void onResume() {
        // Re-applies the keypad layout setting, which may have changed while the activity was in
        // the background.
        swapButtonLabels();
        readAskType();
        if (started) {
            if (musicPlayer != null) musicPlayer.play(this, 100, true);
        }
        // While the help dialog is open the timer stays stopped; restarting it is left to
        // onDismiss.
        if (timeTrialActive && getSupportFragmentManager().findFragmentByTag("HelpDialogFragment") == null) startTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (musicPlayer != null) musicPlayer.stop();
        // Cancelling keeps timeLeft at its last tick value, so the next startTimer continues from
        // there.
        if (timeTrialActive) timer.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adRunnable != null) new Handler().removeCallbacks(adRunnable);
        adView.destroy();
        soundPlayer.release();
        super.onDestroy();
        // super.onDestroy dismisses an open help dialog, and onDismiss restarts the timer.
        if (timeTrialActive) timer.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only a score strictly above the record is saved here; a tie is not.
        if (askType == 200 && userScore > highScore) AppSettings.saveHighScore(getApplicationContext(), userScore);
        setButtonsEnabled(true);
        setWinVisible(false);
        setLoseVisible(false);
        if (timeTrialActive) timer.cancel();
        if (musicPlayer != null) musicPlayer.stop();
        soundPlayer.release();
        finish();
    }

    // ///////////////// Onclick /////////////////
    public void startAsk(View v) {
        soundPlayer.playSound(getApplicationContext(), 2);
        started = true;
        setButtonsEnabled(true);
        setStartVisible(false);
        setLearnTutorialVisible(false);
        setHighScoreTutorialVisible(false);
        setTimeTrialTutorialVisible(false);
        if (musicPlayer != null) musicPlayer.play(this, 100, true);
        prepareMode();
        updateQuestionText();
    }

    public void openGame(View v) {
        // Progress is reset and the game button hidden before GameActivity opens, so a return
        // starts the bar from zero.
        ProgressBar pb = findViewById(R.id.progressBar);
        pb.setProgress(0);
        setGameButtonVisible(false);
        Intent myIntent = new Intent(AskActivity1.this, GameActivity.class);
        soundPlayer.playSound(getApplicationContext(), 2);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PlayGame");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "askTypeNum");
        params.putInt(FirebaseAnalytics.Param.ITEM_ID, askType);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        if (adRunnable != null) new Handler().removeCallbacks(adRunnable);
        AskActivity1.this.startActivity(myIntent);
    }

    /**
     * Maps the tapped button to a digit by its resource entry name, not its label.
     * swapButtonLabels moves ids along with labels, so the id matches the digit shown; btnAsk0 and
     * any unlisted id fall through to 0.
     */
    public void numberPressed(View v) {
        // Convert view to integer
        String resourceName = this.getResources().getResourceEntryName(v.getId());
        int userNumber;
        switch (resourceName) {
            case "btnAsk1":
                userNumber = 1;
                break;
            case "btnAsk2":
                userNumber = 2;
                break;
            case "btnAsk3":
                userNumber = 3;
                break;
            case "btnAsk4":
                userNumber = 4;
                break;
            case "btnAsk5":
                userNumber = 5;
                break;
            case "btnAsk6":
                userNumber = 6;
                break;
            case "btnAsk7":
                userNumber = 7;
                break;
            case "btnAsk8":
                userNumber = 8;
                break;
            case "btnAsk9":
                userNumber = 9;
                break;
            default:
                userNumber = 0;
                break;
        }
        soundPlayer.playSound(getApplicationContext(), 0);
        onDigitEntered(userNumber);
    }
    // ///////////////// My methods /////////////////
    private void checkAnswer(int userAnswer) {
        // Green means correct; the colour shows until clearAnswerDelayed resets it, while the next
        // question is built at once.
        TextView tvAskAnswer = findViewById(R.id.tvAskAnswer);
        if (answer == userAnswer) {
            tvAskAnswer.setTextColor(Color.GREEN);
            clearAnswerDelayed();
            nextQuestion();
            // Scoring drills add a point; the others fill the progress bar instead.
            if (askType == 200 || askType == 300) {
                userScore += 1;
                updateUserScore();
                soundPlayer.playSound(getApplicationContext(), 1);
            } else {
                ProgressBar pb = findViewById(R.id.progressBar);
                // Example: at progress 12 a correct answer sets 13, shows the game button and
                // plays sound 3; below 12 it just adds one.
                if (pb.getProgress() == 12) {
                    pb.setProgress(13);
                    showGameButton();
                    soundPlayer.playSound(getApplicationContext(), 3);
                } else {
                    pb.setProgress(pb.getProgress() + 1);
                }
            }
        } else {
            tvAskAnswer.setTextColor(Color.RED);
            // In the streak drill a mistake ends the run and leaves the red answer on screen;
            // other drills clear it and keep the same question.
            if (handleHighScoreLoss()) return;
            clearAnswerDelayed();
        }
    }

    /**
     * Returns false outside askType 200 so callers carry on; otherwise it ends the streak by
     * disabling the keypad and showing the result, and returns true.
     */
    private boolean handleHighScoreLoss() {
        if (askType != 200) return false;
        setButtonsEnabled(false);
        // A score equal to the record counts as a win and is saved again.
        if (userScore < highScore) {
            setLoseVisible(true);
            soundPlayer.playSound(getApplicationContext(), 4);
        } else {
            setWinVisible(true);
            AppSettings.saveHighScore(getApplicationContext(), userScore);
            soundPlayer.playSound(getApplicationContext(), 3);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskHighScore");
            params.putInt(FirebaseAnalytics.Param.ITEM_ID, userScore);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }
        // A streak of 13 or more unlocks the game button even when the record was not beaten.
        if (userScore >= 13) showGameButton();
        return true;
    }

    /**
     * placeValue 2 checks a digit against the tens digit of answer, 3 against the hundreds digit.
     * answer / 10 is integer division before the floor, so for answer 12 the check gives 12 / 10 =
     * 1, 1 % 10 = 1: typing 1 passes, typing 2 fails at once.
     */
    private void checkPartialAnswer(int currentDigit, int placeValue) {
        TextView tvAskAnswer = findViewById(R.id.tvAskAnswer);
        boolean wrongDigit = false;
        if (placeValue == 2) {
            double expectedDigit = Math.floor(answer / 10) % 10;
            if (currentDigit != expectedDigit) wrongDigit = true;
        } else {
            double expectedDigit = Math.floor(answer / 100);
            if (currentDigit != expectedDigit) wrongDigit = true;
        }
        if (wrongDigit) {
            tvAskAnswer.setTextColor(Color.RED);
            if (handleHighScoreLoss()) return;
            clearAnswerDelayed();
            // Clearing both slots makes the next tap the first digit of a new attempt at the same
            // question.
            pendingDigits[0] = -1;
            pendingDigits[1] = -1;
        }
    }

    /**
     * Enables or disables the keypad table and all ten digit buttons together.
     */
    private void setButtonsEnabled(boolean buttonsAreEnabled) {
        TableLayout tl = findViewById(R.id.tableLayoutButtons);
        Button btnAsk0 = findViewById(R.id.btnAsk0);
        Button btnAsk1 = findViewById(R.id.btnAsk1);
        Button btnAsk2 = findViewById(R.id.btnAsk2);
        Button btnAsk3 = findViewById(R.id.btnAsk3);
        Button btnAsk4 = findViewById(R.id.btnAsk4);
        Button btnAsk5 = findViewById(R.id.btnAsk5);
        Button btnAsk6 = findViewById(R.id.btnAsk6);
        Button btnAsk7 = findViewById(R.id.btnAsk7);
        Button btnAsk8 = findViewById(R.id.btnAsk8);
        Button btnAsk9 = findViewById(R.id.btnAsk9);

        if (buttonsAreEnabled) {
            tl.setEnabled(true);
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
        } else {
            tl.setEnabled(false);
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

    private void nextQuestion() {
        // The first switch picks the shown factor, the second adjusts it per mode, and the block
        // after them picks answer and product.
        switch (mode) {
            // SQUARED counts the factor up during the ordered run; afterwards the second switch
            // draws it at random.
            case "SQUARED":
                if (!cycleComplete) topNumber += 1;
                break;
            case "RANDOM":
                // Math.random() * 12 truncated gives 0 to 11; the loop below rejects 0.
                topNumber = (int) (Math.random() * 12);
                break;
            default:
                topNumber = askType;
                break;
        }

        switch (mode) {
            case "RANDOM":
                while (topNumber == 0) {
                    topNumber = (int) (Math.random() * 12);
                }
                break;
            case "SQUARED":
                // Redraws until the factor differs from the previous one, so two consecutive
                // squares are never the same question.
                if (cycleComplete) {
                    int tempTop = topNumber;
                    topNumber = (int) (Math.random() * 12);
                    while (tempTop == topNumber) topNumber = (int) (Math.random() * 12);
                }
                break;
            default:
                // With factor 0 every product is 0, so a random factor is shown with answer 0 and
                // the method returns early without touching cycleComplete.
                if (topNumber == 0) {
                    topNumber = (int) (Math.random() * 12);
                    bottomNumber = 0;
                    answer = 0;
                    digitCount = 1;
                    updateQuestionText();
                    diagram = findViewById(R.id.ninjaDiagram);
                    diagram.setValues(askType, topNumber, answer, 0);
                    return;
                }
                break;
        }
        // Ordered run: answer counts 0, 1, … 12 from its initial -1, and reaching 12 sets
        // cycleComplete. After that answers are random 0 to 11, redrawn while the product equals
        // the previous one; e.g. factor 3 after product 12 rejects answer 4.
        if (cycleComplete) {
            int tempBottom = bottomNumber;
            if (mode.equals("SQUARED")) {
                answer = topNumber;
                bottomNumber = answer * answer;
            } else {
                answer = (int) (Math.random() * 12);
                bottomNumber = answer * topNumber;
                while (tempBottom == bottomNumber) {
                    answer = (int) (Math.random() * 12);
                    bottomNumber = answer * topNumber;
                }
            }
        } else {
            answer += 1;
            bottomNumber = answer * topNumber;
            if (answer == 12) cycleComplete = true;
        }
        // Digit count via log10: answer 7 gives floor(0.845) + 1 = 1, answer 12 gives floor(1.079)
        // + 1 = 2; 0 is handled apart because log10(0) is negative infinity.
        if (answer != 0) digitCount = (int) Math.floor(Math.log10(answer)) + 1;
        else digitCount = 1;
        updateQuestionText();
        diagram = findViewById(R.id.ninjaDiagram);
        diagram.setValues(askType, topNumber, answer, 0);
    }

    private void onDigitEntered(int digit) {
        TextView tvAskAnswer = findViewById(R.id.tvAskAnswer);
        // One-digit answers are shown and checked on the first tap.
        if (digitCount == 1) {
            tvAskAnswer.setText(String.valueOf(digit));
            checkAnswer(digit);
        } else if (digitCount == 2) {
            // Two digits: the first tap is stored and checked as the tens digit; the second
            // combines, e.g. 1 then 2 gives 12, empties the slot and checks the whole number.
            if (pendingDigits[0] == -1) {
                tvAskAnswer.setText(String.valueOf(digit));
                pendingDigits[0] = digit;
                checkPartialAnswer(digit, 2);
            } else {
                int userAnswer = pendingDigits[0] * 10 + digit;
                tvAskAnswer.setText(String.valueOf(userAnswer));
                pendingDigits[0] = -1;
                checkAnswer(userAnswer);
            }
        } else {
            // Three digits: hundreds, then tens, then the whole number, each prefix checked as it
            // arrives and both slots emptied before the final check.
            if (pendingDigits[0] == -1) {
                tvAskAnswer.setText(String.valueOf(digit));
                pendingDigits[0] = digit;
                checkPartialAnswer(digit, 3);
            } else if (pendingDigits[1] == -1) {
                tvAskAnswer.setText(String.valueOf(pendingDigits[0] * 10 + digit));
                pendingDigits[1] = digit;
                checkPartialAnswer(digit, 2);
            } else {
                int userAnswer = pendingDigits[0] * 100 + pendingDigits[1] * 10 + digit;
                tvAskAnswer.setText(String.valueOf(userAnswer));
                pendingDigits[0] = -1;
                pendingDigits[1] = -1;
                checkAnswer(userAnswer);
            }
        }
    }

    private void readAskType() {
        Intent intent = getIntent();
        // Without the extra the learn drill, 100, is used.
        askType = intent.getIntExtra("askType", 100);
    }

    private void clearQuestionText() {
        TextView tvAskTopNumber = findViewById(R.id.tvAskTopNumber);
        TextView tvAskBottomNumber = findViewById(R.id.tvAskBottomNumber);
        TextView tvAskX = findViewById(R.id.tvAskX);
        String spaces = "     ";
        tvAskTopNumber.setText(spaces);
        tvAskBottomNumber.setText(spaces);
        // The multiplication sign stays visible while both number rows are blanked with spaces.
        tvAskX.setText(" x");
    }

    private void updateUserScore() {
        TextView tvUserScoreNum = findViewById(R.id.tvUserScoreNum);
        tvUserScoreNum.setText(String.valueOf(userScore));
    }

    private void updateQuestionText() {
        TextView tvAskTopNumber = findViewById(R.id.tvAskTopNumber);
        TextView tvAskBottomNumber = findViewById(R.id.tvAskBottomNumber);
        // The top row puts a string resource before the factor; the bottom row is the product
        // alone.
        String newTopNumber = this.getString(R.string.string_tvMultiTopSpace) +
                String.valueOf(topNumber);
        String newBottomNumber = String.valueOf(bottomNumber);
        tvAskTopNumber.setText(newTopNumber);
        tvAskBottomNumber.setText(newBottomNumber);
    }

    private void loadAd() {
        // Each listener callback logs a SELECT_CONTENT event under category "ADS" naming the
        // outcome.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdFailedToLoad");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "AskAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdLoaded");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "AskAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ADS");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AdOpened");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "AskAdMob");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        });
    }

    private void setupAds() {
        adView = new AdView(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // Screen width in dp: 1080 px at density 2.625 gives 1080.5 / 2.625 ≈ 411 dp and a BANNER;
        // 1536 px at density 2.0 gives 768 dp and a LEADERBOARD.
        int widthDp = (int) ((outSize.x + 0.5f) / getApplicationContext().getResources().getDisplayMetrics().density);
        AdSize adSize = AdSize.BANNER;
        if (widthDp >= 728) adSize = AdSize.LEADERBOARD;
        else if (widthDp >= 468) adSize = AdSize.FULL_BANNER;
        adView.setAdSize(adSize);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        // The chosen size's pixel height becomes the ad container's height.
        int height = adView.getAdSize().getHeightInPixels(this);
        adView.getAdSize().getWidthInPixels(this);
        setAdHeight(height);
        RelativeLayout.LayoutParams adViewLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout layoutAds = findViewById(R.id.askAct_relativeLayoutAds);
        layoutAds.addView(adView, adViewLayoutParams);
        // The request is only built here; loadAd sends it.
        adRequest = new AdRequest.Builder().build();
    }

    private void setupNavButtons() {
        Button btnBack = findViewById(R.id.btnAskBack);
        Button btnHelp = findViewById(R.id.btnAskHelp);

        // If either button is missing, neither listener is set.
        if (btnBack == null) return;
        if (btnHelp == null) return;

        // OnClick for back
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a streak strictly above the record is saved and logged on leaving.
                if (askType == 200) {
                    if (userScore > highScore) {
                        AppSettings.saveHighScore(getApplicationContext(), userScore);
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskBackHighScore");
                        params.putInt(FirebaseAnalytics.Param.ITEM_ID, userScore);
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    }
                }
                setButtonsEnabled(true);
                setWinVisible(false);
                setLoseVisible(false);
                if (timeTrialActive) timer.cancel();
                soundPlayer.playSound(getApplicationContext(), 2);
                soundPlayer.release();
                finish();
            }
        });
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the countdown while help is open; timeLeft keeps the remainder.
                if (timeTrialActive) timer.cancel();
                soundPlayer.playSound(getApplicationContext(), 2);
                DialogFragment helpDialog = createHelpDialog();
                // Not cancelable, so a back press or a touch outside does not close the dialog.
                helpDialog.setCancelable(false);
            }
        });
    }

    public void swapButtonLabels() {
        boolean calculatorLayout = AppSettings.isCalculatorLayout(getApplicationContext());
        TableLayout tl = findViewById(R.id.tableLayoutButtons);

        // Swaps only when the setting and the shown state disagree, so repeated calls with an
        // unchanged setting do nothing.
        if ((calculatorLayout && !calculatorLayoutShown) || (!calculatorLayout && calculatorLayoutShown)) {
            calculatorLayoutShown = !calculatorLayoutShown;

            Button btnAskTop1 = findViewById(R.id.btnAsk1);
            Button btnAskTop2 = findViewById(R.id.btnAsk2);
            Button btnAskTop3 = findViewById(R.id.btnAsk3);
            Button btnAskBot1 = findViewById(R.id.btnAsk7);
            Button btnAskBot2 = findViewById(R.id.btnAsk8);
            Button btnAskBot3 = findViewById(R.id.btnAsk9);

            // Buttons found by btnAsk1 to btnAsk3 take the btnAsk7 to btnAsk9 labels and ids and
            // the reverse, keeping label and id paired; the next swap finds the exchanged buttons
            // by their new ids and restores both.
            btnAskTop1.setText(R.string.string_btnAsknum7);
            btnAskTop2.setText(R.string.string_btnAsknum8);
            btnAskTop3.setText(R.string.string_btnAsknum9);
            btnAskBot1.setText(R.string.string_btnAsknum1);
            btnAskBot2.setText(R.string.string_btnAsknum2);
            btnAskBot3.setText(R.string.string_btnAsknum3);

            int prevBtn1 = btnAskTop1.getId();
            int prevBtn2 = btnAskTop2.getId();
            int prevBtn3 = btnAskTop3.getId();

            btnAskTop1.setId(R.id.btnAsk7);
            btnAskTop2.setId(R.id.btnAsk8);
            btnAskTop3.setId(R.id.btnAsk9);
            btnAskBot1.setId(prevBtn1);
            btnAskBot2.setId(prevBtn2);
            btnAskBot3.setId(prevBtn3);

            tl.invalidate();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        swapButtonLabels();
        // Leaves the timer stopped while an info dialog is still open.
        if (timeTrialActive && getSupportFragmentManager().findFragmentByTag("InfoDialogFragment") == null) startTimer();
    }

    private void loadHighScore() {
        // Used only by the streak drill; it shows both score rows and the saved record.
        if (askType != 200) return;
        setUserScoreVisible(true);
        setHighScoreVisible(true);
        highScore = AppSettings.getHighScore(getApplicationContext());
        TextView tvHighScoreNum = findViewById(R.id.tvHighScoreNum);
        tvHighScoreNum.setText(String.valueOf(highScore));
    }

    private void startTimeTrial() {
        // Used only by askType 300; the time-trial record shares tvHighScoreNum with the streak
        // record.
        if (askType != 300) return;
        setTimerVisible(true);
        setUserScoreVisible(true);
        setHighScoreVisible(true);
        timeTrialHighScore = AppSettings.getTimeTrialHighScore(getApplicationContext());
        TextView tvHighScoreNum = findViewById(R.id.tvHighScoreNum);
        tvHighScoreNum.setText(String.valueOf(timeTrialHighScore));
        timeTrialActive = true;

        // timeTrialActive is set first so onPause, onResume and the help button handle this timer.
        startTimer();
    }

    private void startTimer() {
        final TextView tvTimer = findViewById(R.id.tvTimer);
        // Counts down from timeLeft rather than a fixed 60 s. A timer cancelled by onPause or by
        // the help button therefore restarts from what remained. Each tick stores the time left.
        timer = new CountDownTimer(timeLeft, 50) {
            public void onTick(long millisUntilFinished) {
                // Shows the seconds and milliseconds fields of the remaining time.
                tvTimer.setText(new SimpleDateFormat("ss:SS").format(new Date(millisUntilFinished)));
                timeLeft = (int) millisUntilFinished;
            }

            public void onFinish() {
                tvTimer.setText(R.string.string_tvTimerTimeTrialDone);
                endTimeTrial();
            }
        }.start();
    }

    private void endTimeTrial() {
        // Clearing both flags keeps onResume from restarting music or the timer after the trial.
        started = false;
        timeTrialActive = false;
        setButtonsEnabled(false);
        // The keypad is disabled for any askType, but the result is shown only for the time trial.
        if (askType != 300) return;
        // As in the streak drill, a score equal to the record counts as a win and is saved.
        if (userScore < timeTrialHighScore) {
            setLoseVisible(true);
            soundPlayer.playSound(getApplicationContext(), 4);
        } else {
            setWinVisible(true);
            AppSettings.saveTimeTrialHighScore(getApplicationContext(), userScore);
            soundPlayer.playSound(getApplicationContext(), 3);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "AskAct");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AskTimeHighScore");
            params.putInt(FirebaseAnalytics.Param.ITEM_ID, userScore);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }
        if(userScore >= 13) showGameButton();
    }

    public void clearAnswerDelayed() {
        // After 100 ms the answer text is emptied and turned black again; the Handler is created
        // on the UI thread, so the reset runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tvAskAnswer = findViewById(R.id.tvAskAnswer);
                tvAskAnswer.setTextColor(Color.BLACK);
                tvAskAnswer.setText("");
            }
        }, 100);
    }

    // ///////////////// Startup sequence /////////////////

    private void showStartScreen() {
        // Unknown drill types show the learn tutorial.
        switch (askType) {
            case 100:
                setLearnTutorialVisible(true);
                break;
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
        setStartVisible(true);
    }

    private void prepareMode() {
        // 20 and 30 both use SQUARED; any unlisted value uses NUMBER, where askType itself is the
        // shown factor.
        switch (askType) {
            case 100:
                mode = "RANDOM";
                setProgressVisible(true);
                break;
            case 200:
                mode = "RANDOM";
                loadHighScore();
                break;
            case 300:
                mode = "RANDOM";
                startTimeTrial();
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
        // Builds the first question once the mode and its score or timer views are set.
        nextQuestion();
    }

    protected void showGameButton() {
        setGameButtonVisible(true);
    }

    // ///////////////// My visibility controls /////////////////

    public DialogFragment createHelpDialog() {
        // The tag "HelpDialogFragment" is what onResume looks up to keep the timer stopped while
        // help is shown.
        FragmentManager fm = getSupportFragmentManager();
        HelpDialogFragment dialogFragment = new HelpDialogFragment();
        dialogFragment.setMusicPlayer(musicPlayer);
        dialogFragment.setSoundPlayer(soundPlayer);
        dialogFragment.show(fm, "HelpDialogFragment");
        return dialogFragment;
    }

    private void setStartVisible(boolean setVisible) {
        // Hidden views use INVISIBLE, so they keep their layout space and the screen does not
        // shift.
        Button btnAskStart = findViewById(R.id.btnAskStart);

        if (setVisible) {
            btnAskStart.setVisibility(View.VISIBLE);
        } else {
            btnAskStart.setVisibility(View.INVISIBLE);
        }
    }

    private void setProgressVisible(boolean setVisible) {
        ProgressBar progressBar = findViewById(R.id.progressBar);

        if (setVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void setLearnTutorialVisible(boolean setVisible) {
        ImageView ivAskTutorialTop = findViewById(R.id.ivAskLearnTutorialTop);
        ImageView ivAskTutorialBottom = findViewById(R.id.ivAskLearnTutorialBottom);
        TextView tvAskTutorialMid = findViewById(R.id.tvAskLearnTutorialMid);

        if (setVisible) {
            ivAskTutorialTop.setVisibility(View.VISIBLE);
        } else {
            ivAskTutorialTop.setVisibility(View.INVISIBLE);
        }

        if (setVisible) {
            ivAskTutorialBottom.setVisibility(View.VISIBLE);
        } else {
            ivAskTutorialBottom.setVisibility(View.INVISIBLE);
        }

        if (setVisible) {
            tvAskTutorialMid.setVisibility(View.VISIBLE);
        } else {
            tvAskTutorialMid.setVisibility(View.INVISIBLE);
        }
    }

    private void setTimeTrialTutorialVisible(boolean setVisible) {
        ImageView ivAskTutorialTop = findViewById(R.id.ivAskTimeTrialTutorialTop);
        ImageView ivAskTutorialBottom = findViewById(R.id.ivAskTimeTrialTutorialBottom);
        TextView tvAskTutorialMid = findViewById(R.id.tvAskTimeTrialTutorialMid);

        if (setVisible) {
            ivAskTutorialTop.setVisibility(View.VISIBLE);
        } else {
            ivAskTutorialTop.setVisibility(View.INVISIBLE);
        }

        if (setVisible) {
            ivAskTutorialBottom.setVisibility(View.VISIBLE);
        } else {
            ivAskTutorialBottom.setVisibility(View.INVISIBLE);
        }

        if (setVisible) {
            tvAskTutorialMid.setVisibility(View.VISIBLE);
        } else {
            tvAskTutorialMid.setVisibility(View.INVISIBLE);
        }
    }

    private void setHighScoreTutorialVisible(boolean setVisible) {
        ImageView ivAskTutorialTop = findViewById(R.id.ivAskHighScoreTutorialTop);
        ImageView ivAskTutorialBottom = findViewById(R.id.ivAskHighScoreTutorialBottom);
        TextView tvAskTutorialMid = findViewById(R.id.tvAskHighScoreTutorialMid);

        if (setVisible) {
            ivAskTutorialTop.setVisibility(View.VISIBLE);
        } else {
            ivAskTutorialTop.setVisibility(View.INVISIBLE);
        }

        if (setVisible) {
            ivAskTutorialBottom.setVisibility(View.VISIBLE);
        } else {
            ivAskTutorialBottom.setVisibility(View.INVISIBLE);
        }

        if (setVisible) {
            tvAskTutorialMid.setVisibility(View.VISIBLE);
        } else {
            tvAskTutorialMid.setVisibility(View.INVISIBLE);
        }
    }

    private void setGameButtonVisible(boolean setVisible) {
        // Shown after 13 correct answers in the progress drills or a streak or time-trial score of
        // 13 or more.
        Button btnAskGame = findViewById(R.id.btnAskGame);

        if (setVisible) {
            btnAskGame.setVisibility(View.VISIBLE);
        } else {
            btnAskGame.setVisibility(View.INVISIBLE);
        }
    }

    private void setHighScoreVisible(boolean setVisible) {
        TextView tvHighScore = findViewById(R.id.tvHighScore);
        TextView tvHighScoreNum = findViewById(R.id.tvHighScoreNum);

        if (setVisible) {
            tvHighScore.setVisibility(View.VISIBLE);
            tvHighScoreNum.setVisibility(View.VISIBLE);
        } else {
            tvHighScore.setVisibility(View.INVISIBLE);
            tvHighScoreNum.setVisibility(View.INVISIBLE);
        }
    }

    private void setUserScoreVisible(boolean setVisible) {
        TextView tvUserScore = findViewById(R.id.tvUserScore);
        TextView tvUserScoreNum = findViewById(R.id.tvUserScoreNum);

        if (setVisible) {
            tvUserScore.setVisibility(View.VISIBLE);
            tvUserScoreNum.setVisibility(View.VISIBLE);
        } else {
            tvUserScore.setVisibility(View.INVISIBLE);
            tvUserScoreNum.setVisibility(View.INVISIBLE);
        }
    }

    private void setTimerVisible(boolean setVisible) {
        TextView tvTimer = findViewById(R.id.tvTimer);

        if (setVisible) {
            tvTimer.setVisibility(View.VISIBLE);
        } else {
            tvTimer.setVisibility(View.INVISIBLE);
        }
    }

    private void setWinVisible(boolean setVisible) {
        // The win and lose labels are shared by the streak and time-trial results and are hidden
        // again on leaving.
        TextView tvHighScoreWin = findViewById(R.id.tvHighScoreWin);

        if (setVisible) {
            tvHighScoreWin.setVisibility(View.VISIBLE);
        } else {
            tvHighScoreWin.setVisibility(View.INVISIBLE);
        }
    }

    private void setLoseVisible(boolean setVisible) {
        TextView tvHighScoreLose = findViewById(R.id.tvHighScoreLose);

        if (setVisible) {
            tvHighScoreLose.setVisibility(View.VISIBLE);
        } else {
            tvHighScoreLose.setVisibility(View.INVISIBLE);
        }
    }

}
