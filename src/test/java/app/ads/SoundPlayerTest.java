/*
 * Checks that SoundPlayer, built for a given screen number, plays the expected raw resource for
 * each sound key. Each row of the table holds the screen number followed by pairs of key and
 * resource. The player's private soundPool field is read by reflection, so renaming that field
 * breaks the test.
 */
package app.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    @Test
    public void eachScreenPlaysTheRawSoundsItsKeysMapTo() {
        Context context = RuntimeEnvironment.getApplication();
        // The second row reads: SoundPlayer(context, 30), where key 5 plays evade, key 6 plays
        // ouch and key 7 plays gameover.
        int[][] screens = {
            {2, 0, R.raw.click, 1, R.raw.correct, 2, R.raw.kickshout, 3, R.raw.well_done},
            {30, 5, R.raw.evade, 6, R.raw.ouch, 7, R.raw.gameover},
            {100, 0, R.raw.click, 1, R.raw.correct, 2, R.raw.kickshout, 3, R.raw.well_done, 4, R.raw.try_again_next_time}};
        for (int[] screen : screens) {
            SoundPlayer player = new SoundPlayer(context, screen[0]);
            ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
            for (int i = 1; i < screen.length; i += 2) {
                // Cleared for each key so that a match proves this key played the resource, not an
                // earlier one.
                pool.clearPlayed();
                player.playSound(context, screen[i]);
                assertTrue("screen " + screen[0] + " key " + screen[i], pool.wasResourcePlayed(screen[i + 1]));
            }
        }
    }
}
