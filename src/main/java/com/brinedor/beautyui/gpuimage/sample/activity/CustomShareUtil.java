/*
 * Process-wide singleton over a private SharedPreferences file that maps a caller's key to the
 * name of an EnumRecentShare. init must run before reads can see stored values; until then
 * getRecentShare always answers NONE.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers per screen (a preference key) which share target the user picked last.
 */
public class CustomShareUtil {
    private static final String PREFS_NAME = "custom_share";

    public enum EnumRecentShare {
        NONE, INSTAGRAM, FACEBOOK, TWITTER, WECHAT, MOMENTS, QQ, QZONE, SINA, LINE, MORE
    }

    private static CustomShareUtil instance;
    private SharedPreferences prefs;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized CustomShareUtil getInstance() {
        if (instance == null) {
            instance = new CustomShareUtil();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is used, so the singleton holds no activity; calling init again
        // simply reopens the same file.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The target stored under key, NONE when there is none.
     */
    public EnumRecentShare getRecentShare(String key) {
        if (prefs == null) {
            return EnumRecentShare.NONE;
        }
        // The stored value is an enum name; a missing key reads as "NONE", which the loop maps
        // back to NONE.
        String name = prefs.getString(key, EnumRecentShare.NONE.name());
        // An exact name match is required; an unknown or outdated string falls through to NONE
        // instead of throwing as Enum.valueOf would.
        for (EnumRecentShare share : EnumRecentShare.values()) {
            if (share.name().equals(name)) {
                return share;
            }
        }
        return EnumRecentShare.NONE;
    }
}
