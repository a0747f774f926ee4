/*
 * Tests the two-player duel where both sides find a missing factor. One right answer each ends in
 * a tie with neither win label shown. A keypad layout chosen in the help dialog is applied to both
 * pads and to what their keys type. The last two tests reuse the shared clock-jump and
 * pause/resume checks from DuelActivityTest.
 */
package com.calretro.multiplicationninja.ui;

import static com.calretro.multiplicationninja.ui.DuelActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DuelActivity2Test {
    @Test
    public void oneMissingFactorEachIsATie() {
        DuelActivity2 a = Robolectric.buildActivity(DuelActivity2.class).setup().get();
        a.findViewById(R.id.btnDuelPlay).performClick();
        // Red's pad has no suffix and blue's has "Up". Each types bottom divided by top from its
        // own half of the screen.
        type(a, "btnDuel", number(a, R.id.tvDuelBottomNumber) / number(a, R.id.tvDuelTopNumber));
        type(a, "btnDuelUp", number(a, R.id.tvDuelBottomNumberUp) / number(a, R.id.tvDuelTopNumberUp));
        assertEquals("1", text(a, R.id.tvREDScoreNum));
        assertEquals("1", text(a, R.id.tvBLUEScoreNum));
        idle(31000);
        assertTrue(shown(a, R.id.tvDuelTIEWin) && shown(a, R.id.tvDuelTIEWinUp));
        // A tie must show only the tie labels: neither side's win label may appear.
        assertFalse(shown(a, R.id.tvDuelREDWin) || shown(a, R.id.tvDuelBLUEWin));
    }

    /**
     * Returns the first key of the first row of a pad's TableLayout. It reads "1" in the phone
     * layout and "7" in the calculator layout.
     */
    static TextView topLeftKey(Activity a, int pad) {
        return (TextView) ((TableRow) ((TableLayout) a.findViewById(pad)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void helpsPadLayoutAppliesToBothPadsAndBackLeaves() {
        DuelActivity2 a = Robolectric.buildActivity(DuelActivity2.class).setup().get();
        assertEquals("1", topLeftKey(a, R.id.tableLayoutDuelButtons).getText().toString());
        a.findViewById(R.id.btnDuelHelp).performClick();
        // The help dialog is shown through a fragment transaction, so the looper must run before
        // the fragment can be found by tag.
        idle(100);
        Dialog help = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("HelpDialogFragment")).getDialog();
        // Choosing the calculator layout and then pressing Back re-lays the host's pads, so both
        // top-left keys change from 1 to 7.
        help.findViewById(R.id.btnHelpNumPadCalc).performClick();
        help.findViewById(R.id.btnHelpBack).performClick();
        idle(100);
        assertEquals("7", topLeftKey(a, R.id.tableLayoutDuelButtons).getText().toString());
        assertEquals("7", topLeftKey(a, R.id.tableLayoutDuelButtonsUp).getText().toString());

        a.findViewById(R.id.btnDuelPlay).performClick();
        // After the relabel, blue's top-left key must type its new digit 7, not its old 1.
        topLeftKey(a, R.id.tableLayoutDuelButtonsUp).performClick();
        assertEquals("7", text(a, R.id.tvDuelAnswerUp));
        a.findViewById(R.id.btnDuelBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver() {
        DuelActivityTest.skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver(DuelActivity2.class);
    }

    @Test
    public void pauseAndResumeKeepOneComputerChain() {
        DuelActivityTest.pauseAndResumeKeepOneComputerChain(DuelActivity2.class, "scheduleComputerMove");
    }
}
