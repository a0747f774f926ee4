/*
 * Tests the Info dialog opened from help on the Learn screen. The first page follows the saved
 * level, Next toggles between two pages, and the second page's grid diagrams actually draw. Native
 * graphics mode is used so that drawing produces real pixels to compare.
 */
package com.calretro.multiplicationninja.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calretro.multiplicationninja.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class InfoDialogFragmentTest {
    static Dialog dialog(LearnActivity host, String tag) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void assertPage(Dialog info, int line0, boolean line10Shown) {
        // The looper is idled first so a page switch has been laid out before text and heights are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(info.getContext().getString(line0), ((TextView) info.findViewById(R.id.infoLine00)).getText().toString());
        // The tenth line counts as shown only when layout gave it a height; a hidden line has 0.
        assertEquals(line10Shown, info.findViewById(R.id.infoLine10).getHeight() > 0);
    }

    static boolean drawsSomething(View diagram) {
        // Draws the view into a bitmap and compares it with a blank one of the same size.
        // Bitmap.createBitmap throws on a zero width or height, so the view must already be laid
        // out.
        Bitmap drawn = Bitmap.createBitmap(diagram.getWidth(), diagram.getHeight(), Bitmap.Config.ARGB_8888);
        diagram.draw(new Canvas(drawn));
        return !drawn.sameAs(Bitmap.createBitmap(diagram.getWidth(), diagram.getHeight(), Bitmap.Config.ARGB_8888));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheSavedLevelsPageAndNextSwitchesToItsSecondPageAndBack() throws Exception {
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
        // The saved level 1 selects the level 1 title and pages.
        AppSettings.saveSelectedLevel(learn, 1);
        learn.findViewById(R.id.btnLearnHelp).performClick();
        Dialog help = dialog(learn, "HelpDialogFragment");
        help.findViewById(R.id.btnHelpInfo).performClick();
        Dialog info = dialog(learn, "InfoDialogFragment");
        assertEquals(learn.getString(R.string.string_tvInfoTitle1), ((TextView) info.findViewById(R.id.tvInfoTitle)).getText().toString());
        assertPage(info, R.string.tvInfoLvl1Line0, true);

        info.findViewById(R.id.btnInfoNext).performClick();
        assertPage(info, R.string.tvInfoLvl1LineX0, false);
        // AskKeys.diagram reads each diagram's "columns" and "rows", which must be 4 × 6 and its
        // turned copy 6 × 4.
        assertEquals("4 x 6 and 6 x 4", AskKeys.diagram(info.findViewById(R.id.infoDiag0), "columns") + " x "
                + AskKeys.diagram(info.findViewById(R.id.infoDiag0), "rows") + " and "
                + AskKeys.diagram(info.findViewById(R.id.infoDiag1), "columns") + " x "
                + AskKeys.diagram(info.findViewById(R.id.infoDiag1), "rows"));
        assertTrue(drawsSomething(info.findViewById(R.id.infoDiag0)));
        // Next alternates between the two pages: the first page, then the second again.
        info.findViewById(R.id.btnInfoNext).performClick();
        assertPage(info, R.string.tvInfoLvl1Line0, true);
        info.findViewById(R.id.btnInfoNext).performClick();
        assertPage(info, R.string.tvInfoLvl1LineX0, false);
        assertTrue("the diagram draws after its second resize", drawsSomething(info.findViewById(R.id.infoDiag0)));

        // Back closes only the Info dialog, leaving help open underneath.
        info.findViewById(R.id.btnInfoBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());
        assertTrue(help.isShowing());
    }
}
