/*
 * Runs a timed multiplication duel on one screen, with a red keypad on the down half and a blue
 * keypad on the up half, both answering the same problem. startDuel draws a problem, starts a
 * countdown from timeLeft and, when a level button was pressed, starts a computer player that
 * types on the half the human did not choose. Each digit, from a button or from the computer, goes
 * through enterUpDigit or enterDownDigit, which fill that side's digit buffer, check leading
 * digits early with the validate methods and check the full number with the check methods. The
 * first correct answer scores for its side, clears both buffers and draws a new problem for both
 * halves. When the timer finishes, endRound disables the keypads and shows the winner; onPause
 * freezes the round and onResume restarts it from the time left.
 */
package com.calretro.multiplicationninja.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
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
 * 2-player duel with three levels of computer opponent
 *
 */

public class DuelActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener,
        HelpDialogFragment.HelpDialogListener, DialogInterface.OnDismissListener {

    /**
     * True while a round is in progress. startDuel and onResume set it; endRound, onPause,
     * onBackPressed and quitDuel clear it. Pending computer moves check it before typing, and the
     * lifecycle handlers check it before cancelling timer.
     */
    boolean roundRunning            = false;
    /**
     * Time left in the round in milliseconds, 30000 before it starts. Each timer tick stores it,
     * and the finish leaves 0.
     */
    int     timeLeft                = 30000;

    /**
     * Null until the first startTimer call. Each later startTimer call replaces it with a new
     * countdown.
     */
    CountDownTimer timer;
    /**
     * Posts the computer's moves, so that onPause can remove the pending one.
     */
    Handler computerHandler         = new Handler();

    /**
     * Operands run from 0 to 11. They start at -1, so the first draw in newProblem can never match
     * the previous value and is never redrawn.
     */
    int topOperand      = -1;
    int bottomOperand   = -1;

    /**
     * A value of -1 marks an empty slot. Slot 0 holds the first digit typed and slot 1 the second,
     * which is used only for 3-digit answers. The final digit is never stored; it is combined with
     * these slots at once.
     */
    int     downDigits[]    = { -1, -1 };   // used to store the answer digits for each player as they are entered
    int     upDigits[]      = { -1, -1 };   // used to store the answer digits for each player as they are entered

    /**
     * expectedAnswer is the product, from 0 to 121. answerDigitCount is 1, 2 or 3, and
     * answerDigits holds that many digits, most significant first. Entries past the count keep
     * digits from earlier problems and are not read.
     */
    int expectedAnswer = 0;
    int answerDigitCount = 0;
    int answerDigits[] = { -1, -1, -1 };

    /**
     * Scores build up across the activity's life. Only a correct answer changes them, and
     * updateScore shows the new value.
     */
    int blueScore = 0;
    int redScore = 0;

    MusicPlayer musicPlayer;
    SoundPlayer soundPlayer;
    /**
     * Records whether the keypads currently show the labels in their original layout order (true)
     * or with the 1-2-3 and 7-8-9 rows exchanged (false). swapButtonLabels compares it with the
     * setting.
     */
    boolean calculatorLayoutShown       = true;
    /**
     * True when the button that started the round has "Up" in its resource name. The computer then
     * types on the down keypad; otherwise it types on the up keypad.
     */
    boolean upPlayerActive              = false;

    /**
     * The ordinal (VS 0 to HARD 3) sets the computer's delay and accuracy in scheduleComputerMove.
     * VS means two humans and no computer player.
     */
    enum Difficulty { VS, EASY, MEDIUM, HARD }
    Difficulty difficulty = Difficulty.VS;

    //-----------------------------------------------------------------------------------------------------

    private void checkUpAnswer(int answer){

        // Judges a complete blue answer. The caller has already emptied the blue slots it used, so
        // a wrong answer only needs the red flash and the delayed clear.
        TextView answerField = (TextView) findViewById(R.id.tvDuelAnswerUp);

        if (expectedAnswer == answer){
            answerField.setTextColor(Color.GREEN);
            clearDownAnswerLater();
            clearUpAnswerLater();
            // Both players' buffers are reset, not only blue's. Otherwise red's half-typed digits,
            // made for the old problem, would combine with digits typed for the new one.
            downDigits[0] = -1;
            downDigits[1] = -1;
            upDigits[0] = -1;
            upDigits[1] = -1;
            newProblem();
            blueScore = blueScore + 1;
            updateScore("BLUE");
            soundPlayer.playSound(getApplicationContext(), 1);
        }

        else {
            // Red text shows for 100 ms, and then clearUpAnswerLater blanks the field and sets the
            // colour back to black.
            answerField.setTextColor(Color.RED);
            clearUpAnswerLater();
        }

    }

    //-----------------------------------------------------------------------------------------------------

    private void checkDownAnswer(int answer){

        // Mirrors checkUpAnswer for the red (down) field. A correct answer resets both buffers,
        // draws a new problem and scores for red.
        TextView answerField = (TextView) findViewById(R.id.tvDuelAnswer);

        if (expectedAnswer == answer){
            answerField.setTextColor(Color.GREEN);
            clearDownAnswerLater();
            clearUpAnswerLater();
            downDigits[0] = -1;
            downDigits[1] = -1;
            upDigits[0] = -1;
            upDigits[1] = -1;
            newProblem();
            redScore = redScore + 1;
            updateScore("RED");
            soundPlayer.playSound(getApplicationContext(), 1);
        }

        else {
            answerField.setTextColor(Color.RED);
            clearDownAnswerLater();
        }

    }

    //-----------------------------------------------------------------------------------------------------

    private void validateUpDigit(int given, int pos){

        // Checks one leading digit of a blue answer before the answer is complete. A pos of 3
        // compares the digit with the hundreds digit; a pos of 2 compares it with the tens digit.
        // So 2 serves both the first digit of a 2-digit answer and the second digit of a 3-digit
        // one. For 108, typing 1 is checked against 108/100 = 1 and then 0 against (108/10) % 10 =
        // 0. On a mismatch both slots are emptied, so the next press starts the answer over.
        TextView answerField = (TextView) findViewById(R.id.tvDuelAnswerUp);

        if (pos == 2){  // first digit (in 2-digit answer)
            if (given != ( Math.floor(expectedAnswer/10) % 10 ) ){   // expected answer digit is in the TENS position
                answerField.setTextColor(Color.RED);
                clearUpAnswerLater();
                upDigits[0] = -1;   // reset both digits entered so far
                upDigits[1] = -1;
            }
        }

        else{   // first digit (in 3-digit answer)
            if (given != ( Math.floor(expectedAnswer/100) ) ){   // expected answer digit is in the HUNDREDS position
                answerField.setTextColor(Color.RED);
                clearUpAnswerLater();
                upDigits[0] = -1;   // reset both digits entered so far
                upDigits[1] = -1;
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------

    private void validateDownDigit(int given, int pos){

        // Mirrors validateUpDigit for the red buffer and field. The same pos rule applies: 3
        // checks the hundreds digit and 2 checks the tens digit.
        TextView answerField = (TextView) findViewById(R.id.tvDuelAnswer);

        if (pos == 2) {  // first digit (in 2-digit answer)
            if (given != ( Math.floor(expectedAnswer / 10) % 10) ) {   // expected answer digit is in the TENS position
                answerField.setTextColor(Color.RED);
                clearDownAnswerLater();
                downDigits[0] = -1;   // reset both digits entered so far
                downDigits[1] = -1;
            }
        }

        else{   // first digit (in 3-digit answer)
            if (given != ( Math.floor(expectedAnswer/100) ) ){   // expected answer digit is in the HUNDREDS position
                answerField.setTextColor(Color.RED);
                clearDownAnswerLater();
                downDigits[0] = -1;   // reset both digits entered so far
                downDigits[1] = -1;
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------

    private void setButtonsEnabled(boolean enable){

        // Buttons are found by id. After swapButtonLabels exchanges ids between buttons, these ten
        // ids per side still reach the same ten buttons, so all of them change state together.
        TableLayout buttonTable1 = (TableLayout) findViewById(R.id.tableLayoutDuelButtons);
        TableLayout buttonTable2 = (TableLayout) findViewById(R.id.tableLayoutDuelButtonsUp);

        Button btn0 = (Button) findViewById(R.id.btnDuel0);
        Button btn1 = (Button) findViewById(R.id.btnDuel1);
        Button btn2 = (Button) findViewById(R.id.btnDuel2);
        Button btn3 = (Button) findViewById(R.id.btnDuel3);
        Button btn4 = (Button) findViewById(R.id.btnDuel4);
        Button btn5 = (Button) findViewById(R.id.btnDuel5);
        Button btn6 = (Button) findViewById(R.id.btnDuel6);
        Button btn7 = (Button) findViewById(R.id.btnDuel7);
        Button btn8 = (Button) findViewById(R.id.btnDuel8);
        Button btn9 = (Button) findViewById(R.id.btnDuel9);

        Button btn10 = (Button) findViewById(R.id.btnDuelUp0);
        Button btn11 = (Button) findViewById(R.id.btnDuelUp1);
        Button btn12 = (Button) findViewById(R.id.btnDuelUp2);
        Button btn13 = (Button) findViewById(R.id.btnDuelUp3);
        Button btn14 = (Button) findViewById(R.id.btnDuelUp4);
        Button btn15 = (Button) findViewById(R.id.btnDuelUp5);
        Button btn16 = (Button) findViewById(R.id.btnDuelUp6);
        Button btn17 = (Button) findViewById(R.id.btnDuelUp7);
        Button btn18 = (Button) findViewById(R.id.btnDuelUp8);
        Button btn19 = (Button) findViewById(R.id.btnDuelUp9);

        if (enable) {

            buttonTable1.setEnabled(true);
            buttonTable2.setEnabled(true);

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

            btn10.setEnabled(true);
            btn11.setEnabled(true);
            btn12.setEnabled(true);
            btn13.setEnabled(true);
            btn14.setEnabled(true);
            btn15.setEnabled(true);
            btn16.setEnabled(true);
            btn17.setEnabled(true);
            btn18.setEnabled(true);
            btn19.setEnabled(true);

        }

        else{
            buttonTable1.setEnabled(false);
            buttonTable2.setEnabled(false);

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

            btn10.setEnabled(false);
            btn11.setEnabled(false);
            btn12.setEnabled(false);
            btn13.setEnabled(false);
            btn14.setEnabled(false);
            btn15.setEnabled(false);
            btn16.setEnabled(false);
            btn17.setEnabled(false);
            btn18.setEnabled(false);
            btn19.setEnabled(false);
        }
    }

    //-----------------------------------------------------------------------------------------------------

    private void endRound(){

        // Called from the timer's onFinish. Clearing roundRunning stops the computer: its pending
        // move still runs but neither types nor schedules another.
        roundRunning = false;

        TextView tvTimer = (TextView) findViewById(R.id.tvDuelTimer);
        tvTimer.setText(R.string.string_tvTimerTimeTrialDone);

        setButtonsEnabled(false);

        // Equal scores, including 0 to 0, show the tie message on both halves.
        if (redScore > blueScore){
            showRedWin(true);
        }
        else if (blueScore > redScore){
            showBlueWin(true);
        }
        else{
            showTieWin(true);
        }

        musicPlayer.stop();
        soundPlayer.playSound(getApplicationContext(), 3);
    }

    //-----------------------------------------------------------------------------------------------------

    private void newProblem(){

        // Each operand is redrawn until it differs from its previous value, so two problems in a
        // row never share the same top operand, nor the same bottom one. (int)(Math.random() * 12)
        // gives 0 to 11.
        int previousTop = topOperand;
        topOperand = (int) (Math.random() * 12);
        while (previousTop == topOperand)
            topOperand = (int) (Math.random() * 12);

        int previousBottom = bottomOperand;
        bottomOperand = (int) (Math.random() * 12);
        while (previousBottom == bottomOperand)
            bottomOperand = (int) (Math.random() * 12);

        expectedAnswer = topOperand * bottomOperand;
        // log10(0) is negative infinity, so a zero product is set to one digit directly.
        if (expectedAnswer == 0 ){
            answerDigitCount = 1;
        }
        else {
            // For 7 × 8 = 56, log10 is about 1.75, which gives 1 + 1 = 2 digits. For 10 × 10 =
            // 100, log10 is exactly 2, which gives 3 digits.
            answerDigitCount = (int) (Math.floor(Math.log10(expectedAnswer)) + 1);
        }

        // Splits the answer into digits from the last slot backwards. For 56, i = 2 stores 6 in
        // answerDigits[1], and i = 1 stores 5 in answerDigits[0].
        int tempAnswer = expectedAnswer;
        for(int i = answerDigitCount; i!=0; i--){
            answerDigits[i-1] = tempAnswer % 10;
            tempAnswer /= 10;
        }

        expectedAnswer = topOperand * bottomOperand;

        showProblem();
    }

    //-----------------------------------------------------------------------------------------------------

    private void clearAnswerViews(){

        TextView top1 = (TextView) findViewById(R.id.tvDuelTopNumber);
        TextView top2 = (TextView) findViewById(R.id.tvDuelTopNumberUp);
        TextView bot1 = (TextView) findViewById(R.id.tvDuelBottomNumber);
        TextView bot2 = (TextView) findViewById(R.id.tvDuelBottomNumberUp);
        TextView red = (TextView) findViewById(R.id.tvDuelAnswer);
        TextView blue = (TextView) findViewById(R.id.tvDuelAnswerUp);

        top1.setText("          ");
        top2.setText("          ");

        bot1.setText("          ");
        bot2.setText("          ");

        red.setText("          ");
        blue.setText("          ");
    }

    //-----------------------------------------------------------------------------------------------------

    private void scheduleComputerMove(){

        // MEDIUM waits up to 4000 ms and is accurate 70% of the time. Both values are fixed when
        // the move is scheduled, not when it runs.
        int delay = (int) (Math.random() * 2000 * (4 - difficulty.ordinal() ) ); // max of 6000 for easy, 2000 for hard
        boolean accurate = Math.random() < 0.5 + (difficulty.ordinal() / 10.0F); // 60% chance of accuracy for easy, 80% for hard

        Runnable comp = new Runnable() {
            @Override
            public void run() {

                // When the human plays the down side, the computer types on the up (blue) keypad.
                // Otherwise the else branch types on the down (red) keypad.
                if (!upPlayerActive) {

                    int randomDigit;
                    int pos = 2;    // default position is the third digit

                    // The next digit's position is the first empty slot of the computer's buffer.
                    // Both slots are filled only during a 3-digit answer, which leaves position 2
                    // for the last digit.
                    if (upDigits[0] == -1) {
                        pos = 0;
                    } else if (upDigits[1] == -1) {
                        pos = 1;
                    }

                    // The correct digit is read when the move runs, so if the other player solved
                    // the problem during the delay, the computer types a digit of the new problem.
                    // An inaccurate move types 0 to 8 at random, which can match the right digit
                    // by chance.
                    if (accurate) {
                        randomDigit = answerDigits[pos];
                    } else randomDigit = (int) (Math.floor(Math.random() * 9));

                    // The next move is scheduled only while the round runs, so endRound ends the
                    // chain. onPause removes its pending move and onResume starts a new one.
                    if (roundRunning) {
                        enterUpDigit(randomDigit);
                        scheduleComputerMove();
                    }
                } else {

                    int randomDigit;
                    int pos = 2;    // default position is the third digit

                    if (downDigits[0] == -1) {
                        pos = 0;
                    } else if (downDigits[1] == -1) {
                        pos = 1;
                    }

                    if (accurate) {
                        randomDigit = answerDigits[pos];
                    } else randomDigit = (int) (Math.floor(Math.random() * 9));

                    if (roundRunning) {
                        enterDownDigit(randomDigit);
                        scheduleComputerMove();
                    }
                }
            }
        };

        computerHandler.postDelayed(comp, delay);

    }

    //-----------------------------------------------------------------------------------------------------

    private void startComputerPlayer(){

        // Waits one second before the computer's first move. It posts through computerHandler, so
        // onPause also cancels this start.
        int delay = 1000;

        Runnable comp = new Runnable() {
            @Override
            public void run() {
                scheduleComputerMove();

            }
        };

        computerHandler.postDelayed(comp, delay);

    }

    //-----------------------------------------------------------------------------------------------------

    private void startTimer(){

        // Counts down from timeLeft in 50 ms ticks: 30000 for a fresh round, or the time saved at
        // the last tick before a pause.
        setTimerVisible(true);
        final TextView timerView = (TextView) findViewById(R.id.tvDuelTimer);

        timer = new CountDownTimer(timeLeft, 50){

            @Override
            public void onTick(long millisUntilFinished) {

                // Prints the seconds and milliseconds of millisUntilFinished: 12345 ms shows as "12:345".
                SimpleDateFormat df = new SimpleDateFormat("ss:SS");
                String time = df.format(new Date(millisUntilFinished));
                timerView.setText(time);
                // Keeps the remaining time so that onResume can restart from it.
                timeLeft = (int) millisUntilFinished;

            }

            @Override
            public void onFinish() {
                // A time left of 0 tells onResume that the round is over and must not restart.
                timeLeft = 0;
                endRound();
            }
        }.start();

    }

    //-----------------------------------------------------------------------------------------------------

    private void enterUpDigit(int num){

        // The expected digit count picks the path. A 1-digit answer is checked after one press. A
        // 2-digit answer stores the tens digit and checks it early, then checks the whole number
        // on the second press. A 3-digit answer stores hundreds and tens, checking each, then
        // checks the whole number on the third press. A failed early check empties the slots, so
        // the following press counts as a first digit again.
        TextView answerBox = (TextView) findViewById(R.id.tvDuelAnswerUp);

        if (answerDigitCount == 1) {        // prompt to answer the 1-digit question
            answerBox.setText(String.valueOf(num));
            checkUpAnswer(num);
        }

        else if ( answerDigitCount == 2) {  // prompt to answer the 2-digit question
            if (upDigits[0] == -1){     // tens position
                answerBox.setText(String.valueOf(num));
                upDigits[0] = num;
                validateUpDigit(num, 2);
            }
            else {      // ones position
                // Typing 5 then 6 gives 5 × 10 + 6 = 56. The slot is emptied before the check, so
                // a wrong answer leaves the buffer ready for a new try.
                int tempAnswer = upDigits[0] * 10 + num;
                answerBox.setText(String.valueOf(tempAnswer));
                upDigits[0] = -1;
                checkUpAnswer(tempAnswer);

            }
        }

        else {  //answer is 3 digits
            if (upDigits[0] == -1){     // hundreds position
                answerBox.setText(String.valueOf(num));
                upDigits[0] = num;
                validateUpDigit(num, 3);
            }
            else if (upDigits[1] == -1){    //tens position
                // Shows the two digits typed so far as one number; 1 then 2 shows "12".
                answerBox.setText(String.valueOf(upDigits[0] * 10 + num ));
                upDigits[1] = num;
                validateUpDigit(num, 2);
            }
            else {
                // Typing 1, 0, 8 gives 100 + 0 + 8 = 108.
                int tempAnswer = upDigits[0] * 100 + upDigits[1] * 10 + num;
                answerBox.setText(String.valueOf(tempAnswer));
                upDigits[0] = -1;
                upDigits[1] = -1;
                checkUpAnswer(tempAnswer);
            }
        }

    }

    //-----------------------------------------------------------------------------------------------------

    private void enterDownDigit(int num){

        // Mirrors enterUpDigit with the red buffer, answer field, validateDownDigit and
        // checkDownAnswer.
        TextView answerBox = (TextView) findViewById(R.id.tvDuelAnswer);

        if (answerDigitCount == 1) {        // prompt to answer the 1-digit question
            answerBox.setText(String.valueOf(num));
            checkDownAnswer(num);
        }

        else if ( answerDigitCount == 2) {  // prompt to answer the 2-digit question
            if (downDigits[0] == -1){     // tens position
                answerBox.setText(String.valueOf(num));
                downDigits[0] = num;
                validateDownDigit(num, 2);
            }
            else {      // ones position
                 int tempAnswer = downDigits[0] * 10 + num;
                answerBox.setText(String.valueOf(tempAnswer));
                downDigits[0] = -1;
                checkDownAnswer(tempAnswer);

            }
        }

        else {  //answer is 3 digits
            if (downDigits[0] == -1){     // hundreds position
                answerBox.setText(String.valueOf(num));
                downDigits[0] = num;
                validateDownDigit(num, 3);
            }
            else if (downDigits[1] == -1){    //tens position
                answerBox.setText(String.valueOf(downDigits[0] * 10 + num ));
                downDigits[1] = num;
                validateDownDigit(num, 2);
            }
            else {
                int tempAnswer = downDigits[0] * 100 + downDigits[1] * 10 + num;
                answerBox.setText(String.valueOf(tempAnswer));
                downDigits[0] = -1;
                downDigits[1] = -1;
                checkDownAnswer(tempAnswer);
            }
        }
    }


    //-----------------------------------------------------------------------------------------------------

    private void showProblem(){

        // Both halves show the same operands behind the prefixes from the string resources, and
        // the bottom operand is underlined like a written multiplication.
        TextView top1 = (TextView) findViewById(R.id.tvDuelTopNumber);
        TextView top2 = (TextView) findViewById(R.id.tvDuelTopNumberUp);

        TextView bot1 = (TextView) findViewById(R.id.tvDuelBottomNumber);
        TextView bot2 = (TextView) findViewById(R.id.tvDuelBottomNumberUp);

        String topText = getString(R.string.string_tvMultiTopSpace) + String.valueOf(topOperand);
        String bottomText = getString(R.string.string_tvMultiBottomSpace) + String.valueOf(bottomOperand);

        top1.setText(topText);
        top2.setText(topText);

        bot1.setText(bottomText);
        bot2.setText(bottomText);

        bot1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        bot2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }


    //-----------------------------------------------------------------------------------------------------
    private void updateScore(String color){

        // Refreshes only the field of the named colour; any other string changes nothing.
        TextView blueScoreField = (TextView) findViewById(R.id.tvBLUEScoreNum);
        TextView redScoreField = (TextView) findViewById(R.id.tvREDScoreNum);

        switch (color){

            case "BLUE":
                blueScoreField.setText(String.valueOf(blueScore));
                break;
            case "RED":
                redScoreField.setText(String.valueOf(redScore));
                break;
            default:
                break;
        }
    }

    //-----------------------------------------------------------------------------------------------------

    private void setHelpButtonsVisible(boolean visible){
        // INVISIBLE rather than GONE keeps the views' space, so the rest of the layout does not
        // move when these toggle. The other visibility helpers below do the same.
        Button btnRed = (Button) findViewById(R.id.btnDuelHelp);
        Button btnBlue = (Button) findViewById(R.id.btnDuelHelpUp);
        if (visible){
            btnRed.setVisibility(View.VISIBLE);
            btnBlue.setVisibility(View.VISIBLE);
        }else {
            btnRed.setVisibility(View.INVISIBLE);
            btnBlue.setVisibility(View.INVISIBLE);
        }
    }

    //-----------------------------------------------------------------------------------------------------

    private void setPlayButtonsVisible(boolean visible){
        // The play buttons and both level tables are hidden together when a round starts.
        Button btnPlayRed = (Button) findViewById(R.id.btnDuelPlay);
        Button btnPlayBlue = (Button) findViewById(R.id.btnDuelPlayUp);

        TableLayout levelTL = (TableLayout) findViewById(R.id.duelAct_levelTableLayout);
        TableLayout levelTLUp = (TableLayout) findViewById(R.id.duelAct_levelTableLayoutUp);

        if (visible){
            btnPlayRed.setVisibility(View.VISIBLE);
            btnPlayBlue.setVisibility(View.VISIBLE);
            levelTL.setVisibility(View.VISIBLE);
            levelTLUp.setVisibility(View.VISIBLE);
        }else {
            btnPlayRed.setVisibility(View.INVISIBLE);
            btnPlayBlue.setVisibility(View.INVISIBLE);
            levelTL.setVisibility(View.INVISIBLE);
            levelTLUp.setVisibility(View.INVISIBLE);
        }
    }

    //-----------------------------------------------------------------------------------------------------

    private void showBlueWin(boolean visible){
        // The result is shown on both halves so each player sees it the right way up.
        TextView tvBlue = (TextView) findViewById(R.id.tvDuelBLUEWin);
        TextView tvBlueUp = (TextView) findViewById(R.id.tvDuelBLUEWinUp);
        if (visible){
            tvBlue.setVisibility(View.VISIBLE);
            tvBlueUp.setVisibility(View.VISIBLE);
        }else {
            tvBlue.setVisibility(View.INVISIBLE);
            tvBlueUp.setVisibility(View.INVISIBLE);
        }
    }

    //-----------------------------------------------------------------------------------------------------

    private void showRedWin(boolean visible){
        TextView tvRed = (TextView) findViewById(R.id.tvDuelREDWin);
        TextView tvRedUp = (TextView) findViewById(R.id.tvDuelREDWinUp);
        if (visible){
            tvRed.setVisibility(View.VISIBLE);
            tvRedUp.setVisibility(View.VISIBLE);
        }else {
            tvRed.setVisibility(View.INVISIBLE);
            tvRedUp.setVisibility(View.INVISIBLE);
        }
    }

    //-----------------------------------------------------------------------------------------------------

    private void showTieWin(boolean visible){
        TextView tvTie = (TextView) findViewById(R.id.tvDuelTIEWin);
        TextView tvTieUp = (TextView) findViewById(R.id.tvDuelTIEWinUp);
        if (visible){
            tvTie.setVisibility(View.VISIBLE);
            tvTieUp.setVisibility(View.VISIBLE);
        }else {
            tvTie.setVisibility(View.INVISIBLE);
            tvTieUp.setVisibility(View.INVISIBLE);
        }
    }

    //-----------------------------------------------------------------------------------------------------

    private void setTimerVisible(boolean visible){
        // startTimer makes the timer visible each time a round starts or resumes.
        TextView tvTimer = (TextView) findViewById(R.id.tvDuelTimer);
        if (visible){
            tvTimer.setVisibility(View.VISIBLE);
        }else {
            tvTimer.setVisibility(View.INVISIBLE);
        }
    }

    //-----------------------------------------------------------------------------------------------------

    private void setTutorialVisible(boolean visible){
        // Shows or hides all six tutorial texts, three per half.
        TextView tv = (TextView) findViewById(R.id.tvDuelTutorial);
        TextView tvUp = (TextView) findViewById(R.id.tvDuelTutorialUp);
        TextView vs = (TextView) findViewById(R.id.tvDuelTutorialVs);
        TextView vsUp = (TextView) findViewById(R.id.tvDuelTutorialVsUp);
        TextView solo = (TextView) findViewById(R.id.tvDuelTutorialSolo);
        TextView soloUp = (TextView) findViewById(R.id.tvDuelTutorialSoloUp);

        if (visible){
            tv.setVisibility(View.VISIBLE);
            tvUp.setVisibility(View.VISIBLE);
            vs.setVisibility(View.VISIBLE);
            vsUp.setVisibility(View.VISIBLE);
            solo.setVisibility(View.VISIBLE);
            soloUp.setVisibility(View.VISIBLE);
        }else {
            tv.setVisibility(View.INVISIBLE);
            tvUp.setVisibility(View.INVISIBLE);
            vs.setVisibility(View.INVISIBLE);
            vsUp.setVisibility(View.INVISIBLE);
            solo.setVisibility(View.INVISIBLE);
            soloUp.setVisibility(View.INVISIBLE);
        }
    }

    //-----------------------------------------------------------------------------------------------------

    //swap 7's, 8's, & 9's with 1's, 2's, & 3's for the phone layout

    public void swapButtonLabels(){

        // Reads the setting on each call, so a change takes effect the next time this runs, on
        // resume or when a dialog closes.
        boolean calculatorLayout = AppSettings.isCalculatorLayout(getApplicationContext());

        TableLayout buttonTable1 = (TableLayout) findViewById(R.id.tableLayoutDuelButtons);
        TableLayout buttonTable2 = (TableLayout) findViewById(R.id.tableLayoutDuelButtonsUp);

        // Returns early when the keypads already match the setting: calculator layout when it is
        // on, phone layout otherwise. calculatorLayoutShown starts true, so the first call with the
        // calculator layout off performs a swap, and the first call with it on returns at once.
        if (!calculatorLayout && !calculatorLayoutShown || calculatorLayout && calculatorLayoutShown)
            return;

        calculatorLayoutShown = !calculatorLayoutShown;

        Button btn1 = (Button) findViewById(R.id.btnDuel1);
        Button btn2 = (Button) findViewById(R.id.btnDuel2);
        Button btn3 = (Button) findViewById(R.id.btnDuel3);
        Button btn7 = (Button) findViewById(R.id.btnDuel7);
        Button btn8 = (Button) findViewById(R.id.btnDuel8);
        Button btn9 = (Button) findViewById(R.id.btnDuel9);

        Button btn1u = (Button) findViewById(R.id.btnDuelUp1);
        Button btn2u = (Button) findViewById(R.id.btnDuelUp2);
        Button btn3u = (Button) findViewById(R.id.btnDuelUp3);
        Button btn7u = (Button) findViewById(R.id.btnDuelUp7);
        Button btn8u = (Button) findViewById(R.id.btnDuelUp8);
        Button btn9u = (Button) findViewById(R.id.btnDuelUp9);

        // Labels are taken from the button that currently holds each id. A second swap therefore
        // puts the original labels back, so the exchange undoes itself.
        btn1.setText(R.string.string_btnAsknum7);
        btn2.setText(R.string.string_btnAsknum8);
        btn3.setText(R.string.string_btnAsknum9);
        btn7.setText(R.string.string_btnAsknum1);
        btn8.setText(R.string.string_btnAsknum2);
        btn9.setText(R.string.string_btnAsknum3);

        btn1u.setText(R.string.string_btnAsknum7);
        btn2u.setText(R.string.string_btnAsknum8);
        btn3u.setText(R.string.string_btnAsknum9);
        btn7u.setText(R.string.string_btnAsknum1);
        btn8u.setText(R.string.string_btnAsknum2);
        btn9u.setText(R.string.string_btnAsknum3);

        // Ids are exchanged along with the labels because the numberPressed handlers map a press
        // by the id's resource name. After a swap, the button labelled 7 carries btnDuel7 and
        // enters 7.
        int temp1 = btn1.getId();
        int temp2 = btn2.getId();
        int temp3 = btn3.getId();

        btn1.setId(R.id.btnDuel7);
        btn2.setId(R.id.btnDuel8);
        btn3.setId(R.id.btnDuel9);

        btn7.setId(temp1);
        btn8.setId(temp2);
        btn9.setId(temp3);

        int temp1u = btn1u.getId();
        int temp2u = btn2u.getId();
        int temp3u = btn3u.getId();

        btn1u.setId(R.id.btnDuelUp7);
        btn2u.setId(R.id.btnDuelUp8);
        btn3u.setId(R.id.btnDuelUp9);

        btn7u.setId(temp1u);
        btn8u.setId(temp2u);
        btn9u.setId(temp3u);

        // Redraws both keypads with the new labels.
        buttonTable1.invalidate();
        buttonTable2.invalidate();
    }

    //-----------------------------------------------------------------------------------------------------
    // help dialog

    public DialogFragment showHelpDialog() {

        // Hands the dialog this activity's music and sound players and returns it, so the caller
        // can set options after show.
        FragmentManager fm = getSupportFragmentManager();
        HelpDialogFragment dialog = new HelpDialogFragment();
        dialog.setMusicPlayer(musicPlayer);
        dialog.setSoundPlayer(soundPlayer);
        dialog.show(fm, "HelpDialogFragment");
        return dialog;
    }

    //-----------------------------------------------------------------------------------------------------
    // ***** button listeners and other handlers *****

    public void helpDuel(View view){

        soundPlayer.playSound(getApplicationContext(), 2 );
        // The help dialog cannot be dismissed by the back key or an outside tap.
        showHelpDialog().setCancelable(false);

    }

    //-----------------------------------------------------------------------------------------------------

    public void clearUpAnswerLater(){

        // The 100 ms delay lets the green or red result, and the number typed, show briefly before
        // the field is blanked and set back to black.
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                TextView tvAnswer = (TextView) findViewById(R.id.tvDuelAnswerUp);
                tvAnswer.setTextColor(Color.BLACK);
                tvAnswer.setText("");
            }
        };
        // A new Handler is used, not computerHandler, so onPause does not remove a pending clear.
        Handler handler = new Handler();
        handler.postDelayed(clear, 100);


    }

    //-----------------------------------------------------------------------------------------------------

    public void numberPressedBLUEUP(View view){

        int chosenNumber = 0;

        // Maps the pressed button's id resource name to its digit. Because swapButtonLabels
        // exchanges ids, this follows the label shown. A name not listed leaves the digit at 0.
        String nameOfButton = getResources().getResourceEntryName(view.getId());

        switch(nameOfButton){

            case "btnDuelUp0":
                chosenNumber = 0;
                break;
            case "btnDuelUp1":
                chosenNumber = 1;
                break;
            case "btnDuelUp2":
                chosenNumber = 2;
                break;
            case "btnDuelUp3":
                chosenNumber = 3;
                break;
            case "btnDuelUp4":
                chosenNumber = 4;
                break;
            case "btnDuelUp5":
                chosenNumber = 5;
                break;
            case "btnDuelUp6":
                chosenNumber = 6;
                break;
            case "btnDuelUp7":
                chosenNumber = 7;
                break;
            case "btnDuelUp8":
                chosenNumber = 8;
                break;
            case "btnDuelUp9":
                chosenNumber = 9;
                break;

        }

        // Plays the key sound before the digit is judged, so it comes before any result sound from
        // checkUpAnswer.
        soundPlayer.playSound(getApplicationContext(), 0);
        enterUpDigit(chosenNumber);
    }

    //-----------------------------------------------------------------------------------------------------

    public void numberPressedREDDOWN(View view){

        int chosenNumber = 0;

        String nameOfButton = getResources().getResourceEntryName(view.getId());

        switch(nameOfButton){

            case "btnDuel0":
                chosenNumber = 0;
                break;
            case "btnDuel1":
                chosenNumber = 1;
                break;
            case "btnDuel2":
                chosenNumber = 2;
                break;
            case "btnDuel3":
                chosenNumber = 3;
                break;
            case "btnDuel4":
                chosenNumber = 4;
                break;
            case "btnDuel5":
                chosenNumber = 5;
                break;
            case "btnDuel6":
                chosenNumber = 6;
                break;
            case "btnDuel7":
                chosenNumber = 7;
                break;
            case "btnDuel8":
                chosenNumber = 8;
                break;
            case "btnDuel9":
                chosenNumber = 9;
                break;

        }

        soundPlayer.playSound(getApplicationContext(), 0);
        enterDownDigit(chosenNumber);

    }

    //-----------------------------------------------------------------------------------------------------
    public void clearDownAnswerLater(){
        // Same delayed clear as clearUpAnswerLater, for the red answer field.
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                TextView tvAnswer = (TextView) findViewById(R.id.tvDuelAnswer);
                tvAnswer.setTextColor(Color.BLACK);
                tvAnswer.setText("");
            }
        };
        Handler handler = new Handler();

        handler.postDelayed(clear, 100);
    }

    //-----------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then stops the round. The timer is cancelled only
        // while a round runs, since it is null before the first round.
        super.onBackPressed();

        //reset values

        if (roundRunning)
            timer.cancel();

        roundRunning            = false;

        this.setButtonsEnabled(true);
        this.showBlueWin(false);
        this.showRedWin(false);
        this.showTieWin(false);

        // Music is stopped and the sound player released before finish, so nothing keeps playing
        // while the activity closes.
        musicPlayer.stop();
        soundPlayer.release();
        finish();

    }

    //-----------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Players and text sizes are set up once here. The answer and operand views are blanked
        // until a round draws its first problem.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duel);

        // These two players are the ones handed to the help dialog and used by every sound and
        // music call in this activity.
        musicPlayer = new MusicPlayer(this);
        soundPlayer = new SoundPlayer(this, 2);

        // The second argument matches the one given to the SoundPlayer above; its meaning lies in
        // those helpers.
        TextScaler.applyTextSizes(this, 2);
        clearAnswerViews();

    }

    //-----------------------------------------------------------------------------------------------------

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reapplies the keypad layout setting whenever a dialog closes.
        swapButtonLabels();
    }

    //-----------------------------------------------------------------------------------------------------

    @Override
    protected void onPause() {
        musicPlayer.stop();
        // timer is created only when a round starts, so it is cancelled only while roundRunning is
        // true. Removing the computer's pending move ends its chain of moves, and timeLeft stays
        // frozen until onResume.
        if (roundRunning)
            timer.cancel();
        roundRunning = false;
        computerHandler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    //-----------------------------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        // The back and quit handlers release the sound player too; a second release is harmless.
        soundPlayer.release();
        super.onDestroy();
    }

    //-----------------------------------------------------------------------------------------------------

    @Override
    protected void onResume() {

        // Applies any change to the keypad layout setting made while the activity was in the
        // background.
        swapButtonLabels();

        // timer is null until a round starts. Time left above 0 means the round was paused
        // mid-way, so the music, the computer's moves (in a duel against the computer) and the
        // timer are restarted with the remaining time.
        if (timer != null){     // if round was mid-way, resume
            if (timeLeft > 0) {     // make sure round isn't already over
                roundRunning = true;
                musicPlayer.play(this, 2, true);
                if (difficulty != Difficulty.VS)
                    scheduleComputerMove();
                startTimer();
            }
        }

        super.onResume();
    }

    //-----------------------------------------------------------------------------------------------------

    public void quitDuel(View view){

        //reset before leaving
        if (roundRunning)
            timer.cancel();

        // Same cleanup as onBackPressed, without stopping music; onPause, which runs when the
        // activity finishes, stops it.
        roundRunning            = false;

        this.setButtonsEnabled(true);
        this.showBlueWin(false);
        this.showRedWin(false);
        this.showTieWin(false);

        // Plays the button sound, then releases the player before finishing.
        soundPlayer.playSound(getApplicationContext(), 2);
        soundPlayer.release();
        finish();
    }

    //-----------------------------------------------------------------------------------------------------

    public void startDuel(View view){

        // Starts the round state before the problem is drawn: music, button sound, roundRunning,
        // enabled keypads, and the start controls and tutorial hidden.
        musicPlayer.play(this, 2, true);
        soundPlayer.playSound(getApplicationContext(), 2);

        roundRunning= true;

        this.setButtonsEnabled(true);
        this.setPlayButtonsVisible(false);
        this.setHelpButtonsVisible(false);
        this.setTutorialVisible(false);

        // The timer starts from the current timeLeft, which is 30000 for a first round.
        newProblem();
        showProblem();
        startTimer();

        // The level comes from digits in the pressed button's resource name: "3" gives HARD, "2"
        // MEDIUM and "1" EASY, checked in that order. A name with none of them gives a two-player
        // duel.
        String name = getResources().getResourceEntryName(view.getId());
        if (name.contains("3"))
            difficulty = Difficulty.HARD;
        else if (name.contains("2"))
            difficulty = Difficulty.MEDIUM;
        else if (name.contains("1"))
            difficulty = Difficulty.EASY;
        else
            difficulty = Difficulty.VS;

        // Decides which keypad the computer avoids. In a VS duel the value has no effect because
        // no computer player starts.
        upPlayerActive = name.contains("Up");

        // Difficulty is set only after the timer has started, but the computer's first move is
        // read one second later, so it sees the new value.
        if (difficulty != Difficulty.VS)
            startComputerPlayer();
    }

}
