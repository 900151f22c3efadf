/*
 * Thin static wrappers that read and write typed settings. Each call looks up the preferences file
 * again from the given context, and every write is applied without waiting for the disk.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The program's settings: typed values in the app's default SharedPreferences file.
 */
public class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        // The file name is the package name plus "_preferences", which is the same file
        // PreferenceManager's default preferences use, so values here and there are shared.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply returns before the disk write ends, but a get right after it already sees the new
        // value in memory.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Sets the alert-ad time value in the alert-ad preferences file to its start value. */
    public static void initAlertAd(Context context, String prefsName, String key, String value) {
        // Writes into the file named by the caller, not the settings file used by the other
        // methods.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
