/*
 * Loads the short sound effects one screen needs into a SoundPool and plays them by small integer
 * keys. The constructor builds a pool of at most two simultaneous streams, then loads that
 * screen's samples. On Lollipop and later the pool comes from SoundPool.Builder with game
 * sonification attributes; earlier versions use the older constructor. playSound plays a sample
 * once and stops its stream after 3 seconds. release unloads all samples and frees the pool, also
 * after 3 seconds.
 */
package app.ads;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.SparseIntArray;

import com.calretro.multiplicationninja.R;

//This class is responsible of playing sounds
public class SoundPlayer
{
    private SoundPool soundPool;
    /**
     * Keys are the sound numbers passed to playSound; values are the sample ids that
     * SoundPool.load returns. Key 2 is loaded for every screen id except 30.
     */
    private SparseIntArray soundIds = new SparseIntArray();

    public SoundPlayer(Context context, int screenId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(aa)
                    .build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        loadSounds(context, screenId);
    }

    /**
     * Screen ids without their own case take the default and get only key 2.
     */
    private void loadSounds(Context context, int screenId)
    {
        switch (screenId)
        {
            case 1:
                soundIds.put(2, soundPool.load(context, R.raw.kickshout, 1));
                break;
            case 2:
                soundIds.put(0, soundPool.load(context, R.raw.click, 1));
                soundIds.put(2, soundPool.load(context, R.raw.kickshout, 1));
                soundIds.put(1, soundPool.load(context, R.raw.correct, 1));
                soundIds.put(3, soundPool.load(context, R.raw.well_done, 1));
                break;
            case 10:
                soundIds.put(2, soundPool.load(context, R.raw.kickshout, 1));
                // falls through
            case 3:
                soundIds.put(2, soundPool.load(context, R.raw.kickshout, 1));
                break;
            case 20:
                soundIds.put(2, soundPool.load(context, R.raw.kickshout, 1));
                break;
            case 30:
                // Screen 30 loads only keys 5 to 7, so keys 0 to 4 have no sample on that screen.
                soundIds.put(5, soundPool.load(context, R.raw.evade, 1));
                soundIds.put(6, soundPool.load(context, R.raw.ouch, 1));
                soundIds.put(7, soundPool.load(context, R.raw.gameover, 1));
                break;
            case 100:
                soundIds.put(0, soundPool.load(context, R.raw.click, 1));
                soundIds.put(2, soundPool.load(context, R.raw.kickshout, 1));
                soundIds.put(1, soundPool.load(context, R.raw.correct, 1));
                soundIds.put(3, soundPool.load(context, R.raw.well_done, 1));
                soundIds.put(4, soundPool.load(context, R.raw.try_again_next_time, 1));
                break;

            default:
                soundIds.put(2, soundPool.load(context, R.raw.kickshout, 1));
                break;
        }

    }

    public void playSound(Context context, int sound)
    {
        if(!AppSettings.isSoundEnabled(context)) return;
        // The arguments give full volume on both channels, priority 1, loop 0 so the sample plays
        // once, and normal rate 1f. A key with no entry gives sample id 0.
        final int streamId = soundPool.play(soundIds.get(sound), 1, 1, 1, 0, 1f);

        //new handler to stop sound after 3 seconds
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Caps each effect at 3 seconds of playback.
                soundPool.stop(streamId);
            }
        }, 3000);

    }

    public void release()
    {
        //unload all sounds after 3 seconds
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // valueAt walks the stored sample ids, not the keys.
                for(int i=0; i<soundIds.size(); i++)
                {
                    soundPool.unload(soundIds.valueAt(i));
                }
                soundPool.release();
            }
        }, 3000);

    }
}
