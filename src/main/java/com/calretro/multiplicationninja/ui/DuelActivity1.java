/*
 * Runs a timed two-player multiplication duel on one screen, with red's keypad and answer field at
 * the bottom and blue's mirrored "Up" copies at the top. Each question shows a top factor and a
 * product, and the first side to type the missing factor scores; then both sides get a new
 * question. A key press flows through numberPressed*, enter*Digit and check*Digit or check*Answer,
 * which share the partial-input arrays, answer, answerLength and answerDigits. startDuel picks the
 * mode from the pressed button and starts a CountDownTimer that counts down from timeRemaining. In
 * computer modes a chain of Handler posts types digits for the other side. onPause stops the timer
 * and the computer, onResume restarts them from timeRemaining, and onTimeUp shows the winner
 * banner.
 */
package com.calretro.multiplicationninja.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ads.AppSettings;
import app.ads.MusicPlayer;
import app.ads.SoundPlayer;
import app.ads.TextScaler;

import com.calretro.multiplicationninja.R;
import com.calretro.multiplicationninja.ui.DuelActivity.Difficulty;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Besides the duel itself, the activity hears dialog dismissals through onDismiss, where it
 * re-checks the keypad layout.
 */
public class DuelActivity1 extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener, HelpDialogFragment.HelpDialogListener, DialogInterface.OnDismissListener {
    /**
     * True from startDuel or a resume until time runs out, the activity pauses, or the player goes
     * back or quits; it decides whether the timer may be cancelled and whether the computer's move
     * chain keeps going.
     */
    boolean duelRunning = false;
    /**
     * Time left in the duel in ms, 30000 before it starts. Each timer tick stores it, and the
     * finish leaves 0.
     */
    int timeRemaining = 30000;
    /**
     * Both are -1 until the first question. bottomNumber holds the product that is shown, not the
     * factor the players must type.
     */
    int topNumber = -1, bottomNumber = -1;
    /**
     * Digits red has typed so far for the current answer, where -1 marks an empty slot; a third
     * digit is never stored because it completes the answer.
     */
    int[] redInput = new int[]{-1, -1};
    int[] blueInput = new int[]{-1, -1};
    /**
     * answer is the factor the players must type, 0 to 11 as generateQuestion draws it, and
     * answerLength is its digit count. Scores only go up within this activity instance.
     */
    int answer = 0, answerLength = 0, blueScore = 0, redScore = 0;
    MusicPlayer musicPlayer;
    boolean calculatorLayoutShown=true;
    SoundPlayer soundPlayer;
    CountDownTimer countDownTimer;
    /**
     * Posts the computer's moves, so that onPause can remove the pending one.
     */
    Handler computerHandler = new Handler();
    /**
     * Digits of answer, left-aligned, which the computer reads when it guesses correctly.
     */
    int[] answerDigits = new int[]{-1, -1, -1};
    /**
     * True when the human started from the blue (Up) side, so the computer types for red; false
     * puts the computer on blue.
     */
    boolean isUpPlayer = false;
    /**
     * VS means two humans and no computer moves.
     */
    Difficulty difficulty = Difficulty.VS;

    /**
     * A correct answer resets both players' partial entries, because the question they were typing
     * for is replaced. A wrong one clears only blue's field; enterBlueDigit has already reset
     * blueInput before a full answer arrives here.
     */
    private void checkBlueAnswer(int n) {
        TextView tv = findViewById(R.id.tvDuelAnswerUp);

        if (answer == n) {
            tv.setTextColor(Color.GREEN);
            clearRedAnswer();
            clearBlueAnswer();
            redInput[0] = -1;
            redInput[1] = -1;
            blueInput[0] = -1;
            blueInput[1] = -1;
            generateQuestion();
            blueScore++;
            updateScore("BLUE");
            soundPlayer.playSound(getApplicationContext(), 1);
        } else {
            tv.setTextColor(Color.RED);
            clearBlueAnswer();
        }
    }

    private void checkRedAnswer(int n) {
        TextView tv = findViewById(R.id.tvDuelAnswer);
        if (answer == n) {
            tv.setTextColor(Color.GREEN);
            clearRedAnswer();
            clearBlueAnswer();
            redInput[0] = -1;
            redInput[1] = -1;
            blueInput[0] = -1;
            blueInput[1] = -1;
            generateQuestion();
            redScore++;
            updateScore("RED");
            soundPlayer.playSound(getApplicationContext(), 1);
        } else {
            tv.setTextColor(Color.RED);
            clearRedAnswer();
        }
    }

    /**
     * Checks one typed digit against answer before the whole number is in. place 2 compares the
     * tens digit and any other place compares the hundreds digit. A match changes nothing, so the
     * digit stays on screen and in blueInput.
     */
    private void checkBlueDigit(int n, int place) {
        TextView tv = findViewById(R.id.tvDuelAnswerUp);

        if (place == 2) {
            // answer / 10 is already integer division, and the comparison is int against double.
            // For answer 11 the tens value is 1.0, so typing 1 passes and typing 2 clears the
            // entry.
            if (n != Math.floor(answer / 10) % 10.0) {
                tv.setTextColor(Color.RED);
                clearBlueAnswer();
                blueInput[0] = -1;
                blueInput[1] = -1;
            }
        } else {
            if (n != Math.floor(answer / 100)) {
                tv.setTextColor(Color.RED);
                clearBlueAnswer();
                blueInput[0] = -1;
                blueInput[1] = -1;
            }
        }
    }

    /**
     * Same digit check as checkBlueDigit, but applied to red's field and red's partial input.
     */
    private void checkRedDigit(int n, int place) {
        TextView tv = findViewById(R.id.tvDuelAnswer);

        if (place == 2) {
            if (n != Math.floor(answer / 10) % 10.0) {
                tv.setTextColor(Color.RED);
                clearRedAnswer();
                redInput[0] = -1;
                redInput[1] = -1;
            }
        } else {
            if (n != Math.floor(answer / 100)) {
                tv.setTextColor(Color.RED);
                clearRedAnswer();
                redInput[0] = -1;
                redInput[1] = -1;
            }
        }
    }

    /**
     * The field is blanked after 100 ms so the green or red colour set just before stays visible
     * briefly. It is then reset to black for the next entry.
     */
    public void clearBlueAnswer() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tv = findViewById(R.id.tvDuelAnswerUp);
                tv.setTextColor(Color.BLACK);
                tv.setText("");
            }
        }, 100);
    }

    /**
     * The digit comes from the button's resource entry name, not its text. Because
     * swapButtonLabels swaps IDs along with labels, each button still yields the digit it shows.
     * An unmatched name falls to default and enters 0.
     */
    public void numberPressedBLUEUP(View view) {
        String resourceName = getResources().getResourceEntryName(view.getId());
        int n = 0;

        switch (resourceName) {
            case "btnDuelUp0":
                n = 0;
                break;
            case "btnDuelUp1":
                n = 1;
                break;
            case "btnDuelUp2":
                n = 2;
                break;
            case "btnDuelUp3":
                n = 3;
                break;
            case "btnDuelUp4":
                n = 4;
                break;
            case "btnDuelUp5":
                n = 5;
                break;
            case "btnDuelUp6":
                n = 6;
                break;
            case "btnDuelUp7":
                n = 7;
                break;
            case "btnDuelUp8":
                n = 8;
                break;
            case "btnDuelUp9":
                n = 9;
                break;
            default:
                break;
        }
        soundPlayer.playSound(getApplicationContext(),0);

        enterBlueDigit(n);
    }


    /**
     * Red's counterpart of numberPressedBLUEUP, matching the btnDuel0 to btnDuel9 names.
     */
    public void numberPressedREDDOWN(View view) {
        String resourceName = getResources().getResourceEntryName(view.getId());
        int n = 0;

        switch (resourceName) {
            case "btnDuel0":
                n = 0;
                break;
            case "btnDuel1":
                n = 1;
                break;
            case "btnDuel2":
                n = 2;
                break;
            case "btnDuel3":
                n = 3;
                break;
            case "btnDuel4":
                n = 4;
                break;
            case "btnDuel5":
                n = 5;
                break;
            case "btnDuel6":
                n = 6;
                break;
            case "btnDuel7":
                n = 7;
                break;
            case "btnDuel8":
                n = 8;
                break;
            case "btnDuel9":
                n = 9;
                break;
            default:
                break;
        }
        soundPlayer.playSound(getApplicationContext(),0);

        enterRedDigit(n);
    }

    /**
     * Red's counterpart of clearBlueAnswer, with the same 100 ms delay so the result colour shows
     * first.
     */
    public void clearRedAnswer() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tv = findViewById(R.id.tvDuelAnswer);
                tv.setTextColor(Color.BLACK);
                tv.setText("");
            }
        }, 100);
    }

    /**
     * The timer is cancelled only while a duel runs, because countDownTimer stays null until the
     * first startTimer. Finishing leads to onPause, which removes any pending computer move.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (duelRunning) {
            countDownTimer.cancel();
        }
        duelRunning = false;
        setKeypadEnabled(true);
        setBlueWinVisible(false);
        setRedWinVisible(false);
        setTieWinVisible(false);
        musicPlayer.stop();
        soundPlayer.release();
        finish();
    }

    /**
     * Enables or disables both keypads together. Enabling a TableLayout does not pass down to its
     * children, so each of the twenty buttons is set one by one.
     */
    private void setKeypadEnabled(boolean enabled) {
        TableLayout tableLayoutDuelButtons = findViewById(R.id.tableLayoutDuelButtons);
        TableLayout tableLayoutDuelButtonsUp = findViewById(R.id.tableLayoutDuelButtonsUp);
        Button btnDuel0 = findViewById(R.id.btnDuel0);
        Button btnDuel1 = findViewById(R.id.btnDuel1);
        Button btnDuel2 = findViewById(R.id.btnDuel2);
        Button btnDuel3 = findViewById(R.id.btnDuel3);
        Button btnDuel4 = findViewById(R.id.btnDuel4);
        Button btnDuel5 = findViewById(R.id.btnDuel5);
        Button btnDuel6 = findViewById(R.id.btnDuel6);
        Button btnDuel7 = findViewById(R.id.btnDuel7);
        Button btnDuel8 = findViewById(R.id.btnDuel8);
        Button btnDuel9 = findViewById(R.id.btnDuel9);
        Button btnDuelUp0 = findViewById(R.id.btnDuelUp0);
        Button btnDuelUp1 = findViewById(R.id.btnDuelUp1);
        Button btnDuelUp2 = findViewById(R.id.btnDuelUp2);
        Button btnDuelUp3 = findViewById(R.id.btnDuelUp3);
        Button btnDuelUp4 = findViewById(R.id.btnDuelUp4);
        Button btnDuelUp5 = findViewById(R.id.btnDuelUp5);
        Button btnDuelUp6 = findViewById(R.id.btnDuelUp6);
        Button btnDuelUp7 = findViewById(R.id.btnDuelUp7);
        Button btnDuelUp8 = findViewById(R.id.btnDuelUp8);
        Button btnDuelUp9 = findViewById(R.id.btnDuelUp9);

        if (enabled) {
            tableLayoutDuelButtons.setEnabled(true);
            tableLayoutDuelButtonsUp.setEnabled(true);
            btnDuel0.setEnabled(true);
            btnDuel1.setEnabled(true);
            btnDuel2.setEnabled(true);
            btnDuel3.setEnabled(true);
            btnDuel4.setEnabled(true);
            btnDuel5.setEnabled(true);
            btnDuel6.setEnabled(true);
            btnDuel7.setEnabled(true);
            btnDuel8.setEnabled(true);
            btnDuel9.setEnabled(true);
            btnDuelUp0.setEnabled(true);
            btnDuelUp1.setEnabled(true);
            btnDuelUp2.setEnabled(true);
            btnDuelUp3.setEnabled(true);
            btnDuelUp4.setEnabled(true);
            btnDuelUp5.setEnabled(true);
            btnDuelUp6.setEnabled(true);
            btnDuelUp7.setEnabled(true);
            btnDuelUp8.setEnabled(true);
            btnDuelUp9.setEnabled(true);
        } else {
            tableLayoutDuelButtons.setEnabled(false);
            tableLayoutDuelButtonsUp.setEnabled(false);
            btnDuel0.setEnabled(false);
            btnDuel1.setEnabled(false);
            btnDuel2.setEnabled(false);
            btnDuel3.setEnabled(false);
            btnDuel4.setEnabled(false);
            btnDuel5.setEnabled(false);
            btnDuel6.setEnabled(false);
            btnDuel7.setEnabled(false);
            btnDuel8.setEnabled(false);
            btnDuel9.setEnabled(false);
            btnDuelUp0.setEnabled(false);
            btnDuelUp1.setEnabled(false);
            btnDuelUp2.setEnabled(false);
            btnDuelUp3.setEnabled(false);
            btnDuelUp4.setEnabled(false);
            btnDuelUp5.setEnabled(false);
            btnDuelUp6.setEnabled(false);
            btnDuelUp7.setEnabled(false);
            btnDuelUp8.setEnabled(false);
            btnDuelUp9.setEnabled(false);
        }
    }

    /**
     * Reached from the timer's onFinish. The keypads stay disabled so no more points can be
     * scored. Equal scores, including 0 to 0, show the tie banner.
     */
    private void onTimeUp() {
        TextView tv = findViewById(R.id.tvDuelTimer);
        tv.setText(R.string.string_tvTimerTimeTrialDone);
        duelRunning = false;
        setKeypadEnabled(false);
        if (redScore > blueScore) {
            setRedWinVisible(true);
        } else if (blueScore > redScore) {
            setBlueWinVisible(true);
        } else {
            setTieWinVisible(true);
        }
        musicPlayer.stop();
        soundPlayer.playSound(getApplicationContext(),3);

    }

    // Picks a new top number and answer, each different from the previous one, and shows their product.
    private void generateQuestion() {
        int lastRandomBottom = answer;
        int lastRandomTop = topNumber;

        // Truncating Math.random() * 12 gives 0 to 11. The loop rejects 0 and the previous top
        // value, so topNumber ends up 1 to 11.
        topNumber = (int) (Math.random() * 12);
        while (lastRandomTop == topNumber || topNumber == 0) {
            topNumber = (int) (Math.random() * 12);
        }
        // answer may be 0, which makes the product 0.
        answer = (int) (Math.random() * 12);
        while (lastRandomBottom == answer) {
            answer = (int) (Math.random() * 12);
        }
        // lastRandomBottom is reused to hold the previous product, and answer is redrawn until the
        // product changes. For example, a previous 6 x 4 = 24 followed by top 8 and answer 3 gives
        // 24 again and forces a redraw.
        lastRandomBottom = bottomNumber;
        bottomNumber = topNumber * answer;
        while (lastRandomBottom == bottomNumber) {
            answer = (int) (Math.random() * 12);
            bottomNumber = topNumber * answer;
        }
        // log10(0) is negative infinity, so 0 is counted as one digit here. Otherwise 7 gives
        // floor(0.85) + 1 = 1 digit and 10 gives 2.
        if (answer == 0) {
            answerLength = 1;
        } else {
            answerLength = (int) Math.floor(Math.log10(answer)) + 1;
        }

        int remaining = answer;

        // Fills answerDigits from the right end of the used length. 11 gives [1, 1, ...] and 7
        // gives [7, ...], while slots past answerLength keep values from an earlier question.
        for (int i = answerLength; i != 0; --i) {
            answerDigits[i - 1] = remaining % 10;
            remaining /= 10;
        }

        showQuestion();
    }

    /**
     * Shows empty question fields and the multiplication sign on both halves before any question
     * exists; onCreate calls it once.
     */
    private void resetNumberLabels() {
        TextView tvDuelTopNumber = findViewById(R.id.tvDuelTopNumber);
        TextView tvDuelTopNumberUp = findViewById(R.id.tvDuelTopNumberUp);
        TextView tvDuelBottomNumber = findViewById(R.id.tvDuelBottomNumber);
        TextView tvDuelBottomNumberUp = findViewById(R.id.tvDuelBottomNumberUp);
        TextView tvDuelX = findViewById(R.id.tvDuelX);
        TextView tvDuelXUp = findViewById(R.id.tvDuelXUp);

        tvDuelTopNumber.setText("     ");
        tvDuelTopNumberUp.setText("     ");
        tvDuelBottomNumber.setText("     ");
        tvDuelBottomNumberUp.setText("     ");
        tvDuelX.setText(" x");
        tvDuelXUp.setText(" x");
    }

    // The computer enters one digit after a random delay; harder levels are faster and guess right more often.
    private void scheduleComputerMove() {
        // With difficulty ordinal k, the delay is uniform below (4 - k) * 2000 ms and a correct
        // guess has chance 0.5 + k / 10. For example, k = 1 waits up to 6000 ms with 0.6 accuracy,
        // and k = 3 waits up to 2000 ms with 0.8 accuracy.
        final int randomDelay = (int) (Math.random() * (4 - difficulty.ordinal()) * 2000);
        // accurate is fixed when the move is scheduled, but the digit is read when the delay
        // ends. It therefore follows a question that changed in between.
        final boolean accurate = Math.random() < (0.5 + (float) difficulty.ordinal() / 10);

        computerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The computer types for the side the human did not start from: blue when
                // isUpPlayer is false, red otherwise.
                if (!isUpPlayer) {
                    // The next slot to type is 0 when nothing is entered, 1 after one digit and 2
                    // after two. A one-digit answer never fills blueInput, so it always uses slot
                    // 0.
                    int digitIndex = 2;
                    if (blueInput[0] == -1) {
                        digitIndex = 0;
                    } else if (blueInput[1] == -1) {
                        digitIndex = 1;
                    }

                    // A wrong guess is drawn from 0 to 8 and can still equal the right digit.
                    int randomDigit = accurate ? answerDigits[digitIndex] : (int) Math.floor(Math.random() * 9);
                    // The chain reschedules itself only while the duel runs, so time-up lets it
                    // lapse at its next firing. Pausing removes the pending move.
                    if (duelRunning) {
                        enterBlueDigit(randomDigit);
                        scheduleComputerMove();
                    }
                } else {
                    int digitIndex = 2;
                    if (redInput[0] == -1) {
                        digitIndex = 0;
                    } else if (redInput[1] == -1) {
                        digitIndex = 1;
                    }

                    int randomDigit = accurate ? answerDigits[digitIndex] : (int) Math.floor(Math.random() * 9);
                    if (duelRunning) {
                        enterRedDigit(randomDigit);
                        scheduleComputerMove();

                    }
                }
            }
        }, randomDelay);
    }

    /**
     * Gives the human a one-second start before the computer's first move is scheduled. It is
     * posted on computerHandler, so a pause before it fires cancels it too.
     */
    private void startComputerMoves() {
        computerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleComputerMove();
            }
        }, 1000);
    }

    /**
     * Builds a new timer on each call, starting from timeRemaining, so a resumed duel continues
     * from where it paused. It ticks every 50 ms.
     */
    private void startTimer() {
        setTimerVisible(true);

        final TextView timerView = findViewById(R.id.tvDuelTimer);

        countDownTimer = new CountDownTimer(timeRemaining, 50) {

            public void onTick(long millisUntilFinished) {
                // ss:SS formats the remaining milliseconds as the seconds and milliseconds of a
                // Date. For example, 12345 ms shows 12:345 and 30000 shows 30:00.
                SimpleDateFormat format = new SimpleDateFormat("ss:SS");
                timerView.setText(format.format(new Date(millisUntilFinished)));
                // timeRemaining keeps the time left, and onResume restarts a paused duel from it.
                timeRemaining = (int) millisUntilFinished;
            }

            public void onFinish() {
                timeRemaining = 0;
                onTimeUp();
            }
        }.start();
    }

    /**
     * Turns one digit into display and state updates for blue. For answer 11, the first 1 is
     * stored in blueInput[0] and checked as the tens digit, and the second 1 forms 11, which
     * checkBlueAnswer scores.
     */
    private void enterBlueDigit(int n) {
        TextView tv = findViewById(R.id.tvDuelAnswerUp);

        // A one-digit answer is judged at once and keeps no partial state.
        if (answerLength == 1) {
            tv.setText(String.valueOf(n));
            checkBlueAnswer(n);
        } else if (answerLength == 2) {
            if (blueInput[0] == -1) {
                tv.setText(String.valueOf(n));
                blueInput[0] = n;
                checkBlueDigit(n, 2);
            } else {
                // blueInput[0] is emptied before the check, so blue starts fresh whether the
                // answer is right or wrong.
                int userAnswer = blueInput[0] * 10 + n;
                tv.setText(String.valueOf(blueInput[0] * 10 + n));
                blueInput[0] = -1;
                checkBlueAnswer(userAnswer);
            }
        } else {
            if (blueInput[0] == -1) {
                tv.setText(String.valueOf(n));
                blueInput[0] = n;
                checkBlueDigit(n, 3);
            } else if (blueInput[1] == -1) {
                tv.setText(String.valueOf(blueInput[0] * 10 + n));
                blueInput[1] = n;
                checkBlueDigit(n, 2);
            } else {
                // The third digit completes the number from both stored digits, and both slots are
                // emptied before the check.
                int userAnswer = blueInput[0] * 100 + blueInput[1] * 10 + n;
                tv.setText(String.valueOf(userAnswer));
                blueInput[0] = -1;
                blueInput[1] = -1;
                checkBlueAnswer(userAnswer);
            }
        }
    }

    /**
     * Mirrors enterBlueDigit using red's field, redInput and the red check methods.
     */
    private void enterRedDigit(int n) {
        TextView tv = findViewById(R.id.tvDuelAnswer);

        if (answerLength == 1) {
            tv.setText(String.valueOf(n));
            checkRedAnswer(n);
        } else if (answerLength == 2) {
            if (redInput[0] == -1) {
                tv.setText(String.valueOf(n));
                redInput[0] = n;
                checkRedDigit(n, 2);
            } else {
                int userAnswer = redInput[0] * 10 + n;
                tv.setText(String.valueOf(redInput[0] * 10 + n));
                redInput[0] = -1;
                checkRedAnswer(userAnswer);
            }
        } else {
            if (redInput[0] == -1) {
                tv.setText(String.valueOf(n));
                redInput[0] = n;
                checkRedDigit(n, 3);
            } else if (redInput[1] == -1) {
                tv.setText(String.valueOf(redInput[0] * 10 + n));
                redInput[1] = n;
                checkRedDigit(n, 2);
            } else {
                int userAnswer = redInput[0] * 100 + redInput[1] * 10 + n;
                tv.setText(String.valueOf(userAnswer));
                redInput[0] = -1;
                redInput[1] = -1;
                checkRedAnswer(userAnswer);
            }
        }
    }

    /**
     * No question, timer or computer exists yet. countDownTimer stays null, so the first onResume
     * starts nothing until startDuel runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duel1);
        musicPlayer = new MusicPlayer(this);
        soundPlayer = new SoundPlayer(this, 2);
        TextScaler.applyTextSizes(this, 2);
        resetNumberLabels();
    }

    /**
     * Both halves show the same question so each player can read it from their own side. The top
     * number is prefixed with the string_tvMultiTopSpace resource.
     */
    private void showQuestion() {
        TextView tvDuelTopNumber = findViewById(R.id.tvDuelTopNumber);
        TextView tvDuelTopNumberUp = findViewById(R.id.tvDuelTopNumberUp);
        TextView tvDuelBottomNumber = findViewById(R.id.tvDuelBottomNumber);
        TextView tvDuelBottomNumberUp = findViewById(R.id.tvDuelBottomNumberUp);
        String str1 = getString(R.string.string_tvMultiTopSpace) + String.valueOf(topNumber);
        String str2 = String.valueOf(bottomNumber);

        tvDuelTopNumber.setText(str1);
        tvDuelTopNumberUp.setText(str1);
        tvDuelBottomNumber.setText(str2);
        tvDuelBottomNumberUp.setText(str2);
    }

    /**
     * Only "RED" and "BLUE" refresh a score label; any other value is ignored.
     */
    private void updateScore(String color) {
        switch (color) {
            case "RED":
                TextView tvREDScoreNum = findViewById(R.id.tvREDScoreNum);
                tvREDScoreNum.setText(String.valueOf(redScore));
                break;
            case "BLUE":
                TextView tvBLUEScoreNum = findViewById(R.id.tvBLUEScoreNum);
                tvBLUEScoreNum.setText(String.valueOf(blueScore));
                break;
            default:
                break;
        }
    }

    /**
     * Both help buttons change together; INVISIBLE keeps their space in the layout.
     */
    private void setHelpButtonsVisible(boolean help) {
        Button btnDuelHelp = findViewById(R.id.btnDuelHelp);
        Button btnDuelHelpUp = findViewById(R.id.btnDuelHelpUp);

        if (help) {
            btnDuelHelp.setVisibility(View.VISIBLE);
            btnDuelHelpUp.setVisibility(View.VISIBLE);
        } else {
            btnDuelHelp.setVisibility(View.INVISIBLE);
            btnDuelHelpUp.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Hides or shows the play buttons and level tables on both halves. INVISIBLE rather than GONE
     * keeps their space, so the rest of the layout does not move.
     */
    private void setMenuVisible(boolean menu) {
        Button btnDuelPlay = findViewById(R.id.btnDuelPlay);
        Button btnDuelPlayUp = findViewById(R.id.btnDuelPlayUp);
        TableLayout levelTableLayout = findViewById(R.id.duelAct_levelTableLayout);
        TableLayout levelTableLayoutUp = findViewById(R.id.duelAct_levelTableLayoutUp);

        if (menu) {
            btnDuelPlay.setVisibility(View.VISIBLE);
            btnDuelPlayUp.setVisibility(View.VISIBLE);
            levelTableLayout.setVisibility(View.VISIBLE);
            levelTableLayoutUp.setVisibility(View.VISIBLE);
        } else {
            btnDuelPlay.setVisibility(View.INVISIBLE);
            btnDuelPlayUp.setVisibility(View.INVISIBLE);
            levelTableLayout.setVisibility(View.INVISIBLE);
            levelTableLayoutUp.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Each result banner exists once per half, and its two copies are switched together.
     */
    private void setBlueWinVisible(boolean won) {
        TextView tvDuelBLUEWin = findViewById(R.id.tvDuelBLUEWin);
        TextView tvDuelBLUEWinUp = findViewById(R.id.tvDuelBLUEWinUp);

        if (won) {
            tvDuelBLUEWin.setVisibility(View.VISIBLE);
            tvDuelBLUEWinUp.setVisibility(View.VISIBLE);
        } else {
            tvDuelBLUEWin.setVisibility(View.INVISIBLE);
            tvDuelBLUEWinUp.setVisibility(View.INVISIBLE);
        }
    }

    private void setRedWinVisible(boolean won) {
        TextView tvDuelREDWin = findViewById(R.id.tvDuelREDWin);
        TextView tvDuelREDWinUp = findViewById(R.id.tvDuelREDWinUp);

        if (won) {
            tvDuelREDWin.setVisibility(View.VISIBLE);
            tvDuelREDWinUp.setVisibility(View.VISIBLE);
        } else {
            tvDuelREDWin.setVisibility(View.INVISIBLE);
            tvDuelREDWinUp.setVisibility(View.INVISIBLE);
        }
    }

    private void setTieWinVisible(boolean won) {
        TextView tvDuelTIEWin = findViewById(R.id.tvDuelTIEWin);
        TextView tvDuelTIEWinUp = findViewById(R.id.tvDuelTIEWinUp);

        if (won) {
            tvDuelTIEWin.setVisibility(View.VISIBLE);
            tvDuelTIEWinUp.setVisibility(View.VISIBLE);
        } else {
            tvDuelTIEWin.setVisibility(View.INVISIBLE);
            tvDuelTIEWinUp.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The timer label appears when startTimer runs.
     */
    private void setTimerVisible(boolean timer) {
        TextView tvDuelTimer = findViewById(R.id.tvDuelTimer);

        if (timer) {
            tvDuelTimer.setVisibility(View.VISIBLE);
        } else {
            tvDuelTimer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * startDuel hides all six tutorial texts, one of each kind per half.
     */
    private void setTutorialVisible(boolean tutorial) {
        TextView tvDuelTutorial = findViewById(R.id.tvDuelTutorial);
        TextView tvDuelTutorialUp = findViewById(R.id.tvDuelTutorialUp);
        TextView tvDuelTutorialVs = findViewById(R.id.tvDuelTutorialVs);
        TextView tvDuelTutorialVsUp = findViewById(R.id.tvDuelTutorialVsUp);
        TextView tvDuelTutorialSolo = findViewById(R.id.tvDuelTutorialSolo);
        TextView tvDuelTutorialSoloUp = findViewById(R.id.tvDuelTutorialSoloUp);

        if (tutorial) {
            tvDuelTutorial.setVisibility(View.VISIBLE);
            tvDuelTutorialUp.setVisibility(View.VISIBLE);
            tvDuelTutorialVs.setVisibility(View.VISIBLE);
            tvDuelTutorialVsUp.setVisibility(View.VISIBLE);
            tvDuelTutorialSolo.setVisibility(View.VISIBLE);
            tvDuelTutorialSoloUp.setVisibility(View.VISIBLE);
        } else {
            tvDuelTutorial.setVisibility(View.INVISIBLE);
            tvDuelTutorialUp.setVisibility(View.INVISIBLE);
            tvDuelTutorialVs.setVisibility(View.INVISIBLE);
            tvDuelTutorialVsUp.setVisibility(View.INVISIBLE);
            tvDuelTutorialSolo.setVisibility(View.INVISIBLE);
            tvDuelTutorialSoloUp.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onPause() {
        musicPlayer.stop();
        // countDownTimer exists only after startTimer, so it is cancelled only while a duel runs.
        // Removing the computer's pending move ends its move chain; timeRemaining is kept for
        // resuming.
        if (duelRunning) {
            countDownTimer.cancel();
        }
        duelRunning = false;
        computerHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-applies the keypad layout setting, which may have changed while the activity was not
        // in front.
        swapButtonLabels();
        // No timer means no duel has started and 0 means time ran out. Anything else is a paused
        // duel, which restarts the music, computer and timer.
        if (countDownTimer != null && timeRemaining > 0) {
            duelRunning = true;
            musicPlayer.play(this, 2, true);
            if (difficulty != Difficulty.VS) {
                // A resumed computer moves without the one-second head start that
                // startComputerMoves gives.
                scheduleComputerMove();
            }
            startTimer();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The back and quit handlers release the sound player too; a second release is harmless.
        soundPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        swapButtonLabels();
    }

    // Swaps the 1-2-3 and 7-8-9 rows of both keypads when the keypad setting no longer matches the layout.
    public void swapButtonLabels() {
        boolean calculatorLayout = AppSettings.isCalculatorLayout(getApplicationContext());

        TableLayout tableLayoutDuelButtons = findViewById(R.id.tableLayoutDuelButtons);
        TableLayout tableLayoutDuelButtonsUp = findViewById(R.id.tableLayoutDuelButtonsUp);
        // calculatorLayoutShown records how the layout is currently arranged and starts as true, so
        // the inflated layout counts as the calculator layout. If the setting is false on the first
        // resume, the rows are swapped.
        if ((calculatorLayout && !calculatorLayoutShown || (!calculatorLayout && calculatorLayoutShown))) {
            calculatorLayoutShown=!calculatorLayoutShown;

            int rowID1, rowID2, rowID3;
            Button btnDuel1 = findViewById(R.id.btnDuel1);
            Button btnDuel2 = findViewById(R.id.btnDuel2);
            Button btnDuel3 = findViewById(R.id.btnDuel3);

            Button btnDuel7 = findViewById(R.id.btnDuel7);
            Button btnDuel8 = findViewById(R.id.btnDuel8);
            Button btnDuel9 = findViewById(R.id.btnDuel9);



            Button btnDuelUp1 = findViewById(R.id.btnDuelUp1);
            Button btnDuelUp2 = findViewById(R.id.btnDuelUp2);
            Button btnDuelUp3 = findViewById(R.id.btnDuelUp3);

            Button btnDuelUp7 = findViewById(R.id.btnDuelUp7);
            Button btnDuelUp8 = findViewById(R.id.btnDuelUp8);
            Button btnDuelUp9 = findViewById(R.id.btnDuelUp9);


            // Each of the two rows takes the other row's labels and IDs. Because findViewById
            // follows the current IDs, running this block again moves everything back.
            btnDuel1.setText(R.string.string_btnAsknum7);

            btnDuel2.setText(R.string.string_btnAsknum8);
            btnDuel3.setText(R.string.string_btnAsknum9);
            btnDuel7.setText(R.string.string_btnAsknum1);
            btnDuel8.setText(R.string.string_btnAsknum2);
            btnDuel9.setText(R.string.string_btnAsknum3);


            btnDuelUp1.setText(R.string.string_btnAsknum7);

            btnDuelUp2.setText(R.string.string_btnAsknum8);
            btnDuelUp3.setText(R.string.string_btnAsknum9);
            btnDuelUp7.setText(R.string.string_btnAsknum1);
            btnDuelUp8.setText(R.string.string_btnAsknum2);
            btnDuelUp9.setText(R.string.string_btnAsknum3);


            // IDs are exchanged as well as labels. numberPressed* reads the resource entry name,
            // so it then gets the digit the button now shows.
            rowID1 = btnDuel1.getId();
            rowID2 = btnDuel2.getId();
            rowID3 = btnDuel3.getId();

            btnDuel1.setId(R.id.btnDuel7);
            btnDuel2.setId(R.id.btnDuel8);
            btnDuel3.setId(R.id.btnDuel9);


            btnDuel7.setId(rowID1);
            btnDuel8.setId(rowID2);
            btnDuel9.setId(rowID3);



            rowID1 = btnDuelUp1.getId();
            rowID2 = btnDuelUp2.getId();
            rowID3 = btnDuelUp3.getId();

            btnDuelUp1.setId(R.id.btnDuelUp7);
            btnDuelUp2.setId(R.id.btnDuelUp8);
            btnDuelUp3.setId(R.id.btnDuelUp9);

            btnDuelUp7.setId(rowID1);
            btnDuelUp8.setId(rowID2);
            btnDuelUp9.setId(rowID3);

            // Asks both tables to redraw with the new labels.
            tableLayoutDuelButtons.invalidate();
            tableLayoutDuelButtonsUp.invalidate();


        }
    }


    /**
     * Hands the activity's own music and sound players to the dialog, and returns the shown dialog
     * so the caller can still adjust it.
     */
    public DialogFragment createHelpDialog() {
        FragmentManager fm = getSupportFragmentManager();
        HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
        helpDialogFragment.setMusicPlayer(musicPlayer);
        helpDialogFragment.setSoundPlayer(soundPlayer);

        helpDialogFragment.show(fm, "HelpDialogFragment");

        return helpDialogFragment;
    }


    /**
     * Ends the duel from the quit button. finish leads to onPause, which stops the music and
     * removes the computer's pending move.
     */
    public void quitDuel(View view) {
        if (duelRunning) {
            countDownTimer.cancel();
        }
        duelRunning = false;
        setKeypadEnabled(true);
        setBlueWinVisible(false);
        setRedWinVisible(false);
        setTieWinVisible(false);
        soundPlayer.playSound(getApplicationContext(),2);
        soundPlayer.release();
        finish();
    }

    /**
     * duelRunning is set before the question and timer start. The mode and side are read from the
     * pressed button afterwards, but before the computer is started.
     */
    public void startDuel(View view) {
        musicPlayer.play(this, 2, true);
        soundPlayer.playSound(getApplicationContext(),2);
        duelRunning = true;
        setKeypadEnabled(true);
        setMenuVisible(false);
        setHelpButtonsVisible(false);
        setTutorialVisible(false);
        generateQuestion();
        showQuestion();
        startTimer();
        String resourceName = getResources().getResourceEntryName(view.getId());

        // The first match wins: "3" is checked before "2" and "2" before "1". A name containing
        // none of them means two humans play.
        if (resourceName.contains("3")) {
            difficulty = Difficulty.HARD;
        } else if (resourceName.contains("2")) {
            difficulty = Difficulty.MEDIUM;
        } else if (resourceName.contains("1")) {
            difficulty = Difficulty.EASY;
        } else {
            difficulty = Difficulty.VS;
        }

        // A name containing "Up" means the human started from blue's side, so the computer plays
        // red.
        isUpPlayer = resourceName.contains("Up");

        if (difficulty != Difficulty.VS) {
            startComputerMoves();
        }
    }

    /**
     * As a non-cancelable dialog, it does not close on the back button or an outside touch.
     */
    public void helpDuel(View view) {
        soundPlayer.playSound(getApplicationContext(),2);
        DialogFragment newFragment = createHelpDialog();
        newFragment.setCancelable(false);
    }

}
