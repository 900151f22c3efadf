/*
 * Names the keys of the camera and filter settings and reads and writes them through typed
 * helpers. The helpers take the key first and pass everything on to PrefsHelper, which takes the
 * context first. Nothing is cached here, so every call goes to PrefsHelper. isSupported is
 * getBoolean under another name, meant for device-capability flags such as realtimeKey.
 */
package unnamed;

import android.content.Context;

/**
 * Camera and filter settings: their keys, kept in the program's settings (PrefsHelper).
 */
public class FilterPrefs {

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

    /**
     * The argument order is swapped on the way through: PrefsHelper takes the context before the
     * key, so the two orders are easy to mix up when calling either class directly.
     */
    public static boolean getBoolean(String key, Context context, boolean defValue) {
        return PrefsHelper.getBoolean(context, key, defValue);
    }

    public static void putBoolean(String key, Context context, boolean value) {
        PrefsHelper.putBoolean(context, key, value);
    }

    public static int getInt(String key, Context context, int defValue) {
        return PrefsHelper.getInt(context, key, defValue);
    }

    public static void putInt(String key, Context context, int value) {
        PrefsHelper.putInt(context, key, value);
    }

    public static String getString(String key, Context context, String defValue) {
        return PrefsHelper.getString(context, key, defValue);
    }

    public static void putString(String key, Context context, String value) {
        PrefsHelper.putString(context, key, value);
    }

    /**
     * Whether the feature named by key is supported; defValue until something else is stored.
     */
    public static boolean isSupported(String key, Context context, boolean defValue) {
        return getBoolean(key, context, defValue);
    }
}
