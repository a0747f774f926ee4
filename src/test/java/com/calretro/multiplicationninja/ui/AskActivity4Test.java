/*
 * Tests AskActivity4, which takes the quotient and then the remainder: the quotient turns
 * tvAskAnswer green and the remainder turns tvAskResidue green. The diagram view's private counts
 * are read by reflection through AskKeys.diagram, so renaming columns, rows or extraCount in
 * DiagramMView breaks the first test. The high-score test checks that a wrong remainder ends a run
 * without saving it. It also checks that both the back button and the back key save a better run.
 */
package com.calretro.multiplicationninja.ui;

import static com.calretro.multiplicationninja.ui.AskKeys.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AskActivity4Test {
    @Test
    public void tableTakesQuotientThenRemainderAndTheDiagramShowsThem() throws Exception {
        AskActivity4 a = open(AskActivity4.class, 12).get();
        for (int q = 1; q <= 12; q++) {
            // A dividend of 40 in table 12 gives quotient 3 and rest 4, drawn as 12 columns, 3
            // rows and 4 extra.
            int dividend = num(a, R.id.tvAskBottomNumber), quotient = dividend / 12, rest = dividend % 12;
            assertEquals(q, quotient);
            View diagram = a.findViewById(R.id.ninjaDiagram);
            assertEquals(12, diagram(diagram, "columns"));
            assertEquals(quotient, diagram(diagram, "rows"));
            assertEquals(rest, diagram(diagram, "extraCount"));
            type(a, quotient);
            assertEquals(Color.GREEN, tv(a, R.id.tvAskAnswer).getCurrentTextColor());
            type(a, rest);
            assertEquals(Color.GREEN, tv(a, R.id.tvAskResidue).getCurrentTextColor());
            idle(200);
        }
    }

    @Test
    public void squaresStartAtOneDividedByOneAndTheZeroTableDividesByOneOrMore() {
        AskActivity4 a = open(AskActivity4.class, 20).get();
        assertEquals(1, num(a, R.id.tvAskTopNumber));
        assertEquals(1, num(a, R.id.tvAskBottomNumber));
        // true because this screen also takes the remainder, typed after each quotient.
        answerNonzeroDivisors(a, 100, true);
        answerNonzeroDivisors(open(AskActivity4.class, 0).get(), 100, true);
    }

    @Test
    public void highScoreEndsOnAWrongRemainderAndBackSavesABetterRun() {
        Context context = RuntimeEnvironment.getApplication();
        // Level 4 is stored first, so the best of 3 and every later save use the key highScore4.
        AppSettings.saveSelectedLevel(context, 4);
        AppSettings.saveHighScore(context, 3);
        AskActivity4 a = open(AskActivity4.class, 200).get();
        int divisor = num(a, R.id.tvAskTopNumber), dividend = num(a, R.id.tvAskBottomNumber);
        type(a, dividend / divisor);
        // The quotient is right, but the remainder's first digit is wrong, which ends the run.
        type(a, wrongDigit(dividend % divisor));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvHighScoreLose).getVisibility());
        assertFalse(a.findViewById(R.id.btnAsk0).isEnabled());
        // A losing run leaves the stored best untouched.
        assertEquals(3, AppSettings.getHighScore(context));

        a = open(AskActivity4.class, 200).get();
        for (int i = 0; i < 4; i++) {
            divisor = num(a, R.id.tvAskTopNumber);
            dividend = num(a, R.id.tvAskBottomNumber);
            type(a, dividend / divisor);
            type(a, dividend % divisor);
            idle(200);
        }
        // The on-screen back button both saves the run of 4 and finishes the screen.
        a.findViewById(R.id.btnAskBack).performClick();
        assertEquals(4, AppSettings.getHighScore(context));
        assertTrue(a.isFinishing());

        a = open(AskActivity4.class, 200).get();
        answerNonzeroDivisors(a, 5, true);
        a.onBackPressed();
        assertEquals(5, AppSettings.getHighScore(context));
    }

    @Test
    public void timeTrialWaitsWhileHelpIsOpenAndALowerCountLoses() {
        AskKeys.timeTrialWaitsWhileHelpIsOpenAndALowerCountLoses(AskActivity4.class);
    }
}
