/*
 * Holds the shared duel-test helpers used by every DuelActivity*Test, plus the tests for the plain
 * multiplication duel. The helpers read views, type digits by resolving key ids from names, and
 * drive the Robolectric main looper and system clock. Two scenario methods take the activity class
 * as a parameter so each duel variant runs the same checks. The first checks that clock jumps keep
 * the time left. The second checks that pause and resume leave one pending computer move, counted
 * by walking the looper's message queue.
 */
package com.calretro.multiplicationninja.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DuelActivityTest {
    static String text(Activity a, int id) {
        // Trimmed so padded labels compare equal to plain strings such as "1".
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    static int number(Activity a, int id) {
        // Every non-digit is removed before parsing, so a label like "= 42" yields 42; a label
        // with no digits would fail to parse.
        return Integer.parseInt(text(a, id).replaceAll("\\D", ""));
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every message that falls
        // due, which drives the duel's timers and the computer's moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void press(Activity a, String name) {
        // Looks the id up by name at runtime, so "btnDuel" plus '7' becomes R.id.btnDuel7.
        a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName())).performClick();
    }

    /** Types n on a pad ("btnDuel" or "btnDuelUp"), one key per digit, then lets the field clear. */
    static void type(Activity a, String pad, int n) {
        // For n = 56 this presses btnDuel5 then btnDuel6.
        for (char c : String.valueOf(n).toCharArray()) press(a, pad + c);
        idle(200);
    }

    /** Watches both answer fields for ms; returns {red typed, blue typed}. */
    static boolean[] watch(Activity a, long ms) {
        boolean[] typed = new boolean[2];
        // Samples every 50 ms, so 3500 ms means 70 samples; a digit only counts if it is still in
        // the field at a sample.
        for (long t = 0; t < ms; t += 50) {
            idle(50);
            typed[0] |= !text(a, R.id.tvDuelAnswer).isEmpty();
            typed[1] |= !text(a, R.id.tvDuelAnswerUp).isEmpty();
        }
        return typed;
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Ticks skipped by clock jumps: a duel resumes with the time it had left, ends then, and stays over. */
    static void skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver(Class<? extends Activity> c) {
        ActivityController<? extends Activity> duel = Robolectric.buildActivity(c).setup();
        Activity a = duel.get();
        a.findViewById(R.id.btnDuelPlay).performClick();
        // A pause and resume before the first tick must not restart or shift the timer.
        duel.pause().resume();                                 // before the first tick
        idle(1000);
        // The wall clock jumps while the looper clock does not. After 1 s of ticks, 19 s more
        // leaves 10 s of a 30 s duel, and idle(0) runs the tick now due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(19));   // the next tick finds 10 s left
        idle(0);
        duel.pause().resume();
        idle(9000);
        // After 9 more seconds 1 s is left, so a 2 s jump passes the end; the timer must show the
        // done text, not a negative time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));    // past the end
        idle(0);
        String done = a.getString(R.string.string_tvTimerTimeTrialDone);
        assertEquals(done, text(a, R.id.tvDuelTimer));
        // Resuming an ended duel must not restart its timer.
        duel.pause().resume();
        idle(100);
        assertEquals(done, text(a, R.id.tvDuelTimer));
    }

    /** Computer moves waiting on the main looper, posted by the duel's method move: one per chain. */
    static int pendingMoves(String move) {
        int n = 0;
        // Walks the queue's private linked list through the fields "mMessages" and "next", reached
        // by reflection.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            // A Runnable declared inside a method, as an anonymous or local class is, reports that
            // method as its enclosing method; a message without a callback is skipped.
            Method poster = m.getCallback() == null ? null : m.getCallback().getClass().getEnclosingMethod();
            if (poster != null && poster.getName().equals(move)) n++;
        }
        return n;
    }

    /** A hard computer duel paused and resumed before its first move, and again before a later one, keeps one chain. */
    static void pauseAndResumeKeepOneComputerChain(Class<? extends Activity> c, String move) {
        ActivityController<? extends Activity> duel = Robolectric.buildActivity(c).setup();
        // The plain level button starts a hard computer duel. The first pause comes 500 ms in,
        // before its first move, and the second 1.5 s later, between moves.
        duel.get().findViewById(R.id.btnDuelLevel3).performClick();
        idle(500);
        duel.pause().resume();
        idle(1500);
        duel.pause().resume();
        idle(5000);
        // Each resume that posted a move without removing the pending one would leave an extra
        // chain here, giving a count above 1.
        assertEquals(1, pendingMoves(move));
    }

    @Test
    public void twoPlayersRaceToTheProductAndRedWinsWhenTimeRunsOut() {
        DuelActivity a = Robolectric.buildActivity(DuelActivity.class).setup().get();
        // The keypad stays disabled until Play starts the duel.
        assertFalse(a.findViewById(R.id.btnDuel5).isEnabled());
        a.findViewById(R.id.btnDuelPlay).performClick();
        assertTrue(a.findViewById(R.id.btnDuel5).isEnabled() && a.findViewById(R.id.btnDuelUp5).isEnabled());
        // Both halves show the same bottom number, so the players race on one problem.
        assertEquals(text(a, R.id.tvDuelBottomNumber), text(a, R.id.tvDuelBottomNumberUp));
        int product = number(a, R.id.tvDuelTopNumber) * number(a, R.id.tvDuelBottomNumber);

        // A wrong product clears red's field without scoring, so red can try again at once.
        type(a, "btnDuel", product + 1);        // wrong: the field clears and red starts over
        assertEquals("", text(a, R.id.tvDuelAnswer));
        assertEquals("0", text(a, R.id.tvREDScoreNum));
        type(a, "btnDuel", product);
        assertEquals("1", text(a, R.id.tvREDScoreNum));
        assertEquals("0", text(a, R.id.tvBLUEScoreNum));

        idle(31000);
        assertEquals(a.getString(R.string.string_tvTimerTimeTrialDone), text(a, R.id.tvDuelTimer));
        assertTrue(shown(a, R.id.tvDuelREDWin) && shown(a, R.id.tvDuelREDWinUp));
        assertFalse(shown(a, R.id.tvDuelBLUEWin) || shown(a, R.id.tvDuelTIEWin));
        // An ended duel disables both keypads again.
        assertFalse(a.findViewById(R.id.btnDuel5).isEnabled() || a.findViewById(R.id.btnDuelUp5).isEnabled());
    }

    @Test
    public void hardComputerTakesBlueAndAPausedTwoPlayerDuelGetsNoComputer() {
        DuelActivity a = Robolectric.buildActivity(DuelActivity.class).setup().get();
        // In this variant the plain level button gives the computer blue, the mirror of
        // DuelActivity1 and DuelActivity4.
        a.findViewById(R.id.btnDuelLevel3).performClick();
        boolean[] typed = watch(a, 3500);
        assertTrue(typed[1] && !typed[0]);
        idle(28000);
        assertTrue(Integer.parseInt(text(a, R.id.tvBLUEScoreNum)) > 0);
        assertTrue(shown(a, R.id.tvDuelBLUEWin));

        ActivityController<DuelActivity> c = Robolectric.buildActivity(DuelActivity.class).setup();
        // A duel started with Play is two-player; resuming it must not start a computer, so
        // neither field fills for 9 s.
        c.get().findViewById(R.id.btnDuelPlay).performClick();
        idle(1000);
        c.pause().resume();
        typed = watch(c.get(), 9000);
        assertFalse(typed[0] || typed[1]);
    }

    @Test
    public void skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver() {
        skippedTicksKeepTheTimeLeftAndAnEndedDuelStaysOver(DuelActivity.class);
    }

    @Test
    public void pauseAndResumeKeepOneComputerChain() {
        pauseAndResumeKeepOneComputerChain(DuelActivity.class, "scheduleComputerMove");
    }
}
