/*
 * Tests AskActivity2, which shows a divisor above a dividend and takes the quotient, using the
 * AskKeys helpers. Practice mode checks that every dividend divides exactly and that a wrong
 * quotient turns red and leaves the question in place. Squares and the zero table are then run for
 * 100 further questions each, to check that no divisor is 0.
 */
package com.calretro.multiplicationninja.ui;

import static com.calretro.multiplicationninja.ui.AskKeys.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AppSettings;


@RunWith(RobolectricTestRunner.class)
public class AskActivity2Test {
    @Test
    public void practiceAsksExactDivisionsAndAWrongQuotientStays() {
        AskActivity2 a = open(AskActivity2.class, 100).get();
        for (int q = 0; q < 13; q++) {
            int divisor = num(a, R.id.tvAskTopNumber), dividend = num(a, R.id.tvAskBottomNumber);
            // A divisor of 0 would make this line throw ArithmeticException.
            assertEquals(0, dividend % divisor);
            if (q == 0) {
                type(a, wrongDigit(dividend / divisor));
                assertEquals(Color.RED, tv(a, R.id.tvAskAnswer).getCurrentTextColor());
                idle(200);
                // After the delay the same dividend is still shown, so a wrong answer does not
                // move on to the next question.
                assertEquals(dividend, num(a, R.id.tvAskBottomNumber));
            }
            type(a, dividend / divisor);
            assertEquals(Color.GREEN, tv(a, R.id.tvAskAnswer).getCurrentTextColor());
            idle(200);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnAskGame).getVisibility());
    }

    @Test
    public void squaresAndTheZeroTableNeverDivideByZero() {
        AskActivity2 a = open(AskActivity2.class, 20).get();
        // Squares here start at 1, not 0, so 0 ÷ 0 is never asked.
        for (int n = 1; n <= 12; n++) {
            assertEquals(n, num(a, R.id.tvAskTopNumber));
            assertEquals(n * n, num(a, R.id.tvAskBottomNumber));
            type(a, n);
            assertEquals(Color.GREEN, tv(a, R.id.tvAskAnswer).getCurrentTextColor());
            idle(200);
        }
        // Keeps answering on the same screen after the twelfth square.
        answerNonzeroDivisors(a, 100, false);
        answerNonzeroDivisors(open(AskActivity2.class, 0).get(), 100, false);
    }

    @Test
    public void highScoreLeftWithTheBackKeySavesABetterRun() {
        AppSettings.saveHighScore(RuntimeEnvironment.getApplication(), 1);
        AskActivity2 a = open(AskActivity2.class, 200).get();
        // Two right answers beat the stored best of 1.
        answerNonzeroDivisors(a, 2, false);
        a.onBackPressed();
        assertEquals(2, AppSettings.getHighScore(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void timeTrialWaitsWhileHelpIsOpenAndALowerCountLoses() {
        AskKeys.timeTrialWaitsWhileHelpIsOpenAndALowerCountLoses(AskActivity2.class);
    }
}
