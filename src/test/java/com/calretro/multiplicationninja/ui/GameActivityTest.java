/*
 * Tests the ninja game screen through its NinjaGameMView: starting play, the live score, game
 * over, the high score, the video retry and leaving. Play and hitFirstShuriken from
 * NinjaGameMViewTest start a round and end it. The view's timers run on real threads, so some
 * steps sleep in real time. Robolectric's main looper is idled to deliver the UI updates those
 * timers post.
 */
package com.calretro.multiplicationninja.ui;

import static com.calretro.multiplicationninja.views.NinjaGameMViewTest.hitFirstShuriken;
import static com.calretro.multiplicationninja.views.NinjaGameMViewTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calretro.multiplicationninja.R;
import com.calretro.multiplicationninja.views.NinjaGameMView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimerTask;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private static GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static void assertShown(GameActivity game, int visibility, int... ids) {
        for (int id : ids) assertEquals(visibility, game.findViewById(id).getVisibility());
    }

    private static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void playHidesTheTutorialStartsMusicAndShowsTheFrameCountAsScore() throws Exception {
        // Gives every media source a default MediaInfo so the shadow MediaPlayer can prepare the
        // game music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        GameActivity game = start();
        game.findViewById(R.id.btnGamePlay).performClick();
        assertShown(game, View.INVISIBLE, R.id.tvGameTutorial, R.id.btnGamePlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // isPlaying is read by reflection from the static musicPlayer; 200 ms of looper time lets
        // the music start.
        assertTrue(ReflectionHelpers.<Boolean>getField(GameActivity.musicPlayer, "isPlaying"));
        // The score counts frames on a real timer, so this waits up to 500 × 10 ms = 5 s of wall
        // time for it to reach 3.
        for (int i = 0; i < 500 && game.gameView.gameScore < 3; i++) Thread.sleep(10);
        // Stopping the timers freezes gameScore, so the score task copies a settled value. The
        // idle delivers whatever the task posted to the UI thread.
        game.gameView.stopTimers();
        game.scoreTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.gameView.gameScore >= 3);
        assertEquals(String.valueOf(game.gameView.gameScore), text(game, R.id.tvGameUserScoreNum));
    }

    @Test
    public void gameOverShowsItsButtonsAndSavesOnlyAScoreOverTheBest() {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds a best of 5 so the first round's 42 must replace it.
        AppSettings.saveNinjaHighScore(app, 5);
        GameActivity game = start();
        assertEquals("5", text(game, R.id.tvGameHighScoreNum));
        NinjaGameMView view = play(game);
        view.gameScore = 42;
        hitFirstShuriken(view);
        assertShown(game, View.VISIBLE, R.id.tvGameOver, R.id.ivGameOver, R.id.btnGameBack, R.id.btnGameVideo);
        long best = view.gameScore;          // 42 (43 if the stopped timer's last tick was under way)
        assertEquals(best, AppSettings.loadNinjaHighScore(app));

        GameActivity next = start();
        assertEquals(String.valueOf(best), text(next, R.id.tvGameHighScoreNum));
        view = play(next);
        view.gameScore = 7;
        hitFirstShuriken(view);
        // A later score of 7 is below the saved best and leaves it unchanged.
        assertEquals(best, AppSettings.loadNinjaHighScore(app));
    }

    @Test
    public void videoWithoutAnAdTellsSoAndGivesOneRetry() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        // The first round's timer task is kept to check later that it stops with the activity.
        TimerTask firstScoreTask = game.scoreTask;
        hitFirstShuriken(play(game));
        game.findViewById(R.id.btnGameVideo).performClick();
        // With no rewarded ad available, the video button shows the ad error toast and resets the
        // screen to its ready state.
        assertEquals(game.getString(R.string.string_RewardAdError), ShadowToast.getTextOfLatestToast());
        assertShown(game, View.VISIBLE, R.id.tvGameTutorial, R.id.btnGamePlay);
        assertShown(game, View.INVISIBLE, R.id.tvGameOver, R.id.ivGameOver, R.id.btnGameBack, R.id.btnGameVideo);

        NinjaGameMView view = play(game);
        assertTrue(view.running);
        // A retry starts the spawn rate over at 2000 rather than keeping the sped-up rate of the
        // lost round.
        assertEquals("the retry spawns at the first rate", 2000, (int) ReflectionHelpers.getField(view, "spawnInterval"));
        hitFirstShuriken(view);
        assertShown(game, View.VISIBLE, R.id.tvGameOver, R.id.btnGameBack);
        // Only one retry is given, so the second game over hides the video button.
        assertShown(game, View.INVISIBLE, R.id.btnGameVideo);

        controller.pause().stop().destroy();
        long lastTick = firstScoreTask.scheduledExecutionTime();
        Thread.sleep(400);
        // A TimerTask's scheduledExecutionTime stays fixed once no run follows, so an unchanged
        // value after 400 ms shows the first score timer was cancelled.
        assertEquals("the first score timer stopped", lastTick, firstScoreTask.scheduledExecutionTime());
    }

    @Test
    public void backAndCloseLeaveWithNoInterstitialShown() {
        GameActivity game = start();
        hitFirstShuriken(play(game));
        game.findViewById(R.id.btnGameBack).performClick();
        assertTrue(game.isFinishing());
        // Leaving after game over starts no other activity, so no interstitial is opened.
        assertNull(shadowOf(game).getNextStartedActivity());

        // With the ad-free flag set, Back during play also simply finishes.
        AppSettings.setAdFree(RuntimeEnvironment.getApplication(), true);
        GameActivity adFree = start();
        play(adFree);
        adFree.onBackPressed();
        assertTrue(adFree.isFinishing());
    }
}
