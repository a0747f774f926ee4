/*
 * Robolectric tests of the main menu, covering level picking, the per-level bests, the buttons
 * that start other screens, the new-level badges, leaving, and the music. Bests are saved per
 * level through AppSettings, and the menu reads them for whichever level is picked. Level buttons
 * are numbered from 1, while stored levels, bests and badges are indexed from 0, so btnMainLvl4 is
 * level 3. Results are fed back with receiveResult so that refresh-on-return paths run.
 */
package com.calretro.multiplicationninja.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Selecting the level first makes both scores land under that level. The last call leaves its
     * level selected.
     */
    private static void saveBests(Context context, int level, int highScore, int timeTrial) {
        AppSettings.saveSelectedLevel(context, level);
        AppSettings.saveHighScore(context, highScore);
        AppSettings.saveTimeTrialHighScore(context, timeTrial);
    }

    /**
     * The expected text is the label string, then the number, then one trailing space; for
     * example, level 0 with a high score of 7 reads as the label followed by "7 ".
     */
    private static void assertBests(MainActivity menu, int highScore, int timeTrial) {
        assertEquals(menu.getString(R.string.string_tvMainHighScore) + highScore + " ",
                ((TextView) menu.findViewById(R.id.tvMainHighScore)).getText().toString());
        assertEquals(menu.getString(R.string.string_tvMainTimeTrialScore) + timeTrial + " ",
                ((TextView) menu.findViewById(R.id.tvMainTimeTrialScore)).getText().toString());
    }

    private static int createdFrom(View view) {
        // Returns 0 for a view with no background; otherwise it returns the resource the
        // background was created from.
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static MainActivity menu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensOnLevelOneAndShowsEachPickedLevelsBests() {
        Context context = RuntimeEnvironment.getApplication();
        // The second save leaves level 3 selected, yet the menu must still open on level 0
        // (btnMainLvl1) and show that level's bests, 7 and 21.
        saveBests(context, 0, 7, 21);
        saveBests(context, 3, 4, 9);
        MainActivity menu = menu();
        assertBests(menu, 7, 21);
        assertEquals(R.drawable.shape_select_border, createdFrom(menu.findViewById(R.id.btnMainLvl1)));

        menu.findViewById(R.id.btnMainLvl4).performClick();
        assertBests(menu, 4, 9);
        assertEquals(0, createdFrom(menu.findViewById(R.id.btnMainLvl1)));
        assertEquals(R.drawable.shape_select_border, createdFrom(menu.findViewById(R.id.btnMainLvl4)));
        // The darken overlay follows the picked level; level index 3 uses
        // color_darken3_foreground.
        assertEquals(R.drawable.color_darken3_foreground, createdFrom(menu.findViewById(R.id.ivMainDarken)));
    }

    @Test
    public void learnOpensLearnScreenForThePickedLevel() {
        MainActivity menu = menu();
        menu.findViewById(R.id.btnMainLvl5).performClick();
        menu.findViewById(R.id.btnMainLearn).performClick();
        assertEquals(LearnActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Clicking btnMainLvl5 stores level 4.
        assertEquals(4, AppSettings.getLevel(menu));
    }

    @Test
    public void highScoreAndTimeTrialOpenTheLevelsAskScreenAndRefreshBestsOnReturn() {
        MainActivity menu = menu();
        menu.findViewById(R.id.btnMainLvl3).performClick();
        int[] buttons = {R.id.btnMainHighScore, R.id.btnMainTimeTrial};
        // The expected values are derived from i: i = 0 is the high-score button, with askType and
        // request code 200, and i = 1 is the time-trial button, with 300.
        for (int i = 0; i < 2; i++) {
            menu.findViewById(buttons[i]).performClick();
            IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
            assertEquals(AskActivity2.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(200 + 100 * i, started.intent.getIntExtra("askType", -1));
            assertEquals(200 + 100 * i, started.requestCode);
            // The new bests are written for level 2 (btnMainLvl3) before the result arrives: 5 and
            // 8, then 6 and 9. They can only be shown if the menu re-reads them when a result
            // comes back.
            saveBests(menu, 2, 5 + i, 8 + i);
            shadowOf(menu).receiveResult(started.intent, 0, null);
            assertBests(menu, 5 + i, 8 + i);
        }
    }

    @Test
    public void newBadgeShowsUntilTheLevelsAskOrDuelScreenOpens() {
        // The controller is kept so the menu can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity menu = controller.get();
        menu.findViewById(R.id.btnMainLvl2).performClick();
        menu.findViewById(R.id.btnMainDuel).performClick();
        assertEquals(DuelActivity1.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.btnMainLvl5).performClick();
        menu.findViewById(R.id.btnMainHighScore).performClick();
        // Pause then resume makes the menu recompute its badges after the other screens were
        // opened.
        controller.pause().resume();
        int[] badges = {R.id.btnNewLvl0, R.id.btnNewLvl1, R.id.btnNewLvl2, R.id.btnNewLvl3, R.id.btnNewLvl4};
        // Level 1 opened the duel screen and level 4 opened its ask screen, so only those two
        // badges are hidden; levels 0, 2 and 3 still show theirs.
        int[] expected = {View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < 5; i++) {
            assertEquals("badge " + i, expected[i], menu.findViewById(badges[i]).getVisibility());
        }
    }

    @Test
    public void logoOpensAboutAndTheMenuIsRebuiltOnReturn() {
        MainActivity menu = menu();
        menu.findViewById(R.id.ivMainLogoNinja).performClick();
        IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(AboutActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.requestCode);
        // On any result from the about screen, the menu starts a fresh MainActivity and finishes
        // itself.
        shadowOf(menu).receiveResult(started.intent, 0, null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backLeaves() {
        MainActivity menu = menu();
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void playsTrackZeroWhileShownAndStopsOnPause() {
        Context context = RuntimeEnvironment.getApplication();
        // The same setup as the learn test, this time for background_main: register the media
        // info, collect the created players, and expect a single player that is started while the
        // menu is shown and released on pause.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + context.getPackageName() + "/" + R.raw.background_main), new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, players.size());
        assertEquals(R.raw.background_main, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
