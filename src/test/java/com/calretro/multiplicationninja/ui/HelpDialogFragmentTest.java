/*
 * Tests the help dialog and the Info dialog it opens, hosted by AskActivity and LearnActivity. It
 * covers the keypad layout buttons, the sound buttons that start and stop background music and
 * effects, and reopening Info after the host is recreated. Each choice is checked three ways: by
 * the saved AppSettings value, by the highlighted button background, and by its effect on the
 * host.
 */
package com.calretro.multiplicationninja.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calretro.multiplicationninja.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class HelpDialogFragmentTest {
    /**
     * ON and OFF are the drawables the dialog puts on the selected and unselected option buttons.
     */
    static final int ON = R.drawable.color_all_button1_background, OFF = R.drawable.color_everybutton_background;

    /**
     * 300 ms of looper time lets the fragment transactions commit and the dialogs show.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); }

    static Dialog dialog(FragmentActivity host, String tag) {
        // The dialog is shown asynchronously, so the looper runs before the fragment is looked up
        // by its tag.
        idle();
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static int background(Dialog d, int id) {
        // Reports which drawable resource the background was inflated from, so it can be compared
        // with ON and OFF.
        return shadowOf(d.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static DataSource track(int raw) {
        Context c = RuntimeEnvironment.getApplication();
        // Builds the android.resource URI for a raw track so it can be matched with the data
        // source the activity gives MediaPlayer.
        return DataSource.toDataSource("android.resource://" + c.getPackageName() + "/" + raw);
    }

    @Test
    public void padButtonStoresAndHighlightsTheChoiceAndBackReappliesItOnTheHost() {
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();
        Button topLeft = ask.findViewById(R.id.btnAsk1);
        assertEquals("1", topLeft.getText().toString());
        ask.findViewById(R.id.btnAskHelp).performClick();
        Dialog help = dialog(ask, "HelpDialogFragment");
        // The phone layout is highlighted when the dialog first opens.
        assertEquals(ON, background(help, R.id.btnHelpNumPadPhone));

        help.findViewById(R.id.btnHelpNumPadCalc).performClick();
        assertTrue(AppSettings.isCalculatorLayout(ask));
        assertEquals(ON, background(help, R.id.btnHelpNumPadCalc));
        assertEquals(OFF, background(help, R.id.btnHelpNumPadPhone));

        help.findViewById(R.id.btnHelpBack).performClick();
        idle();
        assertFalse(help.isShowing());
        // Back applies the saved layout to the host, so its top-left key now reads 7 instead of 1.
        assertEquals("7", topLeft.getText().toString());
    }

    @Test
    public void soundOffSilencesSoundsAndMusicAtOnceAndAfterRestartUntilSoundOn() {
        ShadowMediaPlayer.addMediaInfo(track(R.raw.background_learn), new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.addMediaInfo(track(R.raw.background_ask), new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer in creation order, so players.get(0) is the Learn music and
        // any later one was created by a sound change.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
        learn.findViewById(R.id.btnLearnHelp).performClick();
        Dialog help = dialog(learn, "HelpDialogFragment");
        ShadowMediaPlayer music = shadowOf(players.get(0));
        assertEquals(track(R.raw.background_learn), music.getDataSource());
        assertEquals(State.STARTED, music.getState());
        help.findViewById(R.id.btnHelpSoundOn).performClick();
        idle();
        // Pressing Sound On while sound is already on starts no second player.
        assertEquals(1, players.size());

        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(learn.soundPlayer, "soundPool"));
        // Sound On plays the kickshout effect; clearing the record lets the next check see whether
        // any effect plays while sound is off.
        assertTrue(sounds.wasResourcePlayed(R.raw.kickshout));
        sounds.clearPlayed();
        help.findViewById(R.id.btnHelpSoundOff).performClick();
        assertFalse(AppSettings.isSoundEnabled(learn));
        assertEquals(ON, background(help, R.id.btnHelpSoundOff));
        assertEquals(OFF, background(help, R.id.btnHelpSoundOn));
        // Sound Off releases the running music at once, leaving its player in the END state.
        assertEquals(State.END, music.getState());
        help.findViewById(R.id.btnHelpInfo).performClick();
        assertTrue(dialog(learn, "InfoDialogFragment").isShowing());
        // With sound off, even opening Info plays no effect.
        assertFalse(sounds.wasResourcePlayed(R.raw.kickshout));

        learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
        idle();
        // A new LearnActivity started with sound off creates no music player.
        assertEquals(1, players.size());
        learn.findViewById(R.id.btnLearnHelp).performClick();
        help = dialog(learn, "HelpDialogFragment");
        assertEquals(ON, background(help, R.id.btnHelpSoundOff));
        help.findViewById(R.id.btnHelpSoundOn).performClick();
        idle();
        assertTrue(AppSettings.isSoundEnabled(learn));
        assertEquals(ON, background(help, R.id.btnHelpSoundOn));
        // Sound On creates the second player, which plays the background_ask track.
        assertEquals(track(R.raw.background_ask), shadowOf(players.get(1)).getDataSource());
        assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void infoOpensFromAHelpDialogTheSystemRecreated() {
        ActivityController<LearnActivity> controller = Robolectric.buildActivity(LearnActivity.class).setup();
        controller.get().findViewById(R.id.btnLearnHelp).performClick();
        idle();
        // Recreating the activity restores the help dialog through the fragment manager, and its
        // Info button must still open Info from that restored instance.
        LearnActivity learn = controller.recreate().get();
        dialog(learn, "HelpDialogFragment").findViewById(R.id.btnHelpInfo).performClick();
        assertTrue(dialog(learn, "InfoDialogFragment").isShowing());
    }
}
