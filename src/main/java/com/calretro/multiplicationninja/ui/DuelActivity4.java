/*
 * Runs a 30-second division duel on one screen with two keypads: the up side, which scores for
 * blue, and the down side, which scores for red. One human can also play against a computer that
 * types on the other keypad. generateProblem picks a divisor, quotient and remainder and shows the
 * resulting dividend on both halves. Each side keys the quotient and then the remainder, digit by
 * digit, into its own buffers; the first correct remainder scores a point and replaces the problem
 * for both sides. A CountDownTimer runs the clock and ends the duel with a winner banner; onPause
 * cancels the timer and the computer's pending move, and onResume restarts both from the remaining
 * time.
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

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is registered as the listener for the info and help dialogs and for dialog
 * dismissal; onDismiss re-applies the stored keypad layout setting.
 */
public class DuelActivity4 extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener, HelpDialogFragment.HelpDialogListener, DialogInterface.OnDismissListener {

    /******************************************************************************
     * Global variable declarations
     ******************************************************************************/

    CountDownTimer countDownTimer;
    /**
     * Created in onCreate, started by startDuel and onResume, and stopped on pause, on back press
     * and when the duel ends.
     */
    MusicPlayer musicPlayer;
    /**
     * Created in onCreate and played on keypresses, scores, menu actions and the finish; quitDuel,
     * onBackPressed and onDestroy each release it.
     */
    SoundPlayer soundPlayer;
    /** Posts the computer's moves, so that onPause can remove the pending one. */
    Handler computerHandler = new Handler();

    /** Game state variables */
    boolean duelRunning = false;
    /**
     * Remaining duel time in ms, 30000 before it starts. Each timer tick stores it, and the
     * finish leaves 0.
     */
    int timeLeft = 30000;  // 30 seconds in milliseconds

    /**
     * Divisor shown on both halves, 1 to 11 once a problem exists. It is -1 before the first
     * problem, so the first draw has no previous value to avoid.
     */
    int topValue = -1;
    /**
     * Dividend, always answer * topValue + residue; -1 before the first problem.
     */
    int bottomValue = -1;
    /**
     * Quotient digits the down side has typed so far, most significant first, with -1 marking an
     * empty slot. A wrong digit, a completed entry or a correct remainder empties it again. For a
     * two-digit quotient only the first slot is used, because the second keypress completes the
     * entry.
     */
    int[] downAnswerDigits = {-1, -1};
    /**
     * Same buffer as the down one, for the up side's quotient entry.
     */
    int[] upAnswerDigits = {-1, -1};
    /**
     * Down side's remainder buffer; only the first slot is filled, because a remainder has at most
     * two digits and the second keypress completes it.
     */
    int[] downResidueDigits = {-1, -1};
    /**
     * Up side's remainder buffer, used the same way as the down one.
     */
    int[] upResidueDigits = {-1, -1};
    /**
     * Quotient of the current problem, 0 to 11. Starting at 0 means the first problem never has
     * quotient 0, because each draw must differ from the previous quotient.
     */
    int answer = 0;
    /**
     * Remainder of the current problem, always below topValue; -1 before the first problem.
     */
    int residue = -1;
    /**
     * Number of quotient digits. The quotient range 0..11 makes this 1 or 2, and the count picks
     * the entry path in enterUpAnswer and enterDownAnswer.
     */
    int answerDigitCount = 0;
    /**
     * Number of remainder digits; it is 2 only when the remainder is 10, which needs divisor 11.
     */
    int residueDigitCount = 0;

    /**
     * Once a side's quotient is correct, its keypad presses go to the remainder instead. A correct
     * remainder clears both sides' flags.
     */
    boolean downAnswerSolved = false;
    boolean upAnswerSolved = false;

    /**
     * Points for the up keypad, raised once for each correct up remainder.
     */
    int blueScore = 0;
    /**
     * Points for the down keypad, raised once for each correct down remainder.
     */
    int redScore = 0;

    /** Button label customization */
    boolean calculatorLayoutShown = true;

    /**
     * Correct quotient digits of the current problem, most significant first, written by
     * generateProblem and read slot by slot by the computer player.
     */
    int[] answerDigits = {-1, -1, -1};
    /**
     * Correct remainder digits, filled the same way as answerDigits and read by the computer
     * player for remainder entry.
     */
    int[] residueDigits = {-1, -1, -1};

    /**
     * Set from the pressed start button's name. When true the computer types on the down keypad
     * and scores for red; otherwise it types on the up keypad and scores for blue.
     */
    boolean upSideActive = false;
    /**
     * Chosen in startDuel. VS schedules no computer moves; for the other values the ordinal sets
     * the computer's delay and its chance of typing a correct digit.
     */
    DuelActivity.Difficulty difficulty = DuelActivity.Difficulty.VS;

    /******************************************************************************
     * Game logic methods
     ******************************************************************************/

    /**
     * Checks if the entered quotient is correct
     */
    private void checkUpAnswer(int answerEntry) {
        TextView textViewAnswerUp = findViewById(R.id.tvDuelAnswerUp);

        // A match turns the entry green and sets upAnswerSolved, so the next up keypresses go to
        // the remainder. A miss turns it red and blanks the up fields after 100 ms, leaving the
        // quotient to be typed again. Callers have already emptied the digit buffer before this
        // full check.
        if (answer == answerEntry) {
            textViewAnswerUp.setTextColor(Color.GREEN);
            upAnswerSolved = true;
        } else {
            textViewAnswerUp.setTextColor(Color.RED);
            clearUpAnswerLater();
        }
    }

    /**
     * Checks if the downAnswerEntry equals the answer
     * and updates the colour of TextView's accordingly
     */
    private void checkDownAnswer(int answerEntry) {
        TextView textViewAnswer = findViewById(R.id.tvDuelAnswer);

        // Same rule as on the up side. Success routes later down keypresses to the remainder;
        // failure leaves the down quotient to be typed again.
        if (answer == answerEntry) {
            textViewAnswer.setTextColor(Color.GREEN);
            downAnswerSolved = true;
        } else {
            textViewAnswer.setTextColor(Color.RED);
            clearDownAnswerLater();
        }
    }

    /**
     * Checks the up answer digit by digit
     * and updates the colour of TextView's accordingly
     */
    private void checkUpAnswerDigit(int answerDigit, int digitsLeft) {
        TextView textViewAnswerUp = findViewById(R.id.tvDuelAnswerUp);

        // Reached for the first of two digits, or the second of three, and compared with the tens
        // digit; for answer 11, 11 / 10 = 1 and 1 % 10 = 1. A correct digit changes nothing and
        // waits for the next keypress.
        if (digitsLeft == 2) {
            if (answerDigit != (Math.floor(answer / 10) % 10)) {
                textViewAnswerUp.setTextColor(Color.RED);
                clearUpAnswerLater();
                // Emptying the buffer makes the next keypress start a fresh entry from the first
                // digit.
                upAnswerDigits[0] = -1;
                upAnswerDigits[1] = -1;
            }
        } else {
            // Only the first of three digits comes here; it is compared with the hundreds digit,
            // answer / 100.
            if (answerDigit != Math.floor(answer / 100)) {
                textViewAnswerUp.setTextColor(Color.RED);
                clearUpAnswerLater();
                upAnswerDigits[0] = -1;
                upAnswerDigits[1] = -1;
            }
        }
    }

    /**
     * Checks the down answer digit by digit
     */
    private void checkDownAnswerDigit(int answerDigit, int digitsLeft) {
        TextView textViewAnswer = findViewById(R.id.tvDuelAnswer);

        // Tens-digit check for the down side, with the same buffer reset on a miss as on the up
        // side.
        if (digitsLeft == 2) {
            if (answerDigit != (Math.floor(answer / 10) % 10)) {
                textViewAnswer.setTextColor(Color.RED);
                clearDownAnswerLater();
                downAnswerDigits[0] = -1;
                downAnswerDigits[1] = -1;
            }
        } else {

            // Hundreds-digit check for the first of three down digits.
            if (answerDigit != Math.floor(answer / 100)) {
                textViewAnswer.setTextColor(Color.RED);
                clearDownAnswerLater();
                downAnswerDigits[0] = -1;
                downAnswerDigits[1] = -1;
            }
        }
    }

    /**
     * Checks if the upResidueDigit has been entered correctly
     */
    private void checkUpResidueDigit(int residueDigit) {
        TextView textViewResidueUp = findViewById(R.id.tvDuelResidueUp);

        // Only the first digit of a two-digit remainder is checked here; with residue 10 the
        // expected digit is 10 / 10 % 10 = 1.
        if (residueDigit != (Math.floor(residue / 10) % 10)) {
            textViewResidueUp.setTextColor(Color.RED);
            clearUpResidueLater();
            upResidueDigits[0] = -1;
            upResidueDigits[1] = -1;
        }
    }

    /**
     * Checks if the downResidueDigit has been entered correctly
     */
    private void checkDownResidueDigit(int residueDigit) {
        TextView textViewResidue = findViewById(R.id.tvDuelResidue);

        // Same first-digit check for the down remainder, resetting the down buffer on a miss.
        if (residueDigit != (Math.floor(residue / 10) % 10)) {
            textViewResidue.setTextColor(Color.RED);
            clearDownResidueLater();
            downResidueDigits[0] = -1;
            downResidueDigits[1] = -1;
        }
    }

    /**
     * Checks if the residueEntry equals the residue
     * and updates the colour of TextView's accordingly
     */
    private void checkUpResidue(int residueEntry) {
        TextView textViewResidueUp = findViewById(R.id.tvDuelResidueUp);

        // A correct up remainder wins the round for blue. Both sides go back to quotient entry,
        // both displays blank after 100 ms, and every digit buffer is emptied, so no partial entry
        // carries over to the next problem.
        if (residue == residueEntry) {
            upAnswerSolved = false;
            downAnswerSolved = false;
            textViewResidueUp.setTextColor(Color.GREEN);
            clearDownAnswerLater();
            clearUpAnswerLater();
            downAnswerDigits[0] = -1;
            downAnswerDigits[1] = -1;
            upAnswerDigits[0] = -1;
            upAnswerDigits[1] = -1;
            downResidueDigits[0] = -1;
            downResidueDigits[1] = -1;
            upResidueDigits[0] = -1;
            upResidueDigits[1] = -1;
            // The new problem replaces the one the down side was working on as well, discarding
            // any partial entry it had.
            generateProblem();
            blueScore++;
            updateScore("BLUE");
            soundPlayer.playSound(getApplicationContext(), 1);
        } else {
            // upAnswerSolved stays set, so the next up keypress starts the remainder again. Only
            // the remainder field is blanked, and the green quotient stays on screen.
            textViewResidueUp.setTextColor(Color.RED);
            clearUpResidueLater();
        }
    }

    /**
     * Checks if the residueEntry equals the residue
     */
    private void checkDownResidue(int residueEntry) {
        TextView textViewResidue = findViewById(R.id.tvDuelResidue);

        // A correct down remainder scores for red, with the same reset of both sides and the same
        // new problem as a correct up remainder.
        if (residue == residueEntry) {
            downAnswerSolved = false;
            upAnswerSolved = false;
            textViewResidue.setTextColor(Color.GREEN);
            clearDownAnswerLater();
            clearUpAnswerLater();
            downAnswerDigits[0] = -1;
            downAnswerDigits[1] = -1;
            upAnswerDigits[0] = -1;
            upAnswerDigits[1] = -1;
            downResidueDigits[0] = -1;
            downResidueDigits[1] = -1;
            upResidueDigits[0] = -1;
            upResidueDigits[1] = -1;
            generateProblem();
            redScore++;
            updateScore("RED");
            soundPlayer.playSound(getApplicationContext(), 1);
        } else {
            // The down quotient stays accepted and only its remainder field is blanked for another
            // try.
            textViewResidue.setTextColor(Color.RED);
            clearDownResidueLater();
        }
    }

    /**
     * Sets the enabled state of all duel button groups
     */
    private void setButtonsEnabled(boolean enable) {
        // View.setEnabled does not reach a layout's children, so besides the two tables each of
        // the 20 keypad buttons is switched one by one.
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

        if (enable) {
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
     * Called when the timer expires, ending the duel
     */
    private void endDuel() {
        TextView tvDuelTimer = findViewById(R.id.tvDuelTimer);
        tvDuelTimer.setText(R.string.string_tvTimerTimeTrialDone);

        // Clearing the flag makes any pending computer move do nothing, which also ends its chain
        // of reposts; it also makes onPause skip cancelling the finished timer.
        duelRunning = false;
        // Disabled keypads stop human input after the end, because the key handlers themselves
        // never check duelRunning.
        setButtonsEnabled(false);

        // Equal scores, including 0 to 0, show the tie banner.
        if (redScore > blueScore) {
            setRedWinVisible(true);
        } else if (blueScore > redScore) {
            setBlueWinVisible(true);
        } else {
            setTieWinVisible(true);
        }

        musicPlayer.stop();
        soundPlayer.playSound(getApplicationContext(), 3);
    }

    /**
     * Generates a new division problem with a remainder
     */
    private void generateProblem() {
        // Example: topValue 7, residue 3 and answer 5 give bottomValue 38, so both sides see 38
        // and 7 and must enter 5 and then 3.
        int old_topValue = topValue;

        // Random values are 0..11. The loop rejects 0 and the previous divisor, so the divisor is
        // 1..11 and changes from one problem to the next.
        topValue = (int) (Math.random() * 12);
        while (old_topValue == topValue || topValue == 0) {
            topValue = (int) (Math.random() * 12);
        }
        // The remainder is drawn from 0..topValue-1, so it is always a valid remainder; with
        // divisor 1 it is always 0.
        residue = (int) (Math.random() * topValue);

        int old_answer = answer;
        // Quotient 0..11, redrawn until it differs from the previous quotient.
        answer = (int) (Math.random() * 12);
        while (old_answer == answer) {
            answer = (int) (Math.random() * 12);
        }

        int old_bottomValue = bottomValue;
        bottomValue = answer * topValue + residue;
        if (bottomValue == 0) {
            answer = 0;
        }
        // If the dividend repeats the previous one, only the quotient is redrawn. Any other
        // quotient changes the dividend because topValue is at least 1; this redraw is not checked
        // against the previous quotient.
        while (old_bottomValue == bottomValue) {
            answer = (int) (Math.random() * 12);
            bottomValue = answer * topValue + residue;
        }

        // Digit count from log10: answer 11 gives floor(1.04) + 1 = 2. Zero has no logarithm and
        // is counted as one digit.
        if (answer == 0) {answerDigitCount = 1;}
        else {answerDigitCount = (int) Math.floor(Math.log10(answer)) + 1;}
        if (residue == 0) {residueDigitCount = 1;}
        else {residueDigitCount = (int) Math.floor(Math.log10(residue)) + 1;}

        int temp = answer;

        // Fills from the last used slot backward, so 11 becomes answerDigits[0] = 1 and
        // answerDigits[1] = 1, most significant first.
        for (int i = answerDigitCount; i != 0; i--) {
            answerDigits[i - 1] = temp % 10;
            temp /= 10;
        }

        temp = residue;

        for (int i = residueDigitCount; i != 0; i--) {
            residueDigits[i - 1] = temp % 10;
            temp /= 10;
        }

        showProblem();
    }

    /**
     * Completely clears all problem numbers
     */
    private void clearNumbers() {
        // Called from onCreate, so no problem numbers show before a duel starts.
        TextView tvDuelTopNumber = findViewById(R.id.tvDuelTopNumber);
        TextView tvDuelTopNumberUp = findViewById(R.id.tvDuelTopNumberUp);
        TextView tvDuelBottomNumber = findViewById(R.id.tvDuelBottomNumber);
        TextView tvDuelBottomNumberUp = findViewById(R.id.tvDuelBottomNumberUp);

        tvDuelTopNumber.setText("     ");
        tvDuelTopNumberUp.setText("     ");
        tvDuelBottomNumber.setText("     ");
        tvDuelBottomNumberUp.setText("     ");
    }

    /**
     * Schedules the next AI move based on difficulty
     */
    private void scheduleAiMove() {
        // The delay is uniform in [0, (4 - ordinal) * 2000) ms, so a higher ordinal means faster
        // moves; ordinal 1 gives a move within 6000 ms.
        int delay = (int) ((4 - difficulty.ordinal()) * Math.random() * 2000);
        // The chance of a correct digit is 0.6 + ordinal / 10, e.g. 0.8 for ordinal 2. The float
        // divisor keeps the fraction, and the chance is drawn once when the move is scheduled, not
        // when it runs.
        final boolean useCorrectDigit = Math.random() < 0.6 + difficulty.ordinal() / 10F;
        // Each move posts the next one, forming a chain that runs on the UI thread.
        computerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Index 2 means both buffer slots are filled; otherwise the first empty slot tells
                // which correct digit comes next. For a one-digit quotient the buffer stays empty,
                // so slot 0 is always used.
                int digitIndex = 2;
                // With upSideActive the computer works the down keypad: first the quotient, then,
                // once downAnswerSolved is set, the remainder.
                if (upSideActive) {
                    if (!downAnswerSolved) {
                        if (downAnswerDigits[0] == -1) {
                            digitIndex = 0;
                        } else if (downAnswerDigits[1] == -1) {
                            digitIndex = 1;
                        }
                        // A wrong choice is a random 0..8, which can still match the correct digit
                        // by chance.
                        int digit = useCorrectDigit ? answerDigits[digitIndex] : (int) Math.floor(Math.random() * 9);
                        // Checked when the delayed move runs, so a duel that ended meanwhile gets
                        // no input and the chain stops. onPause removes the pending move.
                        if (duelRunning) {
                            enterDownAnswer(digit);
                            // Each repost draws a fresh random delay and accuracy for the next
                            // digit.
                            scheduleAiMove();
                        }
                    } else {
                        // Remainder entry on the down side, using the same first-empty-slot rule
                        // on the remainder buffer.
                        if (downResidueDigits[0] == -1) {
                            digitIndex = 0;
                        } else if (downResidueDigits[1] == -1) {
                            digitIndex = 1;
                        }
                        int digit = useCorrectDigit ? residueDigits[digitIndex] : (int) Math.floor(Math.random() * 9);
                        if (duelRunning) {
                            enterDownResidue(digit);
                            scheduleAiMove();
                        }
                    }
                } else {
                    // Mirror of the branch above for the up keypad, scoring for blue.
                    if (!upAnswerSolved) {
                        if (upAnswerDigits[0] == -1) {
                            digitIndex = 0;
                        } else if (upAnswerDigits[1] == -1) {
                            digitIndex = 1;
                        }
                        int digit = useCorrectDigit ? answerDigits[digitIndex] : (int) Math.floor(Math.random() * 9);
                        if (duelRunning) {
                            enterUpAnswer(digit);
                            scheduleAiMove();
                        }
                    } else {
                        if (upResidueDigits[0] == -1) {
                            digitIndex = 0;
                        } else if (upResidueDigits[1] == -1) {
                            digitIndex = 1;
                        }
                        int digit = useCorrectDigit ? residueDigits[digitIndex] : (int) Math.floor(Math.random() * 9);
                        if (duelRunning) {
                            enterUpResidue(digit);
                            scheduleAiMove();
                        }
                    }
                }
            }
        }, delay);
    }

    /**
     * Schedules the first AI move after a 1 second delay
     */
    private void scheduleFirstAiMove() {
        // Waits 1 s before the first scheduleAiMove, which then adds its own random delay. The
        // wait is posted on computerHandler, so onPause removes it too.
        computerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleAiMove();
            }
        }, 1000);
    }

    /**
     * Starts the countdown timer
     */
    private void startTimer() {
        // The timer text stays hidden until the first duel starts.
        setTimerVisible(true);
        final TextView timerView = findViewById(R.id.tvDuelTimer);
        // Timer counts down the remaining time in 50ms intervals
        this.countDownTimer = new CountDownTimer(timeLeft, 50) {
            @Override
            public void onFinish() {
                timeLeft = 0;
                // endDuel shows the result, stops the music and disables both keypads.
                endDuel();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // "ss:SS" prints the seconds field and the millisecond field padded to at least
                // two digits, so 12345 ms shows as 12:345 and 5040 ms as 05:40.
                SimpleDateFormat sdf = new SimpleDateFormat("ss:SS");
                timerView.setText(sdf.format(new Date(millisUntilFinished)));
                // Keeps the remaining time so onResume can restart the timer from there.
                timeLeft = (int) millisUntilFinished;
            }
        }.start();
    }

    /**
     * Handles entry of up answer digits
     */
    private void enterUpAnswer(int digit) {
        TextView tv = findViewById(R.id.tvDuelAnswerUp);
        // A one-digit quotient is complete after one keypress, so the digit goes straight to the
        // full check.
        if (answerDigitCount == 1) {
            tv.setText(String.valueOf(digit));
            checkUpAnswer(digit);
        } else if (answerDigitCount == 2) {
            // Two digits: the first is shown, buffered and checked against the tens digit. The
            // second forms the entry, e.g. 1 then 1 gives 11, and the buffer is emptied before the
            // full check.
            if (upAnswerDigits[0] == -1) {
                tv.setText(String.valueOf(digit));
                upAnswerDigits[0] = digit;
                checkUpAnswerDigit(digit, 2);
            } else {
                int entry = upAnswerDigits[0] * 10 + digit;
                tv.setText(String.valueOf(entry));
                upAnswerDigits[0] = -1;
                checkUpAnswer(entry);
            }
        } else {
            // Three digits: the first two are checked one at a time, with the display showing the
            // partial number, and the third completes it, e.g. 1, 0, 2 gives 102.
            if (upAnswerDigits[0] == -1) {
                tv.setText(String.valueOf(digit));
                upAnswerDigits[0] = digit;
                checkUpAnswerDigit(digit, 3);
            } else if (upAnswerDigits[1] == -1) {
                tv.setText(String.valueOf(upAnswerDigits[0] * 10 + digit));
                upAnswerDigits[1] = digit;
                checkUpAnswerDigit(digit, 2);
            } else {
                int entry = upAnswerDigits[0] * 100 + upAnswerDigits[1] * 10 +
                        digit;
                tv.setText(String.valueOf(entry));
                upAnswerDigits[0] = -1;
                upAnswerDigits[1] = -1;
                checkUpAnswer(entry);
            }
        }
    }

    /**
     * Handles entry of down answer digits
     */
    private void enterDownAnswer(int digit) {
        TextView tv = findViewById(R.id.tvDuelAnswer);
        // Same entry rules as enterUpAnswer, applied to the down field and the down buffer.
        if (answerDigitCount == 1) {
            tv.setText(String.valueOf(digit));
            checkDownAnswer(digit);
        } else if (answerDigitCount == 2) {
            if (downAnswerDigits[0] == -1) {
                tv.setText(String.valueOf(digit));
                downAnswerDigits[0] = digit;
                checkDownAnswerDigit(digit, 2);
            } else {
                int entry = downAnswerDigits[0] * 10 + digit;
                tv.setText(String.valueOf(entry));
                downAnswerDigits[0] = -1;
                checkDownAnswer(entry);
            }
        } else {
            if (downAnswerDigits[0] == -1) {
                tv.setText(String.valueOf(digit));
                downAnswerDigits[0] = digit;
                checkDownAnswerDigit(digit, 3);
            } else if (downAnswerDigits[1] == -1) {
                tv.setText(String.valueOf(downAnswerDigits[0] * 10 + digit));
                downAnswerDigits[1] = digit;
                checkDownAnswerDigit(digit, 2);
            } else {
                int entry = downAnswerDigits[0] * 100 + downAnswerDigits[1] *
                        10 + digit;
                tv.setText(String.valueOf(entry));
                downAnswerDigits[0] = -1;
                downAnswerDigits[1] = -1;
                checkDownAnswer(entry);
            }
        }
    }

    /**
     * Displays the problem on screen
     */
    private void showProblem() {
        TextView tvDuelTopNumber = findViewById(R.id.tvDuelTopNumber);
        TextView tvDuelTopNumberUp = findViewById(R.id.tvDuelTopNumberUp);
        TextView tvDuelBottomNumber = findViewById(R.id.tvDuelBottomNumber);
        TextView tvDuelBottomNumberUp = findViewById(R.id.tvDuelBottomNumberUp);
        // Both halves show the same divisor and dividend, so the two sides race on one problem.
        String topNumber = String.valueOf(topValue);
        String bottomNumber = String.valueOf(bottomValue);

        tvDuelTopNumber.setText(topNumber);
        tvDuelTopNumberUp.setText(topNumber);
        tvDuelBottomNumber.setText(bottomNumber);
        tvDuelBottomNumberUp.setText(bottomNumber);
    }

    /**
     * Handles entry of up residue digits
     */
    private void enterUpResidue(int digit) {
        TextView tv = findViewById(R.id.tvDuelResidueUp);
        // A one-digit remainder is checked in one step. A two-digit remainder, only 10, has its
        // first digit checked and is then combined with the second, e.g. 1 then 0 gives 10.
        if (residueDigitCount == 1) {
            tv.setText(String.valueOf(digit));
            checkUpResidue(digit);
        } else {
            if (upResidueDigits[0] == -1) {
                tv.setText(String.valueOf(digit));
                upResidueDigits[0] = digit;
                checkUpResidueDigit(digit);
            } else {
                int entry = upResidueDigits[0] * 10 + digit;
                tv.setText(String.valueOf(entry));
                upResidueDigits[0] = -1;
                checkUpResidue(entry);
            }
        }
    }

    /**
     * Handles entry of down residue digits
     */
    private void enterDownResidue(int digit) {
        TextView tv = findViewById(R.id.tvDuelResidue);
        // Same two paths as enterUpResidue, for the down field and buffer.
        if (residueDigitCount == 1) {
            tv.setText(String.valueOf(digit));
            checkDownResidue(digit);
        } else {
            if(downResidueDigits[0] == -1) {
                tv.setText(String.valueOf(digit));
                downResidueDigits[0] = digit;
                checkDownResidueDigit(digit);
            } else {
                int entry = downResidueDigits[0] * 10 + digit;
                tv.setText(String.valueOf(entry));
                downResidueDigits[0] = -1;
                checkDownResidue(entry);
            }
        }
    }

    /**
     * Updates the score display for the specified team
     */
    private void updateScore(String color) {
        // Keys are the exact strings passed by the remainder checks; any other string updates
        // nothing.
        switch (color) {
            case "BLUE": {
                TextView tvBLUEScoreNum = findViewById(R.id.tvBLUEScoreNum);
                tvBLUEScoreNum.setText(String.valueOf(blueScore));
                break;
            }
            case "RED": {
                TextView tvREDScoreNum = findViewById(R.id.tvREDScoreNum);
                tvREDScoreNum.setText(String.valueOf(redScore));
                break;
            }
        }
    }

    /******************************************************************************
     * Dialog method
     ******************************************************************************/

    /**
     * Sets the visibility of the help buttons
     */
    private void setHelpVisible(boolean visible) {
        // startDuel calls this with false, so the help buttons leave the screen while a duel runs.
        Button btnDuelHelp = findViewById(R.id.btnDuelHelp);
        Button btnDuelHelpUp = findViewById(R.id.btnDuelHelpUp);
        if (visible) {
            btnDuelHelp.setVisibility(View.VISIBLE);
            btnDuelHelpUp.setVisibility(View.VISIBLE);
        } else {
            btnDuelHelp.setVisibility(View.INVISIBLE);
            btnDuelHelpUp.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Creates and shows the help dialog
     */
    public DialogFragment createHelpDialog() {
        // Hands the dialog this activity's music and sound players before showing it under the tag
        // HelpDialogFragment, and returns it so the caller can adjust it.
        FragmentManager fm = getSupportFragmentManager();
        HelpDialogFragment helpDialog;
        helpDialog = new HelpDialogFragment();
        helpDialog.setMusicPlayer(musicPlayer);
        helpDialog.setSoundPlayer(soundPlayer);
        helpDialog.show(fm, "HelpDialogFragment");
        return helpDialog;
    }

    /**
     * Opens the help dialog when help button is pressed
     */
    public void helpDuel(View view) {
        soundPlayer.playSound(getApplicationContext(), 2);
        DialogFragment helpDialog = createHelpDialog();
        // A non-cancelable DialogFragment is not closed by the back button or by a touch outside
        // it.
        helpDialog.setCancelable(false);
    }

    /******************************************************************************
     * Visibility methods
     ******************************************************************************/

    /**
     * Sets the visibility of the play buttons and level selection
     */
    private void setMenuVisible(boolean visible) {
        // Each half has its own play button and level table, and all four are shown or hidden
        // together.
        Button btnDuelPlay = findViewById(R.id.btnDuelPlay);
        Button btnDuelPlayUp = findViewById(R.id.btnDuelPlayUp);
        TableLayout duelAct_levelTableLayout = findViewById(R.id.duelAct_levelTableLayout);
        TableLayout duelAct_levelTableLayoutUp = findViewById(R.id.duelAct_levelTableLayoutUp);
        if (visible) {
            btnDuelPlay.setVisibility(View.VISIBLE);
            btnDuelPlayUp.setVisibility(View.VISIBLE);
            duelAct_levelTableLayout.setVisibility(View.VISIBLE);
            duelAct_levelTableLayoutUp.setVisibility(View.VISIBLE);
        } else {
            btnDuelPlay.setVisibility(View.INVISIBLE);
            btnDuelPlayUp.setVisibility(View.INVISIBLE);
            duelAct_levelTableLayout.setVisibility(View.INVISIBLE);
            duelAct_levelTableLayoutUp.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Sets the visibility of the text picture for the blue player win
     */
    private void setBlueWinVisible(boolean visible) {
        // Each result banner exists once per half, and both copies change together so each player
        // reads it facing their own side.
        TextView tvDuelBLUEWin = findViewById(R.id.tvDuelBLUEWin);
        TextView tvDuelBLUEWinUp = findViewById(R.id.tvDuelBLUEWinUp);
        if (visible) {
            tvDuelBLUEWin.setVisibility(View.VISIBLE);
            tvDuelBLUEWinUp.setVisibility(View.VISIBLE);
        } else {
            tvDuelBLUEWin.setVisibility(View.INVISIBLE);
            tvDuelBLUEWinUp.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Sets the visibility of the text picture for the red player win
     */
    private void setRedWinVisible(boolean visible) {
        TextView tvDuelREDWin = findViewById(R.id.tvDuelREDWin);
        TextView tvDuelREDWinUp = findViewById(R.id.tvDuelREDWinUp);
        if (visible) {
            tvDuelREDWin.setVisibility(View.VISIBLE);
            tvDuelREDWinUp.setVisibility(View.VISIBLE);
        } else {
            tvDuelREDWin.setVisibility(View.INVISIBLE);
            tvDuelREDWinUp.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Sets the visibility the text picture for the tie
     */
    private void setTieWinVisible(boolean visible) {
        // The tie banner follows the same two-copy rule as the win banners.
        TextView tvDuelTIEWin = findViewById(R.id.tvDuelTIEWin);
        TextView tvDuelTIEWinUp = findViewById(R.id.tvDuelTIEWinUp);
        if (visible) {
            tvDuelTIEWin.setVisibility(View.VISIBLE);
            tvDuelTIEWinUp.setVisibility(View.VISIBLE);
        } else {
            tvDuelTIEWin.setVisibility(View.INVISIBLE);
            tvDuelTIEWinUp.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Sets the visibility of the timer
     */
    private void setTimerVisible(boolean visible) {
        // Shown by startTimer; nothing here hides it again when the duel ends, since endDuel only
        // changes its text.
        TextView tvDuelTimer = findViewById(R.id.tvDuelTimer);
        if (visible) {
            tvDuelTimer.setVisibility(View.VISIBLE);
        } else {
            tvDuelTimer.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Sets the visibility of the tutorial
     */
    private void setTutorialVisible(boolean visible) {
        // Six tutorial texts, three per half, are shown or hidden together; startDuel hides them.
        TextView tvDuelTutorial = findViewById(R.id.tvDuelTutorial);
        TextView tvDuelTutorialUp = findViewById(R.id.tvDuelTutorialUp);
        TextView tvDuelTutorialVs = findViewById(R.id.tvDuelTutorialVs);
        TextView tvDuelTutorialVsUp = findViewById(R.id.tvDuelTutorialVsUp);
        TextView tvDuelTutorialSolo = findViewById(R.id.tvDuelTutorialSolo);
        TextView tvDuelTutorialSoloUp = findViewById(R.id.tvDuelTutorialSoloUp);
        if (visible) {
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

    /*****************************************************************
     * Button methods
     *****************************************************************/

    /**
     * Swaps the 1-3 and 7-9 rows of both number pads when the keypad
     * setting differs from the current layout
     */
    public void updateButtonLabels() {
        // Runs on every resume and dialog dismissal. It only acts when the stored keypad setting
        // differs from calculatorLayoutShown, so repeated calls are harmless.
        boolean calculatorLayout = AppSettings.isCalculatorLayout(getApplicationContext());
        TableLayout tableLayoutDuelButtons = findViewById(R.id.tableLayoutDuelButtons);
        TableLayout tableLayoutDuelButtonsUp = findViewById(R.id.tableLayoutDuelButtonsUp);

        // Acts only when the setting and the shown layout differ. Flipping the flag first means
        // the next call sees the arrangement this call creates.
        if ((calculatorLayout && !calculatorLayoutShown) || (!calculatorLayout && calculatorLayoutShown)) {
            calculatorLayoutShown = !calculatorLayoutShown;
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

            // Swap texts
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

            // Swap ids
            int temp1 = btnDuel1.getId();
            int temp2 = btnDuel2.getId();
            int temp3 = btnDuel3.getId();
            // Ids move together with the labels, because the key handlers read the digit from the
            // id's resource name. After the swap, the button given the string_btnAsknum7 label
            // carries btnDuel7. A later call finds the buttons by their new ids and swaps them
            // back, so each button's label and id stay paired.
            btnDuel1.setId(R.id.btnDuel7);
            btnDuel2.setId(R.id.btnDuel8);
            btnDuel3.setId(R.id.btnDuel9);
            btnDuel7.setId(temp1);
            btnDuel8.setId(temp2);
            btnDuel9.setId(temp3);

            // Same id swap for the up keypad.
            temp1 = btnDuelUp1.getId();
            temp2 = btnDuelUp2.getId();
            temp3 = btnDuelUp3.getId();
            btnDuelUp1.setId(R.id.btnDuelUp7);
            btnDuelUp2.setId(R.id.btnDuelUp8);
            btnDuelUp3.setId(R.id.btnDuelUp9);
            btnDuelUp7.setId(temp1);
            btnDuelUp8.setId(temp2);
            btnDuelUp9.setId(temp3);

            // Requests a redraw of both keypads with their new labels.
            tableLayoutDuelButtons.invalidate();
            tableLayoutDuelButtonsUp.invalidate();
        }
    }

    /**
     * Handles a number button press of the blue (up) player
     */
    public void numberPressedBLUEUP(View view) {
        // Reads the digit from the pressed view's id name, so it follows the swapped ids rather
        // than the button's place on screen. A name that matches no case leaves the digit at 0.
        String resourceName = getResources().getResourceEntryName(view.getId());
        int digit = 0;

        switch (resourceName) {
            case "btnDuelUp0":
                digit = 0;
                break;
            case "btnDuelUp1":
                digit = 1;
                break;
            case "btnDuelUp2":
                digit = 2;
                break;
            case "btnDuelUp3":
                digit = 3;
                break;
            case "btnDuelUp4":
                digit = 4;
                break;
            case "btnDuelUp5":
                digit = 5;
                break;
            case "btnDuelUp6":
                digit = 6;
                break;
            case "btnDuelUp7":
                digit = 7;
                break;
            case "btnDuelUp8":
                digit = 8;
                break;
            case "btnDuelUp9":
                digit = 9;
                break;
        }

        soundPlayer.playSound(getApplicationContext(), 0);
        // Until the up quotient is solved, presses build the quotient; afterwards they build the
        // remainder.
        if (!upAnswerSolved) {
            enterUpAnswer(digit);
        } else {
            enterUpResidue(digit);
        }
    }

    /**
     * Handles a number button press of the red (down) player
     */
    public void numberPressedREDDOWN(View view) {
        // Same id-name mapping for the down keypad, whose points go to red.
        String resourceName = getResources().getResourceEntryName(view.getId());
        int digit = 0;

        switch (resourceName) {
            case "btnDuel0":
                digit = 0;
                break;
            case "btnDuel1":
                digit = 1;
                break;
            case "btnDuel2":
                digit = 2;
                break;
            case "btnDuel3":
                digit = 3;
                break;
            case "btnDuel4":
                digit = 4;
                break;
            case "btnDuel5":
                digit = 5;
                break;
            case "btnDuel6":
                digit = 6;
                break;
            case "btnDuel7":
                digit = 7;
                break;
            case "btnDuel8":
                digit = 8;
                break;
            case "btnDuel9":
                digit = 9;
                break;
        }

        soundPlayer.playSound(getApplicationContext(), 0);
        if (!downAnswerSolved) {
            enterDownAnswer(digit);
        } else {
            enterDownResidue(digit);
        }
    }

    /*********************************************************
     * Android life cycle methods
     *********************************************************/

    /**
     * Handles the back button, ending the duel
     * and closing the activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The guard skips cancel when the duel is not running, which covers the null timer before
        // any duel and a timer already cancelled or finished.
        if (duelRunning) {
            countDownTimer.cancel();
        }
        duelRunning = false;
        setButtonsEnabled(true);
        setBlueWinVisible(false);
        setRedWinVisible(false);
        setTieWinVisible(false);
        musicPlayer.stop();
        soundPlayer.release();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duel4);

        // Every later sound and music call relies on these players being created here.
        musicPlayer = new MusicPlayer(this);
        soundPlayer = new SoundPlayer(this, 2);
        TextScaler.applyTextSizes(this, 2);

        // Blanks the problem fields so the screen starts with no numbers.
        clearNumbers();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Rechecks the keypad layout setting whenever a dialog reports its dismissal here.
        updateButtonLabels();
    }

    @Override
    protected void onPause() {

        // Pausing stops the timer and music, and removes any pending computer move.
        musicPlayer.stop();
        // The same guard as the back handler keeps cancel away from a null or stopped timer.
        // timeLeft keeps the value from the last tick.
        if (duelRunning) {
            countDownTimer.cancel();
        }
        duelRunning = false;
        // The null token removes every pending runnable on computerHandler, including the
        // first-move wait. The 100 ms clearing runnables use their own handlers and still run.
        computerHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        updateButtonLabels();
        // Resumes only a duel that has started (a timer exists) and has time left. A fresh or
        // finished screen is left alone.
        if (countDownTimer != null) {
            if (timeLeft > 0) {
                duelRunning = true;
                // The computer restarts through scheduleAiMove directly, without the 1 s
                // first-move wait.
                musicPlayer.play(this, 2, true);
                if (this.difficulty != DuelActivity.Difficulty.VS) {
                    scheduleAiMove();
                }
                // A new CountDownTimer starts from timeLeft, e.g. 12345 ms if the last tick before
                // the pause saw that value.
                startTimer();
            }
        }
        super.onResume();
    }

    /**
     * Releases the sound player; the back and quit handlers release it too, and a second release
     * is harmless.
     */
    @Override
    protected void onDestroy() {
        soundPlayer.release();
        super.onDestroy();
    }

    /**
     * Handles quit button press
     * and ends the duel
     */
    public void quitDuel(View view) {
        // Same guard as onBackPressed against cancelling a missing or stopped timer.
        if (duelRunning) {
            countDownTimer.cancel();
        }
        duelRunning = false;
        setButtonsEnabled(true);
        setBlueWinVisible(false);
        setRedWinVisible(false);
        setTieWinVisible(false);
        soundPlayer.playSound(getApplicationContext(), 2);

        // release sound player
        soundPlayer.release();
        // Music is not stopped here; onPause stops it when the finishing activity leaves the
        // screen.
        finish();
    }

    /**
     * Handles start button press,
     * starting a new duel with the chosen difficulty
     * and updating UI
     */
    public void startDuel(View view) {
        musicPlayer.play(this, 2, true);
        soundPlayer.playSound(getApplicationContext(), 2);
        duelRunning = true;
        setButtonsEnabled(true);
        setMenuVisible(false);
        setHelpVisible(false);
        setTutorialVisible(false);
        // The problem is drawn before the difficulty is read, and both happen after the menu, help
        // and tutorial are hidden.
        generateProblem();
        showProblem();
        // Difficulty and side come from the pressed button's id name. A name containing 3 gives
        // HARD, else 2 gives MEDIUM, else 1 gives EASY, else VS. The tests run in that order, so a
        // name with both 3 and 1 gives HARD.
        String resourceName = getResources().getResourceEntryName(view.getId());
        if (resourceName.contains("3")) {
            this.difficulty = DuelActivity.Difficulty.HARD;
        } else if (resourceName.contains("2")) {
            this.difficulty = DuelActivity.Difficulty.MEDIUM;
        } else if (resourceName.contains("1")) {
            this.difficulty = DuelActivity.Difficulty.EASY;
        } else {
            this.difficulty = DuelActivity.Difficulty.VS;
        }
        // A name containing Up puts the computer on the down keypad; otherwise it plays the up
        // keypad.
        this.upSideActive = resourceName.contains("Up");
        if (this.difficulty != DuelActivity.Difficulty.VS) {
            scheduleFirstAiMove();
        }
        // The timer starts from timeLeft, which is 30000 ms on a fresh screen.
        startTimer();
    }

    /**
     * Clears up answer and residue after short delay
     */
    public void clearUpAnswerLater() {
        // Waits 100 ms so the red or green colour is visible, then resets both up fields to black
        // and empty. The remainder field is blanked along with the quotient.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tvAnswerUp = findViewById(R.id.tvDuelAnswerUp);
                TextView tvResidueUp = findViewById(R.id.tvDuelResidueUp);
                tvAnswerUp.setTextColor(Color.BLACK);
                tvResidueUp.setTextColor(Color.BLACK);
                tvAnswerUp.setText("");
                tvResidueUp.setText("");
            }
        }, 100);
    }

    /**
     * Clears down answer after short delay
     */
    public void clearDownAnswerLater() {
        // Same 100 ms clear for both down fields; the handler is bound to the calling thread's
        // looper, the UI thread here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tvAnswer = findViewById(R.id.tvDuelAnswer);
                TextView tvResidue = findViewById(R.id.tvDuelResidue);
                tvAnswer.setTextColor(Color.BLACK);
                tvResidue.setTextColor(Color.BLACK);
                tvAnswer.setText("");
                tvResidue.setText("");
            }
        }, 100);
    }

    /**
     * Clears up residue after short delay
     */
    public void clearUpResidueLater() {
        // Blanks only the up remainder after 100 ms, leaving an accepted quotient on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tvResidueUp = findViewById(R.id.tvDuelResidueUp);
                tvResidueUp.setTextColor(Color.BLACK);
                tvResidueUp.setText("");
            }
        }, 100);
    }

    /**
     * Clears down residue after short delay
     */
    public void clearDownResidueLater() {
        // Blanks only the down remainder after 100 ms, so the down side can retype just the
        // remainder.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView tvResidue = findViewById(R.id.tvDuelResidue);
                tvResidue.setTextColor(Color.BLACK);
                tvResidue.setText("");
            }
        }, 100);
    }
}
