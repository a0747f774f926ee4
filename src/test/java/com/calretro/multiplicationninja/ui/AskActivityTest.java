/*
 * Tests AskActivity, which shows two factors and takes their product, using the AskKeys helpers.
 * The table test walks 7 × 0 to 7 × 12 with one wrong digit and follows the progress bar up to the
 * game button. The time-trial test moves the looper clock forward and checks that time with help
 * open or the screen paused does not count toward the trial's limit.
 */
package com.calretro.multiplicationninja.ui;

import static com.calretro.multiplicationninja.ui.AskKeys.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AskActivityTest {
    @Test
    public void tableAsksItsProductsInOrderAndThirteenRightOpenTheGame() {
        AskActivity a = open(AskActivity.class, 7).get();
        TextView answer = tv(a, R.id.tvAskAnswer);
        ProgressBar bar = a.findViewById(R.id.progressBar);
        for (int q = 0; q <= 12; q++) {
            assertEquals(7, num(a, R.id.tvAskTopNumber));
            assertEquals(q, num(a, R.id.tvAskBottomNumber));
            if (q == 5) {
                type(a, 4); // 7 x 5 = 35: a wrong tens digit is red at once and clears
                assertEquals(Color.RED, answer.getCurrentTextColor());
                idle(200);
                assertEquals("", answer.getText().toString());
            }
            type(a, 7 * q);
            assertEquals(Color.GREEN, answer.getCurrentTextColor());
            idle(200);
        }
        // Thirteen right answers fill the bar to 13; the wrong digit at 5 does not count.
        assertEquals(13, bar.getProgress());
        a.findViewById(R.id.btnAskGame).performClick();
        assertEquals(GameActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Opening the game resets the bar and hides the button for a new round.
        assertEquals(0, bar.getProgress());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnAskGame).getVisibility());
    }

    @Test
    public void highScoreLeftWithTheBackKeySavesABetterRun() {
        // With a best of 1 stored, two right answers followed by the back key save 2.
        AppSettings.saveHighScore(RuntimeEnvironment.getApplication(), 1);
        AskActivity a = open(AskActivity.class, 200).get();
        for (int i = 0; i < 2; i++) {
            type(a, num(a, R.id.tvAskTopNumber) * num(a, R.id.tvAskBottomNumber));
            idle(200);
        }
        a.onBackPressed();
        assertEquals(2, AppSettings.getHighScore(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void timeTrialStopsWhileHelpAndPauseLastAndSavesAHigherCount() {
        Context context = RuntimeEnvironment.getApplication();
        // Level 0 is stored so that the trial best of 1 lands under timeTrial0, the key read back
        // at the end.
        AppSettings.saveSelectedLevel(context, 0);
        AppSettings.saveTimeTrialHighScore(context, 1);
        ActivityController<AskActivity> controller = open(AskActivity.class, 300);
        AskActivity a = controller.get();
        for (int i = 0; i < 2; i++) {
            type(a, num(a, R.id.tvAskTopNumber) * num(a, R.id.tvAskBottomNumber));
            idle(200);
        }
        idle(10000);
        // Help stays open for 30 s, 10 s of which are spent paused; none of this time counts.
        helpWithInfo(controller, 10000);
        controller.pause();
        // These 30 s are spent paused after help has closed, and they do not count either.
        idle(30000);
        controller.resume();
        idle(45000); // 10 + 45 s counted so far
        // Counted so far: 0.4 s of answer delays plus 10 s plus 45 s, which makes 55.4 s and is
        // still under the limit; 6 s more passes it.
        assertFalse(timeUp(a));
        idle(6000);
        assertTrue(timeUp(a));
        // Two right answers beat the best of 1, so the win text shows, the keypad locks and 2 is
        // saved.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvHighScoreWin).getVisibility());
        assertFalse(a.findViewById(R.id.btnAsk5).isEnabled());
        assertEquals(2, AppSettings.getTimeTrialHighScore(context, 0));
        // Repeats the turned-screen check on a fresh trial.
        trialEndsWithAScreenTurnedWhileHelpIsOpen(AskActivity.class);
    }
}
