/*
 * Tests AskActivity1, which shows a factor above a product and takes the missing factor on the
 * keypad. It uses the AskKeys helpers: open starts a screen with an askType extra and presses
 * Start, type presses digit keys by their labels, and idle moves the main looper clock forward.
 * Every answer is followed by idle(200), so the delayed step to the next question has run before
 * the screen is read again.
 */
package com.calretro.multiplicationninja.ui;

import static com.calretro.multiplicationninja.ui.AskKeys.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AskActivity1Test {
    @Test
    public void squaresAskTheMissingFactorInOrder() {
        // Squares run n from 0 to 12; for n = 3 the screen shows 3 over 9, and 3 is the answer.
        AskActivity1 a = open(AskActivity1.class, 20).get();
        for (int n = 0; n <= 12; n++) {
            assertEquals(n, num(a, R.id.tvAskTopNumber));
            assertEquals(n * n, num(a, R.id.tvAskBottomNumber));
            type(a, n);
            assertEquals(Color.GREEN, tv(a, R.id.tvAskAnswer).getCurrentTextColor());
            idle(200);
        }
        // The game button appears after the thirteenth right answer.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnAskGame).getVisibility());
    }

    @Test
    public void highScoreEndsOnTheFirstMistakeTheMenuShowsTheNewBestAndTheBackKeySavesABetterRun() {
        Context context = RuntimeEnvironment.getApplication();
        // A best of 2 is stored under level 1 before the menu is built, so three right answers
        // beat it.
        AppSettings.saveSelectedLevel(context, 1);
        AppSettings.saveHighScore(context, 2);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.btnMainLvl2).performClick();
        menu.findViewById(R.id.btnMainHighScore).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        AskActivity1 a = start(Robolectric.buildActivity(AskActivity1.class, intent)).get();
        for (int i = 0; i < 3; i++) {
            type(a, num(a, R.id.tvAskBottomNumber) / num(a, R.id.tvAskTopNumber));
            idle(200);
        }
        // The first digit typed cannot start the right answer, so the first key press is the
        // mistake that ends the run.
        type(a, wrongDigit(num(a, R.id.tvAskBottomNumber) / num(a, R.id.tvAskTopNumber)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvHighScoreWin).getVisibility());
        assertFalse(a.findViewById(R.id.btnAsk1).isEnabled());
        a.findViewById(R.id.btnAskBack).performClick();
        // Hands the menu the canceled result, as the finished screen would, so the menu refreshes
        // its best text to 3.
        shadowOf(menu).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(menu.getString(R.string.string_tvMainHighScore) + 3 + " ",
                tv(menu, R.id.tvMainHighScore).getText().toString());
        a = open(AskActivity1.class, 200).get();
        for (int i = 0; i < 4; i++) {
            type(a, num(a, R.id.tvAskBottomNumber) / num(a, R.id.tvAskTopNumber));
            idle(200);
        }
        // No mistake ended this run, yet the back key still saves its 4.
        a.onBackPressed();
        assertEquals(4, AppSettings.getHighScore(context));
    }

    @Test
    public void timeTrialWaitsWhileHelpIsOpenAndALowerCountLoses() {
        AskKeys.timeTrialWaitsWhileHelpIsOpenAndALowerCountLoses(AskActivity1.class);
    }
}
