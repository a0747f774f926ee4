package com.calretro.multiplicationninja.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calretro.multiplicationninja.R;
import com.calretro.multiplicationninja.views.DiagramMView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import app.ads.AppSettings;

/** Drives the question screens as a user: Start, then the keypad buttons found by their labels. */
final class AskKeys {
    static <T extends Activity> ActivityController<T> open(Class<T> c, int askType) {
        return start(Robolectric.buildActivity(c,
                new Intent(RuntimeEnvironment.getApplication(), c).putExtra("askType", askType)));
    }

    static <T extends Activity> ActivityController<T> start(ActivityController<T> controller) {
        controller.setup().get().findViewById(R.id.btnAskStart).performClick();
        return controller;
    }

    static TextView tv(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The number on screen, without the spacing and signs around it. */
    static int num(Activity a, int id) {
        return Integer.parseInt(tv(a, id).getText().toString().replaceAll("[^0-9]", ""));
    }

    /** Presses the enabled keypad button labelled with each digit of value. */
    static void type(Activity a, int value) {
        for (char digit : String.valueOf(value).toCharArray()) {
            Button hit = null;
            ViewGroup table = a.findViewById(R.id.tableLayoutButtons);
            for (int r = 0; r < table.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) table.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    Button b = (Button) row.getChildAt(k);
                    if (b.getText().toString().equals(String.valueOf(digit))) hit = b;
                }
            }
            assertTrue("key " + digit + " enabled", hit.isEnabled());
            hit.performClick();
        }
    }

    /** Answers n division questions as they come, each with a divisor of 1 or more; level 5 types the remainder too. */
    static void answerNonzeroDivisors(Activity a, int n, boolean typesRemainder) {
        for (int q = 0; q < n; q++) {
            int divisor = num(a, R.id.tvAskTopNumber), dividend = num(a, R.id.tvAskBottomNumber);
            assertNotEquals("divisor of question " + q, 0, divisor);
            type(a, dividend / divisor);
            if (typesRemainder) type(a, dividend % divisor);
            idle(200);
        }
    }

    /** A DiagramMView's count: columns, rows or extraCount. */
    static int diagram(View diagram, String name) throws Exception {
        Field f = DiagramMView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(diagram);
    }

    /** A first digit that cannot start value. */
    static int wrongDigit(int value) {
        return (String.valueOf(value).charAt(0) - '0' + 1) % 10;
    }

    static String firstRow(Activity a) {
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tableLayoutButtons)).getChildAt(0);
        String s = "";
        for (int k = 0; k < row.getChildCount(); k++) s += ((Button) row.getChildAt(k)).getText();
        return s;
    }

    static boolean timeUp(Activity a) {
        return tv(a, R.id.tvTimer).getText().toString().equals(a.getString(R.string.string_tvTimerTimeTrialDone));
    }

    static DialogFragment dialog(FragmentActivity a, String tag) {
        idle(100);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void press(DialogFragment d, int id) {
        d.getDialog().findViewById(id).performClick();
    }

    /** Opens help and its info page, closes the info page; with help open, waits, pauses and waits. */
    static void helpWithInfo(ActivityController<? extends FragmentActivity> c, long ms) {
        FragmentActivity a = c.get();
        a.findViewById(R.id.btnAskHelp).performClick();
        DialogFragment help = dialog(a, "HelpDialogFragment");
        press(help, R.id.btnHelpInfo);
        press(dialog(a, "InfoDialogFragment"), R.id.btnInfoBack);
        idle(ms);
        c.pause();
        idle(ms);
        c.resume();
        idle(ms);
        press(help, R.id.btnHelpBack);
    }

    /** A time trial with help (and its info page) open for 30 s ends 60 s after help closes; 0 < best 1 loses. */
    static <T extends FragmentActivity> void timeTrialWaitsWhileHelpIsOpenAndALowerCountLoses(Class<T> c) {
        AppSettings.saveTimeTrialHighScore(RuntimeEnvironment.getApplication(), 1);
        ActivityController<T> controller = open(c, 300);
        helpWithInfo(controller, 10000);
        T a = controller.get();
        idle(59000);
        assertFalse(timeUp(a));
        idle(2000);
        assertTrue(timeUp(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvHighScoreLose).getVisibility());
        assertEquals(1, AppSettings.getTimeTrialHighScore(RuntimeEnvironment.getApplication()));
        trialEndsWithAScreenTurnedWhileHelpIsOpen(c);
    }

    /** Turns the screen while a time trial's help is open: the turned screen's countdown must not run on. */
    static void trialEndsWithAScreenTurnedWhileHelpIsOpen(Class<? extends Activity> c) {
        ActivityController<? extends Activity> controller = open(c, 300);
        Activity a = controller.get();
        a.findViewById(R.id.btnAskHelp).performClick();
        idle(100);
        controller.recreate();
        idle(61000);
        assertFalse(timeUp(a));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
