package com.calretro.multiplicationninja.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.calretro.multiplicationninja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static void saveBests(Context context, int level, int highScore, int timeTrial) {
        AppSettings.saveSelectedLevel(context, level);
        AppSettings.saveHighScore(context, highScore);
        AppSettings.saveTimeTrialHighScore(context, timeTrial);
    }

    private static void assertBests(MainActivity menu, int highScore, int timeTrial) {
        assertEquals(menu.getString(R.string.string_tvMainHighScore) + highScore + " ",
                ((TextView) menu.findViewById(R.id.tvMainHighScore)).getText().toString());
        assertEquals(menu.getString(R.string.string_tvMainTimeTrialScore) + timeTrial + " ",
                ((TextView) menu.findViewById(R.id.tvMainTimeTrialScore)).getText().toString());
    }

    @Test
    public void opensOnLevelOneAndShowsEachPickedLevelsBests() {
        Context context = RuntimeEnvironment.getApplication();
        saveBests(context, 0, 7, 21);
        saveBests(context, 3, 4, 9);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertBests(menu, 7, 21);

        menu.findViewById(R.id.btnMainLvl4).performClick();
        assertBests(menu, 4, 9);
    }
}
