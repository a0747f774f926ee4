/*
 * Tests AskActivity3, whose dividends may leave a remainder: the screen shows the remainder in
 * tvAsk0 and takes only the whole quotient. The answer helper checks the shown remainder, types
 * the quotient and waits for the next question, so each test here reads one question at a time.
 * The keypad test checks that the row order follows the calculator-layout setting. This holds both
 * when the setting is changed in the help dialog and when it is stored behind the screen's back
 * and reread on resume.
 */
package com.calretro.multiplicationninja.ui;

import static com.calretro.multiplicationninja.ui.AskKeys.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import androidx.fragment.app.DialogFragment;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AskActivity3Test {
    /** Answers the shown question: the whole quotient, with the remainder shown apart. */
    private static void answer(AskActivity3 a) {
        int divisor = num(a, R.id.tvAskTopNumber), dividend = num(a, R.id.tvAskBottomNumber);
        // For 23 over 7, tvAsk0 must show 2, and 3 is typed.
        assertEquals(dividend % divisor, num(a, R.id.tvAsk0));
        type(a, dividend / divisor);
        assertEquals(Color.GREEN, tv(a, R.id.tvAskAnswer).getCurrentTextColor());
        idle(200);
    }

    @Test
    public void tableAndSquaresAskTheQuotientInOrder() {
        AskActivity3 a = open(AskActivity3.class, 7).get();
        for (int q = 1; q <= 12; q++) {
            // Quotients run 1 to 12 in order; a dividend may exceed 7 × q by a remainder under 7.
            assertEquals(q, num(a, R.id.tvAskBottomNumber) / 7);
            answer(a);
        }
        a = open(AskActivity3.class, 20).get();
        for (int n = 1; n <= 12; n++) {
            assertEquals(n, num(a, R.id.tvAskTopNumber));
            // Taking away the shown remainder leaves n × n.
            assertEquals(n * n, num(a, R.id.tvAskBottomNumber) - num(a, R.id.tvAsk0));
            answer(a);
        }
        answerNonzeroDivisors(a, 100, false);
        answerNonzeroDivisors(open(AskActivity3.class, 0).get(), 100, false);
    }

    @Test
    public void padLayoutFollowsTheHelpSettingOnDismissAndOnResume() {
        ActivityController<AskActivity3> controller = open(AskActivity3.class, 7); // answers 1, then 2
        AskActivity3 a = controller.get();
        // With the setting unset, the pad has 1-2-3 on top.
        assertEquals("123", firstRow(a));
        a.findViewById(R.id.btnAskHelp).performClick();
        idle(100);
        DialogFragment help = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("HelpDialogFragment");
        help.getDialog().findViewById(R.id.btnHelpNumPadCalc).performClick();
        help.getDialog().findViewById(R.id.btnHelpBack).performClick();
        assertEquals("789", firstRow(a));
        answer(a);
        // Stored directly, so only the pause and resume below can bring the change to the screen.
        AppSettings.setCalculatorLayout(RuntimeEnvironment.getApplication(), false);
        controller.pause().resume();
        assertEquals("123", firstRow(a));
        // type finds keys by their labels, so answering works in either layout.
        answer(a);
    }

    @Test
    public void highScoreLeftWithTheBackKeySavesABetterRun() {
        AppSettings.saveHighScore(RuntimeEnvironment.getApplication(), 1);
        AskActivity3 a = open(AskActivity3.class, 200).get();
        answer(a);
        answer(a);
        a.onBackPressed();
        assertEquals(2, AppSettings.getHighScore(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void timeTrialWaitsWhileHelpIsOpenAndALowerCountLoses() {
        AskKeys.timeTrialWaitsWhileHelpIsOpenAndALowerCountLoses(AskActivity3.class);
    }
}
