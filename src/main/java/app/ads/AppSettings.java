/*
 * Wraps one app-private SharedPreferences file named "settings" in static getters and setters.
 * Each pair reads and writes one key, and the getter returns a fixed default while that key is
 * absent. The level number is appended to the score keys, so "highScore" and "timeTrial" bests are
 * kept per level. The one-argument score getters and both score savers take that level from the
 * stored "level" value, so saveSelectedLevel must run first for a score to land under the intended
 * level. Every write uses apply(), which updates the in-memory values at once and writes to disk
 * in the background.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

// Stored settings and best scores; each value has one key. Scores are kept per level.
public class AppSettings
{
    /**
     * Looked up on each call rather than kept in a field; Android hands back the same instance for
     * the same name within a process, so a write made through one call is seen by the next.
     */
    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isAdFree(Context context) { return prefs(context).getBoolean("adFree", false); }
    public static void setAdFree(Context context, boolean adFree) { prefs(context).edit().putBoolean("adFree", adFree).apply(); }

    // true keeps the inflated pad (7-8-9 on top); false swaps rows 1-2-3 and 7-8-9
    public static boolean isCalculatorLayout(Context context) { return prefs(context).getBoolean("calculatorLayout", false); }
    public static void setCalculatorLayout(Context context, boolean on) { prefs(context).edit().putBoolean("calculatorLayout", on).apply(); }

    /**
     * Sound is on until a false is stored.
     */
    public static boolean isSoundEnabled(Context context) { return prefs(context).getBoolean("sound", true); }
    public static void setSoundEnabled(Context context, boolean on) { prefs(context).edit().putBoolean("sound", on).apply(); }

    public static boolean isNumbersSwapped(Context context) { return prefs(context).getBoolean("numbersSwapped", false); }
    public static void setNumbersSwapped(Context context, boolean swapped) { prefs(context).edit().putBoolean("numbersSwapped", swapped).apply(); }

    /**
     * Defaults to 0, so with nothing saved the score keys are "highScore0" and "timeTrial0".
     */
    public static int getLevel(Context context) { return prefs(context).getInt("level", 0); }
    public static void saveSelectedLevel(Context context, int level) { prefs(context).edit().putInt("level", level).apply(); }

    // High-score and time-trial bests of the saved level, or of the given one
    public static int getHighScore(Context context) { return getHighScore(context, getLevel(context)); }
    /**
     * Level 2 reads "highScore2"; a level never played returns 0.
     */
    public static int getHighScore(Context context, int level) { return prefs(context).getInt("highScore" + level, 0); }
    /**
     * Overwrites the stored value without comparing it to the current best, so a caller that wants
     * to keep a best must check first.
     */
    public static void saveHighScore(Context context, int score) { prefs(context).edit().putInt("highScore" + getLevel(context), score).apply(); }

    public static int getTimeTrialHighScore(Context context) { return getTimeTrialHighScore(context, getLevel(context)); }
    public static int getTimeTrialHighScore(Context context, int level) { return prefs(context).getInt("timeTrial" + level, 0); }
    public static void saveTimeTrialHighScore(Context context, int score) { prefs(context).edit().putInt("timeTrial" + getLevel(context), score).apply(); }

    // Ninja game best
    public static long loadNinjaHighScore(Context context) { return prefs(context).getLong("ninjaHighScore", 0); }
    public static void saveNinjaHighScore(Context context, long score) { prefs(context).edit().putLong("ninjaHighScore", score).apply(); }

    // "New level" badges; setNewLevelN(context, false) clears one
    public static boolean isNewLevel0(Context context) { return prefs(context).getBoolean("newLevel0", true); }
    /**
     * Every level counts as new until its setter stores false.
     */
    public static boolean isNewLevel1(Context context) { return prefs(context).getBoolean("newLevel1", true); }
    public static boolean isNewLevel2(Context context) { return prefs(context).getBoolean("newLevel2", true); }
    public static boolean isNewLevel3(Context context) { return prefs(context).getBoolean("newLevel3", true); }
    public static boolean isNewLevel4(Context context) { return prefs(context).getBoolean("newLevel4", true); }
    public static void setNewLevel0(Context context, boolean isNew) { prefs(context).edit().putBoolean("newLevel0", isNew).apply(); }
    public static void setNewLevel1(Context context, boolean isNew) { prefs(context).edit().putBoolean("newLevel1", isNew).apply(); }
    public static void setNewLevel2(Context context, boolean isNew) { prefs(context).edit().putBoolean("newLevel2", isNew).apply(); }
    public static void setNewLevel3(Context context, boolean isNew) { prefs(context).edit().putBoolean("newLevel3", isNew).apply(); }
    public static void setNewLevel4(Context context, boolean isNew) { prefs(context).edit().putBoolean("newLevel4", isNew).apply(); }

    // Language code; "-1" means none chosen
    public static String getLocaleCode(Context context) { return prefs(context).getString("language", "-1"); }
    /**
     * Android treats a null code as removing the key, after which getLocaleCode returns "-1"
     * again.
     */
    public static void setLanguage(Context context, String code) { prefs(context).edit().putString("language", code).apply(); }
}
