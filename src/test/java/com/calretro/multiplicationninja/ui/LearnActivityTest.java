/*
 * Robolectric tests of the learn screen, each building a fresh resumed LearnActivity and checking
 * one behaviour. The behaviours are: buttons starting a question screen with an int askType extra,
 * the order button flipping a stored swap flag and relabelling the tiles, the help dialog,
 * leaving, and the background music player. Values saved through AppSettings before an activity is
 * built are read when it is created, and a second activity built in the same test sees what the
 * first one stored.
 */
package com.calretro.multiplicationninja.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LearnActivityTest {
    /**
     * setup() drives create, start and resume, so the views are laid out and listeners attached
     * before any click.
     */
    private static LearnActivity learn() {
        return Robolectric.buildActivity(LearnActivity.class).setup().get();
    }

    /**
     * Each call pops one intent from the shadow's queue of started activities, so calls must pair
     * one-to-one with clicks. A missing askType extra comes back as -1, which never matches an
     * expected value.
     */
    private static int askTypeSent(LearnActivity learn, View button, Class<?> askClass) {
        button.performClick();
        Intent started = shadowOf(learn).getNextStartedActivity();
        assertEquals(askClass.getName(), started.getComponent().getClassName());
        return started.getIntExtra("askType", -1);
    }

    @Test
    public void eachButtonOpensTheSavedLevelsQuestionScreenWithItsAskType() {
        // The level is saved before the activity exists so that creation reads it; with level 3
        // every button is expected to open AskActivity3.
        AppSettings.saveSelectedLevel(RuntimeEnvironment.getApplication(), 3);
        LearnActivity learn = learn();
        int[] buttons = {R.id.btnLearnX00, R.id.btnLearnX01, R.id.btnLearnX02, R.id.btnLearnX03,
                R.id.btnLearnX04, R.id.btnLearnX05, R.id.btnLearnX06, R.id.btnLearnX07, R.id.btnLearnX08,
                R.id.btnLearnX09, R.id.btnLearnX10, R.id.btnLearnX11, R.id.btnLearnX12,
                R.id.btnLearnXsquared, R.id.btnLearnXcubic, R.id.btnLearnXpractice};
        // Paired by index with buttons: the thirteen table buttons send their own number 0 to 12,
        // then squared sends 20, cubic sends 30 and practice sends 100.
        int[] askTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 20, 30, 100};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(askTypes[i], askTypeSent(learn, learn.findViewById(buttons[i]), AskActivity3.class));
        }
    }

    // Each of the twelve table tiles (first three rows) sends the number its label shows
    private static void assertTilesSendTheirLabels(LearnActivity learn) {
        // Three parents up from the first button: button to tile, tile to row, row to grid. So
        // grid child r is a row, row child c is a tile, and a tile's children are the button (0)
        // and its label (1).
        ViewGroup grid = (ViewGroup) learn.findViewById(R.id.btnLearnX00).getParent().getParent().getParent();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                ViewGroup tile = (ViewGroup) ((ViewGroup) grid.getChildAt(r)).getChildAt(c);
                String label = ((TextView) tile.getChildAt(1)).getText().toString();
                // A label of "×7" must come from a button that sends askType 7. This holds in
                // either order because it compares against whatever the label currently shows.
                assertEquals(label, "×" + askTypeSent(learn, tile.getChildAt(0), AskActivity.class));
            }
        }
    }

    @Test
    public void orderButtonFlipsAndStoresTheArrangementAndButtonsSendTheNumberShown() {
        Context context = RuntimeEnvironment.getApplication();
        LearnActivity learn = learn();
        Button order = learn.findViewById(R.id.btnLearnOrder);
        TextView thirdLabel = learn.findViewById(R.id.tvLearnX10);

        // The flag starts unset, so the first click turns swapping on and changes both the
        // button's text and the label on tile X10.
        order.performClick();
        assertTrue(AppSettings.isNumbersSwapped(context));
        assertEquals(learn.getString(R.string.string_btnOrderNum), order.getText().toString());
        assertEquals(learn.getString(R.string.string_btnLearnnum2), thirdLabel.getText().toString());
        assertTilesSendTheirLabels(learn);
        // A fresh activity must rebuild the swapped layout from the stored flag alone and still
        // keep every tile's label and askType in step.
        LearnActivity reopened = learn();
        assertEquals(learn.getString(R.string.string_btnLearnnum2),
                ((TextView) reopened.findViewById(R.id.tvLearnX02)).getText().toString());
        assertTilesSendTheirLabels(reopened);

        // The second click flips back, clears the stored flag, and restores tile X10's own label.
        order.performClick();
        assertFalse(AppSettings.isNumbersSwapped(context));
        assertEquals(learn.getString(R.string.string_btnLearnnum10), thirdLabel.getText().toString());
        assertTilesSendTheirLabels(learn);
    }

    @Test
    public void helpOpensTheHelpDialog() {
        LearnActivity learn = learn();
        learn.findViewById(R.id.btnLearnHelp).performClick();
        // Idling the main looper runs the pending fragment transaction, so the dialog exists and
        // is showing before the lookup by tag.
        shadowOf(getMainLooper()).idle();
        DialogFragment help = (DialogFragment) learn.getSupportFragmentManager().findFragmentByTag("HelpDialogFragment");
        assertTrue(help instanceof HelpDialogFragment);
        assertTrue(help.getDialog().isShowing());
        assertFalse(help.isCancelable());
    }

    @Test
    public void backButtonAndSystemBackLeave() {
        LearnActivity learn = learn();
        learn.findViewById(R.id.btnLearnBack).performClick();
        assertTrue(learn.isFinishing());
        // A new activity is needed because the first is already finishing after the back button.
        learn = learn();
        learn.onBackPressed();
        assertTrue(learn.isFinishing());
    }

    @Test
    public void playsTrackOneWhileShownAndStopsOnPause() {
        Context context = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer fails on a data source it has no media info for, so the track's
        // android.resource URI is registered first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + context.getPackageName() + "/" + R.raw.background_learn), new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects the shadow of every player created, which lets the test count them
        // and inspect their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<LearnActivity> controller = Robolectric.buildActivity(LearnActivity.class).setup();
        // Advancing the looper 200 ms lets any posted prepare or start work run before the state
        // is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, players.size());
        assertEquals(R.raw.background_learn, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        controller.pause();
        // END is the state after release(), so pausing must release the player, not merely pause
        // it.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
