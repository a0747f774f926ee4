/*
 * Tests the duel variant where each side supplies the factor that multiplies the top number into
 * the bottom one. Blue answers once and wins on time, and an easy computer chosen from the
 * blue-side level button plays red, not blue. The last two tests hand this class to the shared
 * checks in DuelActivityTest for clock jumps and for pause and resume.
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
public class DuelActivity1Test {
    @Test
    public void blueFindsTheMissingFactorAndWinsWhenTimeRunsOut() {
        DuelActivity1 a = Robolectric.buildActivity(DuelActivity1.class).setup().get();
        a.findViewById(R.id.btnDuelPlayUp).performClick();
        // The missing factor is bottom divided by top, typed on blue's "Up" pad; only blue's score
        // moves.
        type(a, "btnDuelUp", number(a, R.id.tvDuelBottomNumberUp) / number(a, R.id.tvDuelTopNumberUp));
        assertEquals("1", text(a, R.id.tvBLUEScoreNum));
        assertEquals("0", text(a, R.id.tvREDScoreNum));
        // 31 s is past the duel's length: the shared skipped-ticks test counts 1 + 19 + 10 s
        // before the end.
        idle(31000);
        assertTrue(shown(a, R.id.tvDuelBLUEWin) && shown(a, R.id.tvDuelBLUEWinUp));
    }

    @Test
    public void easyComputerTakesRedWhenBlueStartsAndBackLeaves() {
        DuelActivity1 a = Robolectric.buildActivity(DuelActivity1.class).setup().get();
        a.findViewById(R.id.btnDuelLevel1Up).performClick();
        // Polling for 7.5 s shows only red's answer field filling, so the computer took the side
        // opposite the pressed level button.
        boolean[] typed = watch(a, 7500);
        assertTrue(typed[0] && !typed[1]);
        // Back alone is enough to finish the activity, even with the computer's moves still
        // pending.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver() {
        DuelActivityTest.skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver(DuelActivity1.class);
    }

    @Test
    public void pauseAndResumeKeepOneComputerChain() {
        DuelActivityTest.pauseAndResumeKeepOneComputerChain(DuelActivity1.class, "scheduleComputerMove");
    }
}
