/*
 * Tests the division duel, where an answer is a quotient followed by a remainder. A wrong
 * remainder keeps the typed quotient, and a full answer scores and resets that side. A hard
 * computer picked from the blue-side button plays red and wins. The skipped-ticks check is the
 * shared one from DuelActivityTest.
 */
package com.calretro.multiplicationninja.ui;

import static com.calretro.multiplicationninja.ui.DuelActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DuelActivity4Test {
    @Test
    public void quotientThenRemainderScoresAndBothSidesStartOverOnTheQuotient() {
        DuelActivity4 a = Robolectric.buildActivity(DuelActivity4.class).setup().get();
        a.findViewById(R.id.btnDuelPlay).performClick();
        // Red's top number is the divisor and its bottom number the dividend. For example 23 and 5
        // give quotient 4, remainder 3.
        int d = number(a, R.id.tvDuelTopNumber), n = number(a, R.id.tvDuelBottomNumber);
        // Blue types only the quotient of red's numbers, so its field keeps 4 and nothing scores.
        type(a, "btnDuelUp", n / d);                 // blue has the quotient only
        type(a, "btnDuel", n / d);
        type(a, "btnDuel", n % d + 1);               // a wrong remainder keeps the quotient
        assertEquals(String.valueOf(n / d), text(a, R.id.tvDuelAnswer));
        // After the wrong remainder, the remainder field is empty again and the quotient stays,
        // ready for another remainder.
        assertEquals("", text(a, R.id.tvDuelResidue));
        type(a, "btnDuel", n % d);
        assertEquals("1", text(a, R.id.tvREDScoreNum));

        // Red's score gave red a new problem, so blue's own numbers are read fresh. Blue's
        // quotient must also survive until its remainder comes.
        d = number(a, R.id.tvDuelTopNumberUp);
        n = number(a, R.id.tvDuelBottomNumberUp);
        type(a, "btnDuelUp", n / d);
        assertEquals(String.valueOf(n / d), text(a, R.id.tvDuelAnswerUp));
        type(a, "btnDuelUp", n % d);
        assertEquals("1", text(a, R.id.tvBLUEScoreNum));
    }

    @Test
    public void hardComputerTakesRedAndSolvesQuotientAndRemainder() {
        DuelActivity4 a = Robolectric.buildActivity(DuelActivity4.class).setup().get();
        a.findViewById(R.id.btnDuelLevel3Up).performClick();
        // Polling for 3.5 s shows the hard computer typing only in red's field.
        boolean[] typed = watch(a, 3500);
        assertTrue(typed[0] && !typed[1]);
        idle(28000);
        assertTrue(Integer.parseInt(text(a, R.id.tvREDScoreNum)) > 0);
        assertTrue(shown(a, R.id.tvDuelREDWin) && shown(a, R.id.tvDuelREDWinUp));
    }

    @Test
    public void skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver() {
        DuelActivityTest.skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver(DuelActivity4.class);
    }
}
