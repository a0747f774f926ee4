/*
 * Runs one timed two-player arithmetic duel on a single screen. The red player uses the lower
 * keypad and the blue player the mirrored upper one, and both race to answer the same question.
 * newQuestion picks a factor, an addend and an answer, then shows the factor, product and addend.
 * Each digit tap goes through inputBlueDigit or inputRedDigit, which check leading digits early
 * and pass full numbers to checkBlueAnswer or checkRedAnswer. The first correct answer scores a
 * point, clears both players' partial input and draws a new question, until the CountDownTimer
 * calls endRound to lock the keypads and show the result. With a level other than VS, a Handler
 * chain enters digits for the side the human did not pick, and onPause and onResume stop and
 * restart the music, the timer and that chain.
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

public class DuelActivity3 extends AppCompatActivity
        implements InfoDialogFragment.InfoDialogListener, HelpDialogFragment.HelpDialogListener, DialogInterface.OnDismissListener{

    // game state variables
    boolean running = false;
    /**
     * Time left in the round in ms, 30000 before it starts. Each timer tick stores it, and the
     * finish leaves 0.
     */
    int timeLeft = 30000;
    /**
     * Multiplier of the current question, 1 to 11 once a question exists; -1 before the first
     * question, so no first value can count as a repeat.
     */
    int factor = -1;
    /**
     * Shown value factor * answer + addend; newQuestion re-rolls the answer until the new product
     * differs from this previous one.
     */
    int product = -1;
    /**
     * Amount added to the product, from 0 to factor - 1.
     */
    int addend = -1;
    /**
     * Red (lower) player's digits entered so far, most significant first; -1 marks an empty slot.
     * Both slots go back to -1 after a full entry, a wrong leading digit or a correct answer by
     * either player.
     */
    int[] downInput = {-1,-1};
    /**
     * Blue (upper) player's partial entry, kept the same way as downInput.
     */
    int[] upInput = {-1,-1};
    /**
     * The number both players must enter, 0 to 11 once questions start; a correct entry satisfies
     * factor * answer + addend == product.
     */
    int answer = 0;
    /**
     * Digit count of answer, shared by both players; it picks the entry branch in inputBlueDigit
     * and inputRedDigit.
     */
    int answerDigitCount = 0;
    /**
     * Points for correct answers this round; endRound compares the two to choose the win or tie
     * labels.
     */
    int blueScore = 0;
    int redScore = 0;
    /**
     * Keypad order that refreshButtonLabels last produced, compared with the saved setting so each
     * change swaps the rows only once. It starts true, so a calculator setting leaves the keypads
     * as inflated.
     */
    boolean calculatorLayoutShown = true;
    /**
     * Answer digits, most significant first; the computer reads them when it plays the right
     * digit.
     */
    int[] answerDigitArray = {-1,-1,-1};
    /**
     * True when the duel was started from a button whose resource name contains "Up"; the computer
     * then enters red's digits, otherwise blue's.
     */
    boolean upPlayer = false;
    /**
     * VS means two humans. Any other level starts the computer's move chain, and its ordinal sets
     * the computer's speed and accuracy in scheduleComputerMove.
     */
    DuelActivity.Difficulty difficulty = DuelActivity.Difficulty.VS;

    //Timer variables
    CountDownTimer timer;
    /**
     * Posts the computer's moves, so that onPause can remove the pending one.
     */
    Handler computerHandler = new Handler();
    //music player
    MusicPlayer musicPlayer;
    //Sound Effect
    SoundPlayer soundPlayer;

    /**
     * @return instance of HelpDialogFragment
     */
    public DialogFragment createHelpDialog() {
        // get reference to Fragment manager
        FragmentManager fm = getSupportFragmentManager();
        // create the help dialog
        HelpDialogFragment helpDialog = new HelpDialogFragment();
        // pass the music and sound players to the dialog
        helpDialog.setMusicPlayer(musicPlayer);
        helpDialog.setSoundPlayer(soundPlayer);
        // show the dialog
        helpDialog.show(fm, "HelpDialogFragment");
        // Returned after show so the caller can still change settings such as cancelability.
        return helpDialog;
    }


    /**
     * Show help message Dialog
     *
     * @param view the button view that was clicked
     */
    public void helpDuel(View view) {
        //play sound effect
        soundPlayer.playSound(getApplicationContext(),2);
        // Not cancelable, so a back press or an outside tap does not close the help dialog.
        createHelpDialog().setCancelable(false);
    }

    // method that takes user input to be processed
    private void checkBlueAnswer(int inputAnswer){
        // Compares a complete entry from the upper keypad with answer. A correct entry turns the
        // field green and schedules both fields to clear after 100 ms. It also empties both
        // partial entries, so red's half-typed digits cannot carry into the new question, then
        // draws the next question and adds a point for blue. A wrong entry turns the field red and
        // clears only blue's field.
        TextView inputAnswerField = (TextView)findViewById(R.id.tvDuelAnswerUp);
        if(answer == inputAnswer){
            inputAnswerField.setTextColor(Color.GREEN);
            clearRedAnswer();
            clearUpAnswer();
            upInput[0] = -1;
            upInput[1] = -1;
            downInput[0] = -1;
            downInput[1] = -1;
            newQuestion();
            blueScore++;
            updateScore("BLUE");
            soundPlayer.playSound(getApplicationContext(),1);
        }else{
            inputAnswerField.setTextColor(Color.RED);
            clearUpAnswer();
        }
    }

    private void checkRedAnswer(int inputAnswer){
        // Mirror of checkBlueAnswer for the lower field: a correct entry resets both players and
        // scores for red, and a wrong one clears only red's field.
        TextView inputAnswerField = (TextView)findViewById(R.id.tvDuelAnswer);
        if(answer == inputAnswer){
            inputAnswerField.setTextColor(Color.GREEN);
            clearRedAnswer();
            clearUpAnswer();
            upInput[0] = -1;
            upInput[1] = -1;
            downInput[0] = -1;
            downInput[1] = -1;
            newQuestion();
            redScore++;
            updateScore("RED");
            soundPlayer.playSound(getApplicationContext(),1);
        }else{
            inputAnswerField.setTextColor(Color.RED);
            clearRedAnswer();
        }
    }

    /**
     * Uses its own Handler rather than computerHandler, so the removeCallbacksAndMessages call in
     * onPause does not cancel a pending clear.
     */
    public void clearUpAnswer(){
        //Create a delay before clearing the answer field so the user can view the correct colored text
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView inputAnswerField = (TextView)findViewById(R.id.tvDuelAnswerUp);
                // Color returns to black after the green or red feedback, ready for the next
                // entry.
                inputAnswerField.setTextColor(Color.BLACK);
                inputAnswerField.setText("");
            }
        }, 100);
    }

    /**
     * Same 100 ms delayed reset as clearUpAnswer, applied to the red player's field.
     */
    public void clearRedAnswer(){
        //Create a delay before clearing the answer field so the user can view the correct colored text
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView inputAnswerField = (TextView)findViewById(R.id.tvDuelAnswer);
                inputAnswerField.setTextColor(Color.BLACK);
                inputAnswerField.setText("");
            }
        }, 100);
    }

    /**
     * Checks a leading digit as soon as it is typed, so a wrong start is rejected without waiting
     * for the full number. With digitsLeft 2 it compares against the tens digit: for answer 11,
     * (11/10)%10 = 1. Otherwise it compares against answer/100, the hundreds digit. On a mismatch
     * the field flashes red before clearing and both upInput slots are emptied; on a match the
     * stored digit stays.
     */
    private void validateBlueInput(int newDigit, int digitsLeft){
        TextView inputAnswerField = (TextView)findViewById(R.id.tvDuelAnswerUp);
        if(digitsLeft == 2){
            if(newDigit != Math.floor((answer/10)%10)){
                inputAnswerField.setTextColor(Color.RED);
                clearUpAnswer();
                upInput[0] = -1;
                upInput[1] = -1;
            }
        }else{
            if(newDigit != Math.floor(answer/100)){
                inputAnswerField.setTextColor(Color.RED);
                clearUpAnswer();
                upInput[0] = -1;
                upInput[1] = -1;
            }
        }
    }

    /**
     * Same early check as validateBlueInput, applied to the red field and downInput.
     */
    private void validateRedInput(int newDigit, int digitsLeft){
        TextView inputAnswerField = (TextView)findViewById(R.id.tvDuelAnswer);
        if(digitsLeft == 2){
            if(newDigit != Math.floor((answer/10)%10)){
                inputAnswerField.setTextColor(Color.RED);
                clearRedAnswer();
                downInput[0] = -1;
                downInput[1] = -1;
            }
        }else{
            if(newDigit != Math.floor(answer/100)){
                inputAnswerField.setTextColor(Color.RED);
                clearRedAnswer();
                downInput[0] = -1;
                downInput[1] = -1;
            }
        }
    }

    /**
     * @param enabled the desired state (enabled or disabled) of the math buttons
     */
    private void setButtonsEnabled(boolean enabled){
        // Each button is switched on its own because setEnabled on a TableLayout does not reach
        // its child views; both keypads always change together.
        TableLayout downButtons = (TableLayout) findViewById(R.id.tableLayoutDuelButtons);
        TableLayout upButtons = (TableLayout) findViewById(R.id.tableLayoutDuelButtonsUp);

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

        Button btnUp0 = (Button) findViewById(R.id.btnDuelUp0);
        Button btnUp1 = (Button) findViewById(R.id.btnDuelUp1);
        Button btnUp2 = (Button) findViewById(R.id.btnDuelUp2);
        Button btnUp3 = (Button) findViewById(R.id.btnDuelUp3);
        Button btnUp4 = (Button) findViewById(R.id.btnDuelUp4);
        Button btnUp5 = (Button) findViewById(R.id.btnDuelUp5);
        Button btnUp6 = (Button) findViewById(R.id.btnDuelUp6);
        Button btnUp7  = (Button) findViewById(R.id.btnDuelUp7);
        Button btnUp8 = (Button) findViewById(R.id.btnDuelUp8);
        Button btnUp9 = (Button) findViewById(R.id.btnDuelUp9);

        if(enabled){
            // enable all buttons
            downButtons.setEnabled(true);
            upButtons.setEnabled(true);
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
            btnUp0.setEnabled(true);
            btnUp1.setEnabled(true);
            btnUp2.setEnabled(true);
            btnUp3.setEnabled(true);
            btnUp4.setEnabled(true);
            btnUp5.setEnabled(true);
            btnUp6.setEnabled(true);
            btnUp7.setEnabled(true);
            btnUp8.setEnabled(true);
            btnUp9.setEnabled(true);
        }else {
            // disable all buttons
            downButtons.setEnabled(false);
            upButtons.setEnabled(false);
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
            btnUp0.setEnabled(false);
            btnUp1.setEnabled(false);
            btnUp2.setEnabled(false);
            btnUp3.setEnabled(false);
            btnUp4.setEnabled(false);
            btnUp5.setEnabled(false);
            btnUp6.setEnabled(false);
            btnUp7.setEnabled(false);
            btnUp8.setEnabled(false);
            btnUp9.setEnabled(false);
        }
    }

    /**
     * Called from the timer's onFinish. Clearing running makes any pending computer move do
     * nothing, and disabling the keypads stops further entry. Equal scores, including 0 to 0, show
     * the tie labels.
     */
    private void endRound(){
        TextView timeDisplay = (TextView)findViewById(R.id.tvDuelTimer);
        timeDisplay.setText(R.string.string_tvTimerTimeTrialDone);
        running = false;
        setButtonsEnabled(false);
        if(redScore > blueScore){
            setRedWinVisible(true);
        }else if (blueScore > redScore){
            setBlueWinVisible(true);
        }else{
            setTieVisible(true);
        }
        musicPlayer.stop();
        soundPlayer.playSound(getApplicationContext(),3);
    }

    /**
     * Builds a question of the form factor × answer + addend = product, and players see the
     * factor, product and addend. Example: factor 7, addend 3 and answer 5 give product 38, so 5
     * is the entry that scores.
     */
    private void newQuestion(){
        int previousFactor = factor;
        // Math.random()*12 truncates to 0..11; the loop rejects 0 and the previous factor, leaving
        // 1 to 11.
        factor = (int)(Math.random()*12);
        while(previousFactor == factor || factor == 0){
            factor = (int)(Math.random()*12);
        }
        // Truncating random*factor keeps addend from 0 to factor - 1, so it stays below factor.
        addend = (int)(Math.random()*factor);

        // Because answer starts at 0, the first question of a session never has answer 0.
        int previousAnswer = answer;
        answer = (int)(Math.random()*12);
        while(previousAnswer == answer){
            answer = (int)(Math.random()*12);
        }

        // On a repeated product only answer is re-rolled, so the previous answer can come back;
        // factor and addend stay fixed. Example: with factor 3, addend 1 and previous product 13,
        // answer 4 is rejected until another value comes up.
        int previousProduct = product;
        product = (factor * answer) + addend;
        while(previousProduct == product){
            answer = (int)(Math.random()*12);
            product = (factor * answer) + addend;
        }

        // log10(0) is negative infinity, so zero is counted as one digit by hand. For 11,
        // floor(1.04) + 1 = 2 digits. With answers 0..11, answerDigitCount is 1 or 2 after this line.
        answerDigitCount = (answer == 0) ? 1 : (int)Math.floor(Math.log10(answer)) + 1;

        int tempAnswer = answer;
        // Fills from the last digit back, so the most significant digit lands first: 11 gives
        // {1,1}, and 7 puts 7 in index 0. Slots beyond answerDigitCount keep their earlier values.
        for(int i = answerDigitCount; i != 0 ; i--){
            answerDigitArray[i-1] = tempAnswer % 10;
            tempAnswer /= 10;
        }
        // Shows the new numbers on both halves of the screen.
        showQuestion();
    }

    /**
     * Puts placeholder text in both halves before a round: five spaces for the factor and product,
     * and " 0" for the addend.
     */
    private void resetDisplay(){
        TextView topVSNumDown = (TextView) findViewById(R.id.tvDuelTopNumber);
        TextView topVSNumUp = (TextView) findViewById(R.id.tvDuelTopNumberUp);
        TextView bottomVSNumDown = (TextView) findViewById(R.id.tvDuelBottomNumber);
        TextView bottomVSNumUp = (TextView) findViewById(R.id.tvDuelBottomNumberUp);
        TextView addendDown = (TextView) findViewById(R.id.tvDuel0);
        TextView addendUp = (TextView) findViewById(R.id.tvDuel0Up);

        topVSNumDown.setText("     ");
        topVSNumUp.setText("     ");
        bottomVSNumDown.setText("     ");
        bottomVSNumUp.setText("     ");
        addendDown.setText(" 0");
        addendUp.setText(" 0");

    }

    /**
     * Posts one computer digit after a random delay, and the posted move schedules the next,
     * forming a chain. The chain ends when running is false or when onPause removes the pending
     * post. A higher Difficulty ordinal shortens the maximum wait and raises the hit chance:
     * ordinal 2 gives a delay from 0 up to 4000 ms and a 0.7 chance of the right digit.
     */
    private void scheduleComputerMove(){
        //the delay in ms between 0 and the computers look ahead swipe
        int delay = (int)(Math.random() * (4-difficulty.ordinal()) * 2000);
        //bool on whether the next answer digit is selected, or a random number
        boolean isRightAnswer = (Math.random() < (0.5 + (difficulty.ordinal()/10f)));

        // Delay and accuracy are drawn when the move is posted, so one draw covers exactly the
        // next move.
        computerHandler.postDelayed(new Runnable() {
            public void run() {
                //check to see which player it is
                if(!upPlayer) {
                    // The slot to fill is the first empty one in upInput; index 2 is used only
                    // when both slots are taken.
                    int nextAnswerIndex = 2;
                    //Find which of the answer digit fields is next needing a value
                    if (upInput[0] == -1) {
                        nextAnswerIndex = 0;
                    } else if (upInput[1] == -1) {
                        nextAnswerIndex = 1;
                    }
                    // The miss path draws floor(random * 9), which can still equal the needed
                    // digit, and then the entry proceeds as if correct.
                    int randomDigit = isRightAnswer ? answerDigitArray[nextAnswerIndex] : (int)Math.floor(Math.random() * 9);
                    // Once the round ends, the pending move does nothing and the chain stops.
                    // onPause removes the pending move; onResume starts a new chain.
                    if(running) {
                        inputBlueDigit(randomDigit);
                        scheduleComputerMove();
                    }
                }else{
                    // With upPlayer the human took blue, so the computer fills downInput and
                    // enters red's digits in the same way.
                    int nextAnswerIndex = 2;
                    //Find which of the answer digit fields is next needing a value
                    if (downInput[0] == -1) {
                        nextAnswerIndex = 0;
                    } else if (downInput[1] == -1) {
                        nextAnswerIndex = 1;
                    }
                    int randomDigit = isRightAnswer ? answerDigitArray[nextAnswerIndex] : (int)Math.floor(Math.random() * 9);
                    if(running) {
                        inputRedDigit(randomDigit);
                        scheduleComputerMove();
                    }
                }
            }
        }, delay);
    }

    /**
     * Waits one second after the round starts, then begins the move chain; the post goes through
     * computerHandler so onPause can remove it as well.
     */
    private void startComputerTurn(){
        //wait 1s before starting computers 1st swipe
        computerHandler.postDelayed(new Runnable() {
            public void run() {
                scheduleComputerMove();
            }
        }, 1000);
    }
    /**
     * Each call makes a new CountDownTimer that ticks every 50 ms and runs from timeLeft, so a
     * resumed round continues from the saved time rather than from a fresh start. The new timer
     * replaces the old one in the field, and onPause cancels the old one first.
     */
    private void startTimer(){
        setTimerVisible(true);
        final TextView timeDisplay = (TextView)findViewById(R.id.tvDuelTimer);

        this.timer = new CountDownTimer(this.timeLeft, 50) {
            @Override
            public void onTick(long timeLeftMilli) {
                (timeDisplay).setText(new SimpleDateFormat("ss:SS").format(new Date(timeLeftMilli)));
                // Keeps the remaining time for onResume.
                timeLeft = (int) timeLeftMilli;
            }
            // A zero timeLeft keeps onResume from restarting a finished round.
            @Override
            public void onFinish() {
                timeLeft = 0;
                endRound();
            }
        };
        //start the timer
        this.timer.start();
    }

    /**
     * Adds one digit to the blue entry and decides from answerDigitCount when the entry is
     * complete. A one-digit answer is checked on the first tap. For two digits, the first tap is
     * stored and checked against the tens digit. The second tap builds the number, for example
     * stored 1 then 0 gives 10, and checkBlueAnswer judges it.
     */
    private void inputBlueDigit(int newDigit) {

        TextView inputAnswerField = (TextView)findViewById(R.id.tvDuelAnswerUp);
        if (answerDigitCount == 1) {
            inputAnswerField.setText(String.valueOf(newDigit));
            checkBlueAnswer(newDigit);
        } else if (answerDigitCount == 2) {
            if(upInput[0] == -1){
                inputAnswerField.setText(String.valueOf(newDigit));
                //Save user input for subsequent checking
                upInput[0] = newDigit;
                validateBlueInput(newDigit, 2);
            }else {
                int inputCurrentAnswerValue = upInput[0] * 10 + newDigit;
                inputAnswerField.setText(String.valueOf(inputCurrentAnswerValue));
                // The slot is emptied before the check, so after a wrong answer the next tap
                // starts a fresh first digit.
                upInput[0] = -1;
                checkBlueAnswer(inputCurrentAnswerValue);
            }
        } else {
            // Three-digit entry: the first digit is checked against the hundreds digit, the second
            // against the tens digit, and the third completes the number.
            if(upInput[0] == -1){
                inputAnswerField.setText(String.valueOf(newDigit));
                //Save user input for subsequent checking
                upInput[0] = newDigit;
                validateBlueInput(newDigit, 3);
            }else if(upInput[1] == -1){
                // Shows the two digits so far, for example 1 then 2 shows 12.
                inputAnswerField.setText(String.valueOf((upInput[0] * 10) + newDigit));
                upInput[1] = newDigit;
                validateBlueInput(newDigit, 2);
            }else {
                int inputCurrentAnswerValue = (upInput[0] * 100) + (upInput[1] * 10) + newDigit;
                inputAnswerField.setText(String.valueOf(inputCurrentAnswerValue));
                upInput[0] = -1;
                upInput[1] = -1;
                checkBlueAnswer(inputCurrentAnswerValue);
            }
        }

    }

    /**
     * Same entry steps as inputBlueDigit, using downInput and the lower field and ending in
     * checkRedAnswer.
     */
    private void inputRedDigit(int newDigit) {
        TextView inputAnswerField = (TextView)findViewById(R.id.tvDuelAnswer);
        if (answerDigitCount == 1) {
            inputAnswerField.setText(String.valueOf(newDigit));
            checkRedAnswer(newDigit);
        } else if (answerDigitCount == 2) {
            if(downInput[0] == -1){
                inputAnswerField.setText(String.valueOf(newDigit));
                //Save user input for subsequent checking
                downInput[0] = newDigit;
                validateRedInput(newDigit, 2);
            }else {
                int inputCurrentAnswerValue = downInput[0] * 10 + newDigit;
                inputAnswerField.setText(String.valueOf(inputCurrentAnswerValue));
                downInput[0] = -1;
                checkRedAnswer(inputCurrentAnswerValue);
            }
        } else {
            if(downInput[0] == -1){
                inputAnswerField.setText(String.valueOf(newDigit));
                //Save user input for subsequent checking
                downInput[0] = newDigit;
                validateRedInput(newDigit, 3);
            }else if(downInput[1] == -1){
                inputAnswerField.setText(String.valueOf((downInput[0] * 10) + newDigit));
                downInput[1] = newDigit;
                validateRedInput(newDigit, 2);
            }else {
                int inputCurrentAnswerValue = (downInput[0] * 100) + (downInput[1] * 10) + newDigit;
                inputAnswerField.setText(String.valueOf(inputCurrentAnswerValue));
                downInput[0] = -1;
                downInput[1] = -1;
                checkRedAnswer(inputCurrentAnswerValue);
            }
        }

    }

    /**
     * Writes the same factor, product and addend to the upper and lower fields, so both players
     * see one shared question.
     */
    private void showQuestion(){
        TextView topVSNumDown = (TextView) findViewById(R.id.tvDuelTopNumber);
        TextView topVSNumUp = (TextView) findViewById(R.id.tvDuelTopNumberUp);
        TextView bottomVSNumDown = (TextView) findViewById(R.id.tvDuelBottomNumber);
        TextView bottomVSNumUp = (TextView) findViewById(R.id.tvDuelBottomNumberUp);
        TextView addendDown = (TextView) findViewById(R.id.tvDuel0);
        TextView addendUp = (TextView) findViewById(R.id.tvDuel0Up);

        String newFactor = String.valueOf(factor);
        String newProduct = String.valueOf(product);
        String newAddend = String.valueOf(addend);
        topVSNumDown.setText(newFactor);
        topVSNumUp.setText(newFactor);
        bottomVSNumDown.setText(newProduct);
        bottomVSNumUp.setText(newProduct);
        addendDown.setText(newAddend);
        addendUp.setText(newAddend);
    }

    /**
     * update Score field
     *
     * @param playerName Name of player whose score field is to be updated
     */
    private void updateScore(String playerName) {
        // Writes the current count for "RED" or "BLUE" to its score view; any other name changes
        // nothing.
        switch (playerName) {
            case "RED":
                TextView redScoreView = (TextView) findViewById(R.id.tvREDScoreNum);
                redScoreView.setText(String.valueOf(redScore));
                break;
            case "BLUE":
                TextView blueScoreView = (TextView) findViewById(R.id.tvBLUEScoreNum);
                blueScoreView.setText(String.valueOf(blueScore));
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides both help buttons together; INVISIBLE keeps their space in the layout.
     */
    private void setHelpVisible(boolean visible){
        Button helpButton = (Button) findViewById(R.id.btnDuelHelp);
        Button helpButtonUp = (Button) findViewById(R.id.btnDuelHelpUp);
        if(visible){
            helpButton.setVisibility(View.VISIBLE);
            helpButtonUp.setVisibility(View.VISIBLE);
        }else{
            helpButton.setVisibility(View.INVISIBLE);
            helpButtonUp.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The play buttons and level tables on both halves share one switch; startDuel hides them, and
     * nothing in this class shows them again.
     */
    private void setPlayVisible(boolean visible){
        Button playButton = (Button) findViewById(R.id.btnDuelPlay);
        Button playButtonUp = (Button) findViewById(R.id.btnDuelPlayUp);

        TableLayout levelButtons = (TableLayout) findViewById(R.id.duelAct_levelTableLayout);
        TableLayout levelButtonsUp = (TableLayout) findViewById(R.id.duelAct_levelTableLayoutUp);

        if(visible){
            playButton.setVisibility(View.VISIBLE);
            playButtonUp.setVisibility(View.VISIBLE);
            levelButtons.setVisibility(View.VISIBLE);
            levelButtonsUp.setVisibility(View.VISIBLE);
        }else{
            playButton.setVisibility(View.INVISIBLE);
            playButtonUp.setVisibility(View.INVISIBLE);
            levelButtons.setVisibility(View.INVISIBLE);
            levelButtonsUp.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Win and tie labels come in pairs, one for each half. endRound shows one pair, and quitDuel
     * and onBackPressed hide all three pairs.
     */
    private void setBlueWinVisible(boolean visible){
        TextView blueWin = (TextView) findViewById(R.id.tvDuelBLUEWin);
        TextView blueWinUp = (TextView) findViewById(R.id.tvDuelBLUEWinUp);
        if(visible){
            blueWin.setVisibility(View.VISIBLE);
            blueWinUp.setVisibility(View.VISIBLE);
        }else{
            blueWin.setVisibility(View.INVISIBLE);
            blueWinUp.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Red's win labels on both halves, shown by endRound when redScore is higher.
     */
    private void setRedWinVisible(boolean visible){
        TextView redWin = (TextView) findViewById(R.id.tvDuelREDWin);
        TextView redWinUp = (TextView) findViewById(R.id.tvDuelREDWinUp);
        if(visible){
            redWin.setVisibility(View.VISIBLE);
            redWinUp.setVisibility(View.VISIBLE);
        }else{
            redWin.setVisibility(View.INVISIBLE);
            redWinUp.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Tie labels on both halves, shown by endRound when the scores are equal.
     */
    private void setTieVisible(boolean visible){
        TextView tieWin = (TextView) findViewById(R.id.tvDuelTIEWin);
        TextView tieWinUp = (TextView) findViewById(R.id.tvDuelTIEWinUp);
        if(visible){
            tieWin.setVisibility(View.VISIBLE);
            tieWinUp.setVisibility(View.VISIBLE);
        }else{
            tieWin.setVisibility(View.INVISIBLE);
            tieWinUp.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only one timer view exists, unlike the paired labels; startTimer shows it.
     */
    private void setTimerVisible(boolean visible){
        TextView timeDisplay = (TextView)findViewById(R.id.tvDuelTimer);
        if(visible){
            timeDisplay.setVisibility(View.VISIBLE);
        }else{
            timeDisplay.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Switches the three tutorial texts on each half together; startDuel hides them when play
     * starts.
     */
    private void setTutorialVisible(boolean visible){
        TextView tutorialMessageDown = (TextView)findViewById(R.id.tvDuelTutorial);
        TextView tutorialMessageUp = (TextView)findViewById(R.id.tvDuelTutorialUp);
        TextView tutorialVsDown = (TextView)findViewById(R.id.tvDuelTutorialVs);
        TextView tutorialVsUp = (TextView)findViewById(R.id.tvDuelTutorialVsUp);
        TextView tutorialSoloDown = (TextView)findViewById(R.id.tvDuelTutorialSolo);
        TextView tutorialSoloUp = (TextView)findViewById(R.id.tvDuelTutorialSoloUp);

        if(visible){
            tutorialMessageDown.setVisibility(View.VISIBLE);
            tutorialMessageUp.setVisibility(View.VISIBLE);
            tutorialVsDown.setVisibility(View.VISIBLE);
            tutorialVsUp.setVisibility(View.VISIBLE);
            tutorialSoloDown.setVisibility(View.VISIBLE);
            tutorialSoloUp.setVisibility(View.VISIBLE);
        }else{
            tutorialMessageDown.setVisibility(View.INVISIBLE);
            tutorialMessageUp.setVisibility(View.INVISIBLE);
            tutorialVsDown.setVisibility(View.INVISIBLE);
            tutorialVsUp.setVisibility(View.INVISIBLE);
            tutorialSoloDown.setVisibility(View.INVISIBLE);
            tutorialSoloUp.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callback when a dialog is dismissed.
     * Refreshes the keypad layout in case its setting changed.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        refreshButtonLabels();
    }
    /**
     * Called from onResume and onDismiss, so the keypad order follows the saved setting whenever
     * the activity returns or a dialog closes.
     */
    public void refreshButtonLabels(){
        boolean calculatorLayout = AppSettings.isCalculatorLayout(getApplicationContext());

        TableLayout downButtons = (TableLayout) findViewById(R.id.tableLayoutDuelButtons);
        TableLayout upButtons = (TableLayout) findViewById(R.id.tableLayoutDuelButtonsUp);

        // swap the 1-2-3 and 7-8-9 button rows when the setting differs from the current layout
        if ((calculatorLayout && !calculatorLayoutShown) || (!calculatorLayout && calculatorLayoutShown)) {
            calculatorLayoutShown = !calculatorLayoutShown;

            // Buttons are looked up by their current ids, which after an earlier swap belong to
            // the other row, so the same steps also reverse a previous swap.
            Button btn789a1 = (Button) findViewById(R.id.btnDuel1);
            Button btn789a2 = (Button) findViewById(R.id.btnDuel2);
            Button btn789a3 = (Button) findViewById(R.id.btnDuel3);
            Button btn123a1 = (Button) findViewById(R.id.btnDuel7);
            Button btn123a2 = (Button) findViewById(R.id.btnDuel8);
            Button btn123a3 = (Button) findViewById(R.id.btnDuel9);

            Button _789a1 = (Button) findViewById(R.id.btnDuelUp1);
            Button _789a2 = (Button) findViewById(R.id.btnDuelUp2);
            Button _789a3 = (Button) findViewById(R.id.btnDuelUp3);
            Button _123a1 = (Button) findViewById(R.id.btnDuelUp7);
            Button _123a2 = (Button) findViewById(R.id.btnDuelUp8);
            Button _123a3 = (Button) findViewById(R.id.btnDuelUp9);

            // Labels change first and then the ids are exchanged, so each button's id matches its
            // new label. numberPressedBLUEUP and numberPressedREDDOWN map ids to digits, so a tap
            // enters the digit that is shown.
            btn789a1.setText(R.string.string_btnAsknum7);
            btn789a2.setText(R.string.string_btnAsknum8);
            btn789a3.setText(R.string.string_btnAsknum9);

            btn123a1.setText(R.string.string_btnAsknum1);
            btn123a2.setText(R.string.string_btnAsknum2);
            btn123a3.setText(R.string.string_btnAsknum3);

            _789a1.setText(R.string.string_btnAsknum7);
            _789a2.setText(R.string.string_btnAsknum8);
            _789a3.setText(R.string.string_btnAsknum9);

            _123a1.setText(R.string.string_btnAsknum1);
            _123a2.setText(R.string.string_btnAsknum2);
            _123a3.setText(R.string.string_btnAsknum3);

            // Old ids are saved before setId because the other row still holds the target ids
            // until the exchange finishes.
            int tempB1 = btn789a1.getId();
            int tempB2 = btn789a2.getId();
            int tempB3 = btn789a3.getId();

            btn789a1.setId(R.id.btnDuel7);
            btn789a2.setId(R.id.btnDuel8);
            btn789a3.setId(R.id.btnDuel9);

            btn123a1.setId(tempB1);
            btn123a2.setId(tempB2);
            btn123a3.setId(tempB3);

            int temp_1 = _789a1.getId();
            int temp_2 = _789a2.getId();
            int temp_3 = _789a3.getId();

            _789a1.setId(R.id.btnDuelUp7);
            _789a2.setId(R.id.btnDuelUp8);
            _789a3.setId(R.id.btnDuelUp9);

            _123a1.setId(temp_1);
            _123a2.setId(temp_2);
            _123a3.setId(temp_3);

            // invalidate asks both tables to redraw with the new labels.
            downButtons.invalidate();
            upButtons.invalidate();
        }


    }

    /**
     * Quits the duel and closes the activity.
     *
     * @param view the button view that was clicked
     */
    public void quitDuel(View view) {
        // set and cancel timer before closing activity so that not to consume memory and resources
        this.running = false;
        // Clears running first so pending computer moves do nothing, then restores the keypads and
        // hides the results before closing. Music stops in onPause, which runs as the activity
        // finishes.
        setButtonsEnabled(true);
        setBlueWinVisible(false);
        setRedWinVisible(false);
        setTieVisible(false);
        // timer is null when no round was started.
        if(this.timer != null){
            this.timer.cancel();
        }

        //play sound effect
        soundPlayer.playSound(getApplicationContext(),2);
        soundPlayer.release();
        finish();
    }

    /**
     * Same teardown as quitDuel, plus stopping the music, run after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Stop game when user taps back button.
        this.running = false;
        setButtonsEnabled(true);
        setBlueWinVisible(false);
        setRedWinVisible(false);
        setTieVisible(false);
        if(this.timer != null){
            this.timer.cancel();
        }
        musicPlayer.stop();
        soundPlayer.release();
        finish();
    }

    @Override
    protected void onResume() {
        refreshButtonLabels();
        // timer is null until a round starts. Time left above zero means a round was interrupted,
        // and music, computer moves (against the computer) and the timer resume from the
        // remaining time.
        if(this.timer != null && this.timeLeft>0) {
            this.running = true;
            musicPlayer.play(this, 2, true);
            if(difficulty != DuelActivity.Difficulty.VS){
                // The chain restarts at once, without the one-second lead-in of startComputerTurn.
                scheduleComputerMove();
            }
            startTimer();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // stop music and timer
        this.musicPlayer.stop();
        // running is true only after startDuel or onResume, and both start the timer, so this
        // check keeps cancel away from a timer that was never created. Removing the computer's
        // pending move ends its move chain.
        if(this.running){
            this.timer.cancel();
        }
        this.running=false;
        computerHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The back and quit handlers release the sound player too; a second release is harmless.
        soundPlayer.release();
        super.onDestroy();
    }


    /**
     * Creates the music and sound players before any handler can use them; resetDisplay blanks the
     * question fields until a round starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duel3);

        musicPlayer = new MusicPlayer(this);

        soundPlayer = new SoundPlayer(this, 2);

        TextScaler.applyTextSizes(this, 2);
        resetDisplay();
    }

    /**
     * Handler for the play and level buttons. It starts the music, unlocks the keypads, hides the
     * start screen and shows the first question. It then takes the level and side from the clicked
     * button's resource name, starts the computer if needed, and starts the timer.
     */
    public void startDuel(View view) {
        //Start background music
        musicPlayer.play(this, 2,true);

        //play sound effect
        soundPlayer.playSound(getApplicationContext(),2);
        this.running = true;
        setButtonsEnabled(true);
        setPlayVisible(false);
        setHelpVisible(false);
        setTutorialVisible(false);
        newQuestion();

        showQuestion();

        // Digits are tested in the order 3, 2, 1, so any name containing "3" is HARD and a name
        // with none of them is VS. Example: a name containing "2" and "Up" gives MEDIUM with the
        // human on blue, so the computer plays red.
        String resourceName = getResources().getResourceEntryName(view.getId());
        difficulty = resourceName.contains("3") ? DuelActivity.Difficulty.HARD :
                (resourceName.contains("2") ? DuelActivity.Difficulty.MEDIUM :
                        (resourceName.contains("1") ? DuelActivity.Difficulty.EASY : DuelActivity.Difficulty.VS));
        upPlayer = resourceName.contains("Up");

        if(difficulty != DuelActivity.Difficulty.VS){
            startComputerTurn();
        }

        startTimer();
    }

    /**
     * Handles a digit button of the blue (upper) player.
     *
     * @param view the button view that was clicked
     */
    public void numberPressedBLUEUP(View view) {
        // Reads the digit from the button's resource entry name, which refreshButtonLabels keeps
        // in step with the label; an unmatched name enters 0.
        String resourceName = getResources().getResourceEntryName(view.getId());
        int numberPressed = 0;

        switch (resourceName) {
            case "btnDuelUp0":
                numberPressed = 0;
                break;
            case "btnDuelUp1":
                numberPressed = 1;
                break;
            case "btnDuelUp2":
                numberPressed = 2;
                break;
            case "btnDuelUp3":
                numberPressed = 3;
                break;
            case "btnDuelUp4":
                numberPressed = 4;
                break;
            case "btnDuelUp5":
                numberPressed = 5;
                break;
            case "btnDuelUp6":
                numberPressed = 6;
                break;
            case "btnDuelUp7":
                numberPressed = 7;
                break;
            case "btnDuelUp8":
                numberPressed = 8;
                break;
            case "btnDuelUp9":
                numberPressed = 9;
                break;
            default:
                break;
        }
        //play sound effect
        soundPlayer.playSound(getApplicationContext(),0);
        inputBlueDigit(numberPressed);
    }
    /**
     * Handles a digit button of the red (lower) player.
     *
     * @param view the button view that was clicked
     */
    public void numberPressedREDDOWN(View view) {
        // Red's keypad works the same way, using the btnDuel names.
        String resourceName = getResources().getResourceEntryName(view.getId());
        int numberPressed = 0;

        switch (resourceName) {
            case "btnDuel0":
                numberPressed = 0;
                break;
            case "btnDuel1":
                numberPressed = 1;
                break;
            case "btnDuel2":
                numberPressed = 2;
                break;
            case "btnDuel3":
                numberPressed = 3;
                break;
            case "btnDuel4":
                numberPressed = 4;
                break;
            case "btnDuel5":
                numberPressed = 5;
                break;
            case "btnDuel6":
                numberPressed = 6;
                break;
            case "btnDuel7":
                numberPressed = 7;
                break;
            case "btnDuel8":
                numberPressed = 8;
                break;
            case "btnDuel9":
                numberPressed = 9;
                break;
            default:
                break;
        }
        //play sound effect
        soundPlayer.playSound(getApplicationContext(),0);
        inputRedDigit(numberPressed);

    }
}
