/*
 * Plays one background music track at a time for a screen id, through a single MediaPlayer held in
 * a field. The constructor fills a map from screen ids to raw track resources. play() checks the
 * sound setting and the isPlaying flag, releases any earlier player, creates the new one and
 * starts it 200 ms later. stop() releases the player and resets the flag, so a later play() can
 * start a track again.
 */
package app.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.SparseIntArray;

import com.calretro.multiplicationninja.R;

public class MusicPlayer
{
    private MediaPlayer mediaPlayer;
    /**
     * Maps screen id to raw resource; ids 10, 100, 200 and 300 share one track. SparseIntArray.get
     * returns 0 for an id with no entry.
     */
    private SparseIntArray trackIds = new SparseIntArray();
    /**
     * Set in the delayed start, in stop() and when a track that does not loop ends; it guards
     * play() against restarting a running track.
     */
    boolean isPlaying =false;

    public MusicPlayer(Context context)
    {
        // set soundtracks
        trackIds.put(0, R.raw.background_main);
        trackIds.put(1, R.raw.background_learn);
        trackIds.put(100, R.raw.background_ask);
        trackIds.put(20, R.raw.background_run);
        trackIds.put(25, R.raw.background_power);
        trackIds.put(2, R.raw.background_duel);
        trackIds.put(10, R.raw.background_ask);
        trackIds.put(200, R.raw.background_ask);
        trackIds.put(300, R.raw.background_ask);
    }

    public void play(final Context context, int screenId, final boolean looping)
    {
        if(!AppSettings.isSoundEnabled(context)) return;
        if(isPlaying) return;
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        // The field is read again inside the delayed run, so a stop() during the 200 ms wait sets
        // it to null and the start is skipped.
        mediaPlayer = MediaPlayer.create(context, trackIds.get(screenId));

        //play with a 200 milliseconds delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (mediaPlayer != null)
                {
                    mediaPlayer.start();
                    mediaPlayer.setLooping(looping);
                    // Both channels play at 30% volume.
                    mediaPlayer.setVolume(0.3f, 0.3f);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player)
                        {
                            isPlaying = false;
                        }
                    });
                    isPlaying = true;
                }
            }
        }, 200);

    }

    public void stop()
    {
        if(mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying = false;
        }
    }
}
