/*
 * Tests the two-player duel whose answer is (bottom − the tvDuel0 value) / top. It checks that a
 * pause neither spends duel time nor starts a computer opponent. The last two tests reuse the
 * shared checks in DuelActivityTest.
 */
package com.calretro.multiplicationninja.ui;

import static com.calretro.multiplicationninja.ui.DuelActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DuelActivity3Test {
    @Test
    public void pausedTwoPlayerDuelKeepsItsTimeAndGetsNoComputer() {
        ActivityController<DuelActivity3> c = Robolectric.buildActivity(DuelActivity3.class).setup();
        DuelActivity3 a = c.get();
        a.findViewById(R.id.btnDuelPlay).performClick();
        // The quotient is taken from the numbers shown on red's side and typed on red's pad, and
        // it scores for red.
        int quotient = (number(a, R.id.tvDuelBottomNumber) - number(a, R.id.tvDuel0)) / number(a, R.id.tvDuelTopNumber);
        type(a, "btnDuel", quotient);
        assertEquals("1", text(a, R.id.tvREDScoreNum));

        // About 10.2 s of play has passed counting type's 200 ms. The 60 s spent paused must not
        // count, and no computer may type after resume.
        idle(10000);
        c.pause();
        idle(60000);
        c.resume();
        boolean[] typed = watch(a, 9000);
        assertFalse(typed[0] || typed[1]);
        idle(10000);
        // 10.2 + 9 + 10 ≈ 29.2 s of play, so the duel is still running; another 1.5 s takes it
        // past its end and red wins on score.
        assertFalse(shown(a, R.id.tvDuelREDWin));
        idle(1500);
        assertTrue(shown(a, R.id.tvDuelREDWin) && shown(a, R.id.tvDuelREDWinUp));
    }

    @Test
    public void skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver() {
        DuelActivityTest.skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver(DuelActivity3.class);
    }

    @Test
    public void pauseAndResumeKeepOneComputerChain() {
        DuelActivityTest.pauseAndResumeKeepOneComputerChain(DuelActivity3.class, "scheduleComputerMove");
    }
}
