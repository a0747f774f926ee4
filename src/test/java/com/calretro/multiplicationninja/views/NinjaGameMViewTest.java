/*
 * Drives the game view frame by frame to test lane moves, item spawns, collisions and the three
 * power-ups. Every test starts a new GameActivity, presses Play and stops the view's timers;
 * frame() then draws to an off-screen bitmap to advance the game by one step. Spawns are detected
 * by watching lastLane change, which works because consecutive items land in different lanes. The
 * state read by the tests (lanes, items, flags) comes from fields of NinjaGameMView.
 */
package com.calretro.multiplicationninja.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.calretro.multiplicationninja.R;
import com.calretro.multiplicationninja.ui.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Frames are drawn by the test (Robolectric draws nothing on its own); the real frame timer is stopped. */
@RunWith(RobolectricTestRunner.class)
public class NinjaGameMViewTest {
    /**
     * Set by start(). catchPowerUp replaces it with a fresh game each time it is called.
     */
    private NinjaGameMView view;
    /**
     * Counts the spawns awaited through countedSpawn. catchPowerUp resets it to 0 once the
     * power-up is caught.
     */
    private int spawns;

    /** Starts the game screen and presses Play. */
    public static NinjaGameMView play(GameActivity game) {
        game.findViewById(R.id.btnGamePlay).performClick();
        NinjaGameMView view = game.findViewById(R.id.ninjaGameMView);
        // Without this, the real frame timer would also move items, and frame counts would stop
        // being exact.
        view.stopTimers();
        return view;
    }

    private static void frame(NinjaGameMView view) {
        // The bitmap takes the view's laid-out size, so this works only after setup() has measured
        // the view.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Draws frames up to the next spawn; returns its lane. */
    private static int spawn(NinjaGameMView view) {
        // The loop stops at the first frame where lastLane changes, or after 20 frames. If nothing
        // spawns in that time, the old lane is returned.
        for (int i = 0, lane = view.lastLane; i < 20 && lane == view.lastLane; i++) frame(view);
        return view.lastLane;
    }

    /**
     * Both events are at y = 100. Equal x values make a tap; different x values make a swipe from
     * downX to upX.
     */
    private static void touch(NinjaGameMView view, float downX, float upX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, 100, 0));
    }

    private static void moveTo(NinjaGameMView view, int lane) {
        // A tap at the right edge steps right and one at the left edge steps left. Lanes are
        // clamped to -2..2, so a target outside that range would loop forever.
        float x = lane > view.ninjaLane ? view.getWidth() - 1 : 1;
        while (view.ninjaLane != lane) touch(view, x, x);
    }

    /** Moves the ninja into the first item's lane and draws until that shuriken ends the game. */
    public static void hitFirstShuriken(NinjaGameMView view) {
        moveTo(view, spawn(view));
        // Stops as soon as running turns false, with 30 frames as the upper limit.
        for (int i = 0; i < 30 && view.running; i++) frame(view);
    }

    private void start() {
        view = play(Robolectric.buildActivity(GameActivity.class).setup().get());
    }

    private int countedSpawn() {
        spawns++;
        return spawn(view);
    }

    @Test
    public void touchesMoveTheNinjaOneLaneUpToTwoEachSide() {
        start();
        int w = view.getWidth();
        touch(view, w - 1, w - 1);           // tap on the right half
        assertEquals(1, view.ninjaLane);
        touch(view, 1, w / 2f);              // swipe right from the left half
        assertEquals(2, view.ninjaLane);
        touch(view, w - 1, w - 1);
        assertEquals(2, view.ninjaLane);
        touch(view, w - 1, w / 2f);          // swipe left from the right half
        assertEquals(1, view.ninjaLane);
        // Four left taps from lane 1 give 0, -1, -2, then -2 again, because the lane is clamped at
        // the edge.
        for (int i = 0; i < 4; i++) touch(view, 1, 1);
        assertEquals(-2, view.ninjaLane);
    }

    @Test
    public void itemsFallInOtherLanesThanTheLastAndOnlyTheShurikenInTheNinjasLaneEndsTheGame() {
        start();
        int first = spawn(view);
        int second = spawn(view);
        assertNotEquals(0, first);           // the ninja starts in lane 0
        assertNotEquals(first, second);
        assertTrue(Math.abs(first) <= 2 && Math.abs(second) <= 2);
        moveTo(view, second);
        int frames = 0;
        while (view.running && frames < 30) { frame(view); frames++; }
        assertTrue(view.gameOver);
        // More than 6 frames means the first item, in another lane, fell past the ninja, and it
        // was the second item that ended the game.
        assertTrue("ended by the first item, in another lane", frames > 6);
        touch(view, 1, 1);
        // Once the game is over, touches no longer move the ninja.
        assertEquals(second, view.ninjaLane);
    }

    private void catchPowerUp(int power) {
        start();
        int lane = spawn(view);
        // Makes the first spawned item a power-up by writing its private power field. Values 1, 2
        // and 3 give freeze, bomb and boost.
        ReflectionHelpers.setField(view.items.get(0), "power", power);
        moveTo(view, lane);
        // Draws until hitPower becomes non-zero, meaning the power-up has been caught.
        for (int i = 0; i < 20 && view.hitPower == 0; i++) frame(view);
        spawns = 0;
    }

    @Test
    public void freezeBombAndBoostLastTheirCounts() {
        catchPowerUp(1);
        assertTrue(view.freezeActive);
        moveTo(view, countedSpawn());
        for (int i = 0; i < 3; i++) countedSpawn();   // 12 frames: it passes the ninja's row
        assertTrue("a shuriken falls through the frozen ninja", view.running);
        while (view.freezeActive && spawns < 20) countedSpawn();
        // With freeze caught, the 11th counted spawn is the first to find freezeActive cleared.
        assertEquals(11, spawns);

        // Bomb clears the items already on screen. The next 9 spawns add none, the 10th adds one,
        // and bomb ends by the 12th.
        catchPowerUp(2);
        assertTrue(view.bombActive);
        assertTrue(view.items.isEmpty());
        for (int i = 0; i < 9; i++) countedSpawn();
        assertTrue(view.items.isEmpty());
        countedSpawn();
        assertEquals(1, view.items.size());
        while (view.bombActive && spawns < 20) countedSpawn();
        assertEquals(12, spawns);

        catchPowerUp(3);
        assertTrue(view.boostActive);
        assertTrue(view.items.size() > 1);
        // While boost is on, both the items already falling and the new ones carry power 10. Boost
        // ends after 9 spawns without the game being lost.
        for (Object item : view.items) assertEquals(10, (int) ReflectionHelpers.getField(item, "power"));
        for (int i = 0; i < 6; i++) {
            countedSpawn();
            assertEquals(10, (int) ReflectionHelpers.getField(view.items.get(view.items.size() - 1), "power"));
        }
        while (view.boostActive && spawns < 20) countedSpawn();
        assertEquals(9, spawns);
        assertFalse(view.gameOver);
    }
}
