package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Camera and filter settings, kept in their own SharedPreferences file.
 */
public class FilterPrefs {

    private static final String PREFS_NAME = "camera_filter_prefs";

    /** Name of the filter last chosen in the photo camera. */
    public static final String KEY_FILTER = "filter_name";
    /** Name of the filter last chosen in the live sticker camera. */
    public static final String KEY_VIDEO_FILTER = "video_filter_name";
    /** Shutter sound on or off. */
    public static final String KEY_SOUND_ON = "camera_sound_on";
    /** A tap on the preview takes the photo. */
    public static final String KEY_AUTO_FOCUS = "camera_tap_capture";
    /** The user has swiped through the filters once. */
    public static final String KEY_SWIPE_TIP = "filter_swipe_tip_shown";
    /** Degrees added to the computed picture rotation of the front camera. */
    public static final String KEY_FRONT_ORIENTATION = "camera_front_orientation";
    /** Degrees added to the computed picture rotation of the back camera. */
    public static final String KEY_BACK_ORIENTATION = "camera_back_orientation";
    /** Whether the real-time (OpenGL) camera is used on this device. */
    public static final String realtimeKey = "camera_realtime_supported";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, Context context, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, Context context, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, Context context, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static String getString(String key, Context context, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(String key, Context context, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Whether the feature named by key is supported; defValue until something else is stored.
     */
    public static boolean isSupported(String key, Context context, boolean defValue) {
        return getBoolean(key, context, defValue);
    }
}
