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

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements DialogInterface.OnDismissListener; its onDismiss re-applies the keypad layout
 * setting.
 */
public class DuelActivity2 extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener, HelpDialogFragment.HelpDialogListener, DialogInterface.OnDismissListener {
    /**
     * Null until the first startTimer call; each start builds a new CountDownTimer from timeLeft,
     * and onResume treats a non-null timer as proof that a round was started.
     */
    CountDownTimer timer;
    MusicPlayer musicPlayer;
    SoundPlayer soundPlayer;
    /**
     * Posts the computer's moves, so that onPause can remove the pending one.
     */
    Handler computerHandler = new Handler();
    /**
     * True from startDuel or onResume until endRound, onPause, back or quit; it ends the
     * computer's move chain and tells onPause whether a timer is running to cancel.
     */
    boolean roundRunning = false;
    /**
     * Milliseconds left in the round, 30000 before it starts. Each timer tick stores the time
     * left, so a paused round resumes with what remained, and the finish leaves 0.
     */
    int timeLeft = 30000;
    /**
     * Shown factor, from 1 to 11 once a problem exists; -1 before the first, so newProblem's
     * repeat check cannot match it on the first draw.
     */
    int topNumber = -1;
    /**
     * Shown product topNumber * answer, from 0 to 121; -1 before the first problem, so the first
     * product is never rerolled.
     */
    int bottomNumber = -1;
    /**
     * Partial entry on the lower pad: -1 means empty, [0] holds the first typed digit and [1] the
     * second digit of a three-digit entry.
     */
    int[] firstEnteredDigitDOWN = {-1, -1};
    /**
     * Partial entry on the upper pad, same layout; the computer reads the entry of the side it
     * plays to know which digit comes next.
     */
    int[] firstEnteredDigitUP = {-1, -1};
    /**
     * The missing factor players must type, from 0 to 11. Starting at 0 means newProblem's
     * no-repeat rule rules out 0 for the first problem.
     */
    int answer = 0;
    /**
     * Digits in answer: 1 for 0 to 9 and 2 for 10 and 11; decides how many keys enter*Digit
     * collects before a full check.
     */
    int numDigits = 0;
    /**
     * Upper (BLUE) pad's points, one per correct answer; endRound compares it with REDScore.
     */
    int BLUEScore = 0;
    /**
     * Lower (RED) pad's points, one per correct answer.
     */
    int REDScore = 0;
    /**
     * Whether the pads show the calculator order; starts true, so the pad as inflated counts as
     * calculator order and a false setting swaps the rows on the first onResume.
     */
    boolean calculatorLayoutShown = true;
    /**
     * Digits of answer, most significant first; only the first numDigits slots belong to the
     * current problem, and the computer player copies its correct keys from them.
     */
    int[] answerDigits = {-1, -1, -1};
    boolean upPlayerActive = false;
    /**
     * VS means no computer player; the other levels set the computer's speed and accuracy through
     * their ordinal.
     */
    DuelActivity.Difficulty difficulty = DuelActivity.Difficulty.VS;

    /**
     * Compares a complete upper-pad number with answer. A hit flashes green, wipes both pads' text
     * and partial entries before newProblem changes numDigits, because a leftover first digit
     * would otherwise be joined to the next problem's input, then scores BLUE. A miss flashes red
     * and clears only the upper pad; clearUpAnswerLater resets the text 100 ms later.
     */
    private void checkUpAnswer(int newAnswer) {
        TextView tv = (TextView) findViewById(R.id.tvDuelAnswerUp);
        if (this.answer == newAnswer) {
            tv.setTextColor(Color.GREEN);
            clearDownAnswerLater();
            clearUpAnswerLater();
            int[] down = this.firstEnteredDigitDOWN;
            down[0] = -1;
            down[1] = -1;
            int[] up = this.firstEnteredDigitUP;
            up[0] = -1;
            up[1] = -1;
            newProblem();
            this.BLUEScore++;
            updateScore("BLUE");
            this.soundPlayer.playSound(getApplicationContext(), 1);
            return;
        }
        tv.setTextColor(Color.RED);
        clearUpAnswerLater();
    }

    /**
     * Lower-pad twin of checkUpAnswer that scores RED; a RED hit also wipes BLUE's half-typed
     * entry because the problem changes for both players.
     */
    private void checkDownAnswer(int newAnswer) {
        TextView tv = (TextView) findViewById(R.id.tvDuelAnswer);
        if (this.answer == newAnswer) {
            tv.setTextColor(Color.GREEN);
            clearDownAnswerLater();
            clearUpAnswerLater();
            int[] down = this.firstEnteredDigitDOWN;
            down[0] = -1;
            down[1] = -1;
            int[] up = this.firstEnteredDigitUP;
            up[0] = -1;
            up[1] = -1;
            newProblem();
            this.REDScore++;
            updateScore("RED");
            this.soundPlayer.playSound(getApplicationContext(), 1);
            return;
        }
        tv.setTextColor(Color.RED);
        clearDownAnswerLater();
    }

    // Checks a partially entered answer digit; a wrong digit resets the entry.
    private void validateUpDigit(int digit, int place) {
        // place 2 checks the tens digit, anything else the hundreds digit. Integer division
        // runs before Math.floor, so for answer 11: 11 / 10 = 1, 1 % 10 = 1, and a first key of 1
        // is accepted.
        TextView tv = (TextView) findViewById(R.id.tvDuelAnswerUp);
        if (place == 2) {
            if (digit != Math.floor(this.answer / 10) % 10.0d) {
                tv.setTextColor(Color.RED);
                clearUpAnswerLater();
                // Resetting both slots makes the next key count as a new first digit.
                int[] up = this.firstEnteredDigitUP;
                up[0] = -1;
                up[1] = -1;
            }
            return;
        }
        // Used for the first key of a three-digit answer, which must equal the hundreds digit; for
        // 120, 120 / 100 = 1, so only a 1 is kept and any other key clears the display and entry.
        if (digit != Math.floor(this.answer / 100)) {
            tv.setTextColor(Color.RED);
            clearUpAnswerLater();
            int[] up = this.firstEnteredDigitUP;
            up[0] = -1;
            up[1] = -1;
        }
    }

    // Checks a partially entered answer digit; a wrong digit resets the entry.
    private void validateDownDigit(int digit, int place) {
        TextView tv = (TextView) findViewById(R.id.tvDuelAnswer);
        if (place == 2) {
            // Same tens check as validateUpDigit: for answer 10, 10 / 10 = 1 and 1 % 10.0 = 1.0,
            // so only a first key of 1 survives.
            if (digit != Math.floor(this.answer / 10) % 10.0d) {
                tv.setTextColor(Color.RED);
                clearDownAnswerLater();
                int[] down = this.firstEnteredDigitDOWN;
                down[0] = -1;
                down[1] = -1;
            }
            return;
        }
        if (digit != Math.floor(this.answer / 100)) {
            tv.setTextColor(Color.RED);
            clearDownAnswerLater();
            int[] down = this.firstEnteredDigitDOWN;
            down[0] = -1;
            down[1] = -1;
        }
    }

    /**
     * Looks up all 20 digit buttons by id on each call; swapButtonLabels only exchanges ids among
     * these buttons, so every one is still found. Disabling a TableLayout does not disable its
     * child views, so each button is set as well.
     */
    private void setButtonsEnabled(boolean enabled) {
        TableLayout tlDown = (TableLayout) findViewById(R.id.tableLayoutDuelButtons);
        TableLayout tlUp = (TableLayout) findViewById(R.id.tableLayoutDuelButtonsUp);
        Button b0 = (Button) findViewById(R.id.btnDuel0);
        Button b1 = (Button) findViewById(R.id.btnDuel1);
        Button b2 = (Button) findViewById(R.id.btnDuel2);
        Button b3 = (Button) findViewById(R.id.btnDuel3);
        Button b4 = (Button) findViewById(R.id.btnDuel4);
        Button b5 = (Button) findViewById(R.id.btnDuel5);
        Button b6 = (Button) findViewById(R.id.btnDuel6);
        Button b7 = (Button) findViewById(R.id.btnDuel7);
        Button b8 = (Button) findViewById(R.id.btnDuel8);
        Button b9 = (Button) findViewById(R.id.btnDuel9);
        Button bUp0 = (Button) findViewById(R.id.btnDuelUp0);
        Button bUp1 = (Button) findViewById(R.id.btnDuelUp1);
        Button bUp2 = (Button) findViewById(R.id.btnDuelUp2);
        Button bUp3 = (Button) findViewById(R.id.btnDuelUp3);
        Button bUp4 = (Button) findViewById(R.id.btnDuelUp4);
        Button bUp5 = (Button) findViewById(R.id.btnDuelUp5);
        Button bUp6 = (Button) findViewById(R.id.btnDuelUp6);
        Button bUp7 = (Button) findViewById(R.id.btnDuelUp7);
        Button bUp8 = (Button) findViewById(R.id.btnDuelUp8);
        Button bUp9 = (Button) findViewById(R.id.btnDuelUp9);
        if (enabled) {
            tlDown.setEnabled(true);
            tlUp.setEnabled(true);
            b0.setEnabled(true);
            b1.setEnabled(true);
            b2.setEnabled(true);
            b3.setEnabled(true);
            b4.setEnabled(true);
            b5.setEnabled(true);
            b6.setEnabled(true);
            b7.setEnabled(true);
            b8.setEnabled(true);
            b9.setEnabled(true);
            bUp0.setEnabled(true);
            bUp1.setEnabled(true);
            bUp2.setEnabled(true);
            bUp3.setEnabled(true);
            bUp4.setEnabled(true);
            bUp5.setEnabled(true);
            bUp6.setEnabled(true);
            bUp7.setEnabled(true);
            bUp8.setEnabled(true);
            bUp9.setEnabled(true);
            return;
        }
        tlDown.setEnabled(false);
        tlUp.setEnabled(false);
        b0.setEnabled(false);
        b1.setEnabled(false);
        b2.setEnabled(false);
        b3.setEnabled(false);
        b4.setEnabled(false);
        b5.setEnabled(false);
        b6.setEnabled(false);
        b7.setEnabled(false);
        b8.setEnabled(false);
        b9.setEnabled(false);
        bUp0.setEnabled(false);
        bUp1.setEnabled(false);
        bUp2.setEnabled(false);
        bUp3.setEnabled(false);
        bUp4.setEnabled(false);
        bUp5.setEnabled(false);
        bUp6.setEnabled(false);
        bUp7.setEnabled(false);
        bUp8.setEnabled(false);
        bUp9.setEnabled(false);
    }

    /**
     * Reached from the timer's onFinish after timeLeft is set to 0, which keeps onResume from
     * restarting a finished round. Locks both pads, then shows one result label on both halves:
     * RED when its score is higher, BLUE when its score is higher, tie when equal, including 0 to
     * 0.
     */
    private void endRound() {
        TextView tvTimer = (TextView) findViewById(R.id.tvDuelTimer);
        tvTimer.setText(R.string.string_tvTimerTimeTrialDone);
        this.roundRunning = false;
        setButtonsEnabled(false);
        if (this.REDScore > this.BLUEScore) {
            showRedWin(true);
        } else if (this.BLUEScore > this.REDScore) {
            showBlueWin(true);
        } else {
            showTieWin(true);
        }
        this.musicPlayer.stop();
        this.soundPlayer.playSound(getApplicationContext(), 3);
    }

    // Picks a new non-zero top factor and a new answer so that neither repeats the previous problem.
    private void newProblem() {
        int currentRight;
        int previousTop = this.topNumber;
        // Math.random() * 12 cast to int gives 0 to 11; the loop rejects 0 and the previous top,
        // so on the first problem, where topNumber is -1, only 0 is rejected.
        this.topNumber = (int) (Math.random() * 12.0d);
        while (true) {
            if (previousTop == this.topNumber || this.topNumber == 0) {
                this.topNumber = (int) (Math.random() * 12.0d);
            } else {
                int previousAnswer = this.answer;
                // Redrawn below until it differs from the previous answer.
                this.answer = (int) (Math.random() * 12.0d);
                while (true) {
                    currentRight = this.answer;
                    if (previousAnswer != currentRight) {
                        break;
                    } else {
                        this.answer = (int) (Math.random() * 12.0d);
                    }
                }
                // Rerolls answer while the product equals the last one. Example: previous top 3
                // and answer 4 gave 12; a new top 6 with answer 2 gives 12 again, so answer is
                // redrawn, say to 5, giving 30.
                int previousBottom = this.bottomNumber;
                this.bottomNumber = this.topNumber * currentRight;
                while (previousBottom == this.bottomNumber) {
                    this.answer = (int) (Math.random() * 12.0d);
                    this.bottomNumber = this.topNumber * this.answer;
                }
                // Math.log10(0) is negative infinity, so 0 is given one digit directly; for 1 to 9
                // the log floors to 0 and for 10 or 11 to 1, giving 1 or 2 digits.
                if (this.answer == 0) {
                    this.numDigits = 1;
                } else {
                    this.numDigits = ((int) Math.floor(Math.log10(this.answer))) + 1;
                }
                int remaining = this.answer;
                // Fills answerDigits from the last used slot backwards: for 11 the loop writes
                // slot 1 then slot 0, both 1; for 7 it writes only slot 0.
                for (int place = this.numDigits; place != 0; place--) {
                    this.answerDigits[place - 1] = remaining % 10;
                    remaining /= 10;
                }
                showProblem();
                return;
            }
        }
    }

    /**
     * Called from onCreate so both halves show blank factor and product fields until startDuel
     * draws a problem.
     */
    private void clearAnswerViews() {
        TextView tvTopNumber = (TextView) findViewById(R.id.tvDuelTopNumber);
        TextView tvTopNumberUp = (TextView) findViewById(R.id.tvDuelTopNumberUp);
        TextView tvBottomNumber = (TextView) findViewById(R.id.tvDuelBottomNumber);
        TextView tvBottomNumberUp = (TextView) findViewById(R.id.tvDuelBottomNumberUp);
        TextView tvRemainder = (TextView) findViewById(R.id.tvDuel0);
        TextView tvRemainderUp = (TextView) findViewById(R.id.tvDuel0Up);
        tvTopNumber.setText("     ");
        tvTopNumberUp.setText("     ");
        tvBottomNumber.setText("     ");
        tvBottomNumberUp.setText("     ");
        tvRemainder.setText(" 0");
        tvRemainderUp.setText(" 0");
    }

    // Computer player: after a random delay enters either the correct next digit or a random one,
    // then schedules its next move while the round is running.
    private void scheduleComputerMove() {
        // Delay is uniform below (4 - ordinal) * 2000 ms and the chance of a correct key is
        // ordinal / 10 + 0.5; an ordinal of 2 gives delays under 4000 ms and a 70% chance. Both
        // are fixed when the move is scheduled, not when it runs.
        final int delay = (int) ((Math.random() * (4 - this.difficulty.ordinal())) * 2000.0d);
        final boolean accurate = Math.random() < this.difficulty.ordinal() / 10.0f + 0.5d;
        // Posts to the UI thread's looper, so the runnable may update views.
        this.computerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int move;
                // When the human started from the upper pad the computer plays the lower one, and
                // otherwise the upper one.
                if (!DuelActivity2.this.upPlayerActive) {
                    int correctDigitPlace;
                    // Picks the next digit slot from the played side's entry: 0 when nothing is
                    // typed, then 1 or 2. One-digit answers are checked without storing a key, so
                    // they always use slot 0.
                    if (DuelActivity2.this.firstEnteredDigitUP[0] == -1) {
                        correctDigitPlace = 0;
                    } else if (DuelActivity2.this.firstEnteredDigitUP[1] == -1) {
                        correctDigitPlace = 1;
                    } else {
                        correctDigitPlace = 2;
                    }
                    if (accurate) {
                        move = DuelActivity2.this.answerDigits[correctDigitPlace];
                    } else {
                        // A random key from 0 to 8; it can still match the right digit by chance.
                        move = (int) Math.floor(Math.random() * 9.0d);
                    }
                    // Once roundRunning is false the chain ends without posting another move.
                    // onPause removes the pending move, and a resumed round starts a new chain.
                    if (DuelActivity2.this.roundRunning) {
                        DuelActivity2.this.enterUpDigit(move);
                        DuelActivity2.this.scheduleComputerMove();
                    }
                    return;
                }
                // Lower-pad branch, identical except that it reads firstEnteredDigitDOWN and types
                // through enterDownDigit.
                int correctDigitPlace;
                if (DuelActivity2.this.firstEnteredDigitDOWN[0] == -1) {
                    correctDigitPlace = 0;
                } else if (DuelActivity2.this.firstEnteredDigitDOWN[1] == -1) {
                    correctDigitPlace = 1;
                } else {
                    correctDigitPlace = 2;
                }
                if (accurate) {
                    move = DuelActivity2.this.answerDigits[correctDigitPlace];
                } else {
                    move = (int) Math.floor(Math.random() * 9.0d);
                }
                if (DuelActivity2.this.roundRunning) {
                    DuelActivity2.this.enterDownDigit(move);
                    DuelActivity2.this.scheduleComputerMove();
                }
            }
        }, delay);
    }

    /**
     * Waits 1000 ms before scheduling the first move, so the computer's first key comes at least a
     * second after the round starts; posting on computerHandler lets onPause cancel this wait too.
     */
    private void startComputerPlayer() {
        this.computerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DuelActivity2.this.scheduleComputerMove();
            }
        }, 1000L);
    }

    /**
     * Counts down from timeLeft rather than a fixed length, so a resumed round continues where it
     * paused; onTick runs about every 50 ms.
     */
    private void startTimer() {
        setTimerVisible(true);
        final TextView tvTimer = (TextView) findViewById(R.id.tvDuelTimer);
        this.timer = new CountDownTimer(this.timeLeft, 50L) {
            @Override
            public void onFinish() {
                DuelActivity2.this.timeLeft = 0;
                DuelActivity2.this.endRound();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // ss:SS prints the seconds and milliseconds of the remaining time; SS is only a
                // minimum width, so 12345 ms shows as 12:345 and 5 ms as 00:05.
                SimpleDateFormat df = new SimpleDateFormat("ss:SS");
                tvTimer.setText(df.format(new Date(millisUntilFinished)));
                DuelActivity2.this.timeLeft = (int) millisUntilFinished;
            }
        }.start();
    }

    /**
     * Builds the upper pad's number from successive keys. A one-digit answer is checked at once;
     * for two digits the first key is shown, stored and checked as the tens digit, and the second
     * key completes the number, so 1 then 1 gives 11. The three-digit path stores two keys and
     * checks on the third.
     */
    private void enterUpDigit(int digit) {
        TextView tv = (TextView) findViewById(R.id.tvDuelAnswerUp);
        if (this.numDigits == 1) {
            tv.setText(String.valueOf(digit));
            checkUpAnswer(digit);
            return;
        }
        if (this.numDigits == 2) {
            if (this.firstEnteredDigitUP[0] == -1) {
                tv.setText(String.valueOf(digit));
                this.firstEnteredDigitUP[0] = digit;
                validateUpDigit(digit, 2);
                return;
            } else {
                int newAnswer = (this.firstEnteredDigitUP[0] * 10) + digit;
                tv.setText(String.valueOf(newAnswer));
                // Clearing the slot before the check means the next key starts a new number
                // whether this guess was right or wrong.
                this.firstEnteredDigitUP[0] = -1;
                checkUpAnswer(newAnswer);
                return;
            }
        }
        if (this.firstEnteredDigitUP[0] == -1) {
            tv.setText(String.valueOf(digit));
            this.firstEnteredDigitUP[0] = digit;
            validateUpDigit(digit, 3);
            return;
        }
        // The second of three digits is the tens digit, so it is validated with place 2.
        if (this.firstEnteredDigitUP[1] == -1) {
            tv.setText(String.valueOf((this.firstEnteredDigitUP[0] * 10) + digit));
            this.firstEnteredDigitUP[1] = digit;
            validateUpDigit(digit, 2);
            return;
        }
        int newAnswer = (this.firstEnteredDigitUP[0] * 100) + (this.firstEnteredDigitUP[1] * 10) + digit;
        tv.setText(String.valueOf(newAnswer));
        this.firstEnteredDigitUP[0] = -1;
        this.firstEnteredDigitUP[1] = -1;
        checkUpAnswer(newAnswer);
    }

    /**
     * Same digit assembly as enterUpDigit for the lower pad, feeding validateDownDigit and
     * checkDownAnswer.
     */
    private void enterDownDigit(int digit) {
        TextView tv = (TextView) findViewById(R.id.tvDuelAnswer);
        if (this.numDigits == 1) {
            tv.setText(String.valueOf(digit));
            checkDownAnswer(digit);
            return;
        }
        if (this.numDigits == 2) {
            if (this.firstEnteredDigitDOWN[0] == -1) {
                tv.setText(String.valueOf(digit));
                this.firstEnteredDigitDOWN[0] = digit;
                validateDownDigit(digit, 2);
                return;
            } else {
                int newAnswer = (this.firstEnteredDigitDOWN[0] * 10) + digit;
                tv.setText(String.valueOf(newAnswer));
                this.firstEnteredDigitDOWN[0] = -1;
                checkDownAnswer(newAnswer);
                return;
            }
        }
        if (this.firstEnteredDigitDOWN[0] == -1) {
            tv.setText(String.valueOf(digit));
            this.firstEnteredDigitDOWN[0] = digit;
            validateDownDigit(digit, 3);
            return;
        }
        if (this.firstEnteredDigitDOWN[1] == -1) {
            tv.setText(String.valueOf((this.firstEnteredDigitDOWN[0] * 10) + digit));
            this.firstEnteredDigitDOWN[1] = digit;
            validateDownDigit(digit, 2);
            return;
        }
        int newAnswer = (this.firstEnteredDigitDOWN[0] * 100) + (this.firstEnteredDigitDOWN[1] * 10) + digit;
        tv.setText(String.valueOf(newAnswer));
        this.firstEnteredDigitDOWN[0] = -1;
        this.firstEnteredDigitDOWN[1] = -1;
        checkDownAnswer(newAnswer);
    }

    /**
     * Writes the same factor and product to both halves so each player reads the problem the right
     * way up on their side.
     */
    private void showProblem() {
        TextView tvTopNumber = (TextView) findViewById(R.id.tvDuelTopNumber);
        TextView tvTopNumberUp = (TextView) findViewById(R.id.tvDuelTopNumberUp);
        TextView tvBottomNumber = (TextView) findViewById(R.id.tvDuelBottomNumber);
        TextView tvBottomNumberUp = (TextView) findViewById(R.id.tvDuelBottomNumberUp);
        String topNumberString = String.valueOf(this.topNumber);
        String bottomNumberString = String.valueOf(this.bottomNumber);
        tvTopNumber.setText(topNumberString);
        tvTopNumberUp.setText(topNumberString);
        tvBottomNumber.setText(bottomNumberString);
        tvBottomNumberUp.setText(bottomNumberString);
    }

    /**
     * Refreshes only the named side's score view; any string other than RED or BLUE changes
     * nothing.
     */
    private void updateScore(String player) {
        if (player.equals("RED")) {
            TextView tvREDScore = (TextView) findViewById(R.id.tvREDScoreNum);
            tvREDScore.setText(String.valueOf(this.REDScore));
        } else if (player.equals("BLUE")) {
            TextView tvBLUEScore = (TextView) findViewById(R.id.tvBLUEScoreNum);
            tvBLUEScore.setText(String.valueOf(this.BLUEScore));
        }
    }

    /**
     * View.INVISIBLE hides a view but keeps its layout space. The other show/hide helpers use the
     * same values.
     */
    private void setHelpButtonsVisible(boolean visible) {
        Button btnHelpDown = (Button) findViewById(R.id.btnDuelHelp);
        Button btnHelpUp = (Button) findViewById(R.id.btnDuelHelpUp);
        if (visible) {
            btnHelpDown.setVisibility(View.VISIBLE);
            btnHelpUp.setVisibility(View.VISIBLE);
        } else {
            btnHelpDown.setVisibility(View.INVISIBLE);
            btnHelpUp.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the start buttons and the level tables on both halves together; startDuel calls it
     * with false once a duel begins.
     */
    private void setPlayButtonsVisible(boolean visible) {
        Button btnPlayDown = (Button) findViewById(R.id.btnDuelPlay);
        Button btnPlayUp = (Button) findViewById(R.id.btnDuelPlayUp);
        TableLayout tlLevelsDown = (TableLayout) findViewById(R.id.duelAct_levelTableLayout);
        TableLayout tlLevelsUp = (TableLayout) findViewById(R.id.duelAct_levelTableLayoutUp);
        if (visible) {
            btnPlayDown.setVisibility(View.VISIBLE);
            btnPlayUp.setVisibility(View.VISIBLE);
            tlLevelsDown.setVisibility(View.VISIBLE);
            tlLevelsUp.setVisibility(View.VISIBLE);
            return;
        }
        btnPlayDown.setVisibility(View.INVISIBLE);
        btnPlayUp.setVisibility(View.INVISIBLE);
        tlLevelsDown.setVisibility(View.INVISIBLE);
        tlLevelsUp.setVisibility(View.INVISIBLE);
    }

    /**
     * endRound shows one result label; onBackPressed and quitDuel hide all three.
     */
    private void showBlueWin(boolean visible) {
        TextView tvBlueWinDown = (TextView) findViewById(R.id.tvDuelBLUEWin);
        TextView tvBlueWinUp = (TextView) findViewById(R.id.tvDuelBLUEWinUp);
        if (visible) {
            tvBlueWinDown.setVisibility(View.VISIBLE);
            tvBlueWinUp.setVisibility(View.VISIBLE);
        } else {
            tvBlueWinDown.setVisibility(View.INVISIBLE);
            tvBlueWinUp.setVisibility(View.INVISIBLE);
        }
    }

    private void showRedWin(boolean visible) {
        TextView tvRedWinDown = (TextView) findViewById(R.id.tvDuelREDWin);
        TextView tvRedWinUp = (TextView) findViewById(R.id.tvDuelREDWinUp);
        if (visible) {
            tvRedWinDown.setVisibility(View.VISIBLE);
            tvRedWinUp.setVisibility(View.VISIBLE);
        } else {
            tvRedWinDown.setVisibility(View.INVISIBLE);
            tvRedWinUp.setVisibility(View.INVISIBLE);
        }
    }

    private void showTieWin(boolean visible) {
        TextView tvTieWinDown = (TextView) findViewById(R.id.tvDuelTIEWin);
        TextView tvTieWinUp = (TextView) findViewById(R.id.tvDuelTIEWinUp);
        if (visible) {
            tvTieWinDown.setVisibility(View.VISIBLE);
            tvTieWinUp.setVisibility(View.VISIBLE);
        } else {
            tvTieWinDown.setVisibility(View.INVISIBLE);
            tvTieWinUp.setVisibility(View.INVISIBLE);
        }
    }

    private void setTimerVisible(boolean visible) {
        TextView tvTimer = (TextView) findViewById(R.id.tvDuelTimer);
        if (visible) {
            tvTimer.setVisibility(View.VISIBLE);
        } else {
            tvTimer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles all six tutorial texts, the general, VS and solo ones on both halves; startDuel
     * hides them.
     */
    private void setTutorialVisible(boolean visible) {
        TextView tvTutDown = (TextView) findViewById(R.id.tvDuelTutorial);
        TextView tvTutUp = (TextView) findViewById(R.id.tvDuelTutorialUp);
        TextView tvTutVsDown = (TextView) findViewById(R.id.tvDuelTutorialVs);
        TextView tvTutVsUp = (TextView) findViewById(R.id.tvDuelTutorialVsUp);
        TextView tvTutSoloDown = (TextView) findViewById(R.id.tvDuelTutorialSolo);
        TextView tvTutSoloUp = (TextView) findViewById(R.id.tvDuelTutorialSoloUp);
        if (visible) {
            tvTutDown.setVisibility(View.VISIBLE);
            tvTutUp.setVisibility(View.VISIBLE);
            tvTutVsDown.setVisibility(View.VISIBLE);
            tvTutVsUp.setVisibility(View.VISIBLE);
            tvTutSoloDown.setVisibility(View.VISIBLE);
            tvTutSoloUp.setVisibility(View.VISIBLE);
            return;
        }
        tvTutDown.setVisibility(View.INVISIBLE);
        tvTutUp.setVisibility(View.INVISIBLE);
        tvTutVsDown.setVisibility(View.INVISIBLE);
        tvTutVsUp.setVisibility(View.INVISIBLE);
        tvTutSoloDown.setVisibility(View.INVISIBLE);
        tvTutSoloUp.setVisibility(View.INVISIBLE);
    }

    // Swaps the 1-2-3 and 7-8-9 rows (labels and ids) when the keypad layout setting changed.
    public void swapButtonLabels() {
        boolean calculatorLayout = AppSettings.isCalculatorLayout(getApplicationContext());
        TableLayout tableLayoutDown = (TableLayout) findViewById(R.id.tableLayoutDuelButtons);
        TableLayout tableLayoutUp = (TableLayout) findViewById(R.id.tableLayoutDuelButtonsUp);
        // Swaps only when the setting and calculatorLayoutShown disagree, so repeated calls from
        // onResume and onDismiss leave the pad unchanged. Afterwards calculatorLayoutShown equals
        // the setting.
        if ((calculatorLayout && !this.calculatorLayoutShown) || (!calculatorLayout && this.calculatorLayoutShown)) {
            this.calculatorLayoutShown = !this.calculatorLayoutShown;
            Button b7 = (Button) findViewById(R.id.btnDuel7);
            Button b8 = (Button) findViewById(R.id.btnDuel8);
            Button b9 = (Button) findViewById(R.id.btnDuel9);
            Button b1 = (Button) findViewById(R.id.btnDuel1);
            Button b2 = (Button) findViewById(R.id.btnDuel2);
            Button b3 = (Button) findViewById(R.id.btnDuel3);
            Button b7Up = (Button) findViewById(R.id.btnDuelUp7);
            Button b8Up = (Button) findViewById(R.id.btnDuelUp8);
            Button b9Up = (Button) findViewById(R.id.btnDuelUp9);
            Button b1Up = (Button) findViewById(R.id.btnDuelUp1);
            Button b2Up = (Button) findViewById(R.id.btnDuelUp2);
            Button b3Up = (Button) findViewById(R.id.btnDuelUp3);
            b7.setText(R.string.string_btnAsknum1);
            b8.setText(R.string.string_btnAsknum2);
            b9.setText(R.string.string_btnAsknum3);
            b1.setText(R.string.string_btnAsknum7);
            b2.setText(R.string.string_btnAsknum8);
            b3.setText(R.string.string_btnAsknum9);
            b7Up.setText(R.string.string_btnAsknum1);
            b8Up.setText(R.string.string_btnAsknum2);
            b9Up.setText(R.string.string_btnAsknum3);
            b1Up.setText(R.string.string_btnAsknum7);
            b2Up.setText(R.string.string_btnAsknum8);
            b3Up.setText(R.string.string_btnAsknum9);
            // Swapping ids along with labels keeps each button's resource name matching its label,
            // so numberPressed* still turns the key labelled 1 into 1. It also means R.id.btnDuel7
            // finds the other button next time, which is why a second swap restores the original
            // order.
            int temp7ID = b7.getId();
            int temp8ID = b8.getId();
            int temp9ID = b9.getId();
            b7.setId(b1.getId());
            b8.setId(b2.getId());
            b9.setId(b3.getId());
            b1.setId(temp7ID);
            b2.setId(temp8ID);
            b3.setId(temp9ID);
            int temp7IDUp = b7Up.getId();
            int temp8IDUp = b8Up.getId();
            int temp9IDUp = b9Up.getId();
            b7Up.setId(b1Up.getId());
            b8Up.setId(b2Up.getId());
            b9Up.setId(b3Up.getId());
            b1Up.setId(temp7IDUp);
            b2Up.setId(temp8IDUp);
            b3Up.setId(temp9IDUp);
            tableLayoutDown.invalidate();
            tableLayoutUp.invalidate();
        }
    }

    /**
     * Hands the activity's music and sound players to the dialog before showing it, and returns it
     * so the caller can adjust it.
     */
    public DialogFragment showHelpDialog() {
        FragmentManager manager = getSupportFragmentManager();
        HelpDialogFragment dialog = new HelpDialogFragment();
        dialog.setMusicPlayer(this.musicPlayer);
        dialog.setSoundPlayer(this.soundPlayer);
        dialog.show(manager, "HelpDialogFragment");
        return dialog;
    }

    /**
     * Not cancelable, so back presses and outside touches do not close the help dialog.
     */
    public void helpDuel(View view) {
        this.soundPlayer.playSound(getApplicationContext(), 2);
        DialogFragment newFragment = showHelpDialog();
        newFragment.setCancelable(false);
    }

    /**
     * Waits 100 ms so the red or green colour is seen before the upper answer view returns to
     * empty black text. Each call makes its own Handler, so onPause's removal on computerHandler
     * does not touch these posts.
     */
    public void clearUpAnswerLater() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tv = (TextView) DuelActivity2.this.findViewById(R.id.tvDuelAnswerUp);
                tv.setTextColor(Color.BLACK);
                tv.setText("");
            }
        }, 100L);
    }

    /**
     * Maps the pressed button's resource entry name to a digit; any name not listed falls through
     * to 0. A sound plays before the digit is entered.
     */
    public void numberPressedBLUEUP(View view) {
        int enteredDigit;
        String resourceName = getResources().getResourceEntryName(view.getId());
        switch (resourceName) {
            case "btnDuelUp1":
                enteredDigit = 1;
                break;
            case "btnDuelUp2":
                enteredDigit = 2;
                break;
            case "btnDuelUp3":
                enteredDigit = 3;
                break;
            case "btnDuelUp4":
                enteredDigit = 4;
                break;
            case "btnDuelUp5":
                enteredDigit = 5;
                break;
            case "btnDuelUp6":
                enteredDigit = 6;
                break;
            case "btnDuelUp7":
                enteredDigit = 7;
                break;
            case "btnDuelUp8":
                enteredDigit = 8;
                break;
            case "btnDuelUp9":
                enteredDigit = 9;
                break;
            case "btnDuelUp0":
            default:
                enteredDigit = 0;
                break;
        }
        this.soundPlayer.playSound(getApplicationContext(), 0);
        enterUpDigit(enteredDigit);
    }

    /**
     * Lower-pad twin of numberPressedBLUEUP, using the btnDuel names.
     */
    public void numberPressedREDDOWN(View view) {
        int entered;
        String resourceName = getResources().getResourceEntryName(view.getId());
        switch (resourceName) {
            case "btnDuel1":
                entered = 1;
                break;
            case "btnDuel2":
                entered = 2;
                break;
            case "btnDuel3":
                entered = 3;
                break;
            case "btnDuel4":
                entered = 4;
                break;
            case "btnDuel5":
                entered = 5;
                break;
            case "btnDuel6":
                entered = 6;
                break;
            case "btnDuel7":
                entered = 7;
                break;
            case "btnDuel8":
                entered = 8;
                break;
            case "btnDuel9":
                entered = 9;
                break;
            case "btnDuel0":
            default:
                entered = 0;
                break;
        }
        this.soundPlayer.playSound(getApplicationContext(), 0);
        enterDownDigit(entered);
    }

    /**
     * Lower-pad twin of clearUpAnswerLater.
     */
    public void clearDownAnswerLater() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tv = (TextView) DuelActivity2.this.findViewById(R.id.tvDuelAnswer);
                tv.setTextColor(Color.BLACK);
                tv.setText("");
            }
        }, 100L);
    }

    /**
     * Stops the round, timer and music and releases the sound player before finishing; timer is
     * null if no round ever started, hence the check.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.roundRunning = false;
        setButtonsEnabled(true);
        showBlueWin(false);
        showRedWin(false);
        showTieWin(false);
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.musicPlayer.stop();
        this.soundPlayer.release();
        finish();
    }

    /**
     * Creates the music and sound players that every later sound or music call uses, scales the
     * text, and blanks the problem fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duel2);
        this.musicPlayer = new MusicPlayer(this);
        this.soundPlayer = new SoundPlayer(this, 2);
        TextScaler.applyTextSizes(this, 2);
        clearAnswerViews();
    }

    /**
     * The back and quit handlers release the sound player too; a second release is harmless.
     */
    @Override
    protected void onDestroy() {
        this.soundPlayer.release();
        super.onDestroy();
    }

    /**
     * Re-applies the keypad layout setting each time a dialog dismissal is reported here;
     * swapButtonLabels does nothing if the pad already matches.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        swapButtonLabels();
    }

    /**
     * Cancelling the timer leaves timeLeft at what remained. Removing the computer's pending move
     * ends its move chain. The timer is set whenever roundRunning is true, so it is only
     * cancelled then.
     */
    @Override
    protected void onPause() {
        this.musicPlayer.stop();
        if (this.roundRunning) {
            this.timer.cancel();
        }
        this.roundRunning = false;
        // A null token removes every pending runnable and message on computerHandler, including
        // startComputerPlayer's delayed start.
        this.computerHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Applies a keypad setting changed while the activity was away before any round restarts.
        swapButtonLabels();
        // Resume an interrupted round with the time that was left. The timer is null until a
        // round starts.
        if (this.timer != null && this.timeLeft > 0) {
            this.roundRunning = true;
            this.musicPlayer.play(this, 2, true);
            // The computer resumes with a normally scheduled move, without startComputerPlayer's
            // extra one-second wait.
            if (this.difficulty != DuelActivity.Difficulty.VS) {
                scheduleComputerMove();
            }
            startTimer();
        }
        super.onResume();
    }

    /**
     * Ends the round and finishes the activity; the timer check covers quitting before any round
     * started.
     */
    public void quitDuel(View view) {
        this.roundRunning = false;
        setButtonsEnabled(true);
        showBlueWin(false);
        showRedWin(false);
        showTieWin(false);
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.soundPlayer.playSound(getApplicationContext(), 2);
        this.soundPlayer.release();
        finish();
    }

    public void startDuel(View view) {
        this.musicPlayer.play(this, 2, true);
        this.soundPlayer.playSound(getApplicationContext(), 2);
        this.roundRunning = true;
        setButtonsEnabled(true);
        setPlayButtonsVisible(false);
        setHelpButtonsVisible(false);
        setTutorialVisible(false);
        // newProblem already calls showProblem, so the second call only redraws the same numbers.
        newProblem();
        showProblem();
        // The pressed button's resource name encodes the level and which side started the game.
        String name = getResources().getResourceEntryName(view.getId());
        // Checks 3, then 2, then 1, so a name with several digits takes the highest; a name with
        // none means VS. A name containing Up and 2 gives MEDIUM with the human on the upper pad
        // and the computer on the lower.
        if (name.contains("3")) {
            this.difficulty = DuelActivity.Difficulty.HARD;
        } else if (name.contains("2")) {
            this.difficulty = DuelActivity.Difficulty.MEDIUM;
        } else if (name.contains("1")) {
            this.difficulty = DuelActivity.Difficulty.EASY;
        } else {
            this.difficulty = DuelActivity.Difficulty.VS;
        }
        this.upPlayerActive = name.contains("Up");
        // Only non-VS levels start the computer; in VS both pads are human.
        if (this.difficulty != DuelActivity.Difficulty.VS) {
            startComputerPlayer();
        }
        startTimer();
    }
}
