/*
 * Stateless static helpers that read the current display metrics, system services and default
 * Locale on every call; nothing is cached, so results follow configuration changes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * Screen and unit helpers (dp/sp to px, screen size from the display metrics), plus the small
 * device checks the screens make: network state, UI language and region, soft keyboard.
 */
public class DensityUtils {

    /** Height in dp of the screen the layouts are designed for. */
    public static float baseScale = 640f;

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, and adding 0.5 gives 28.
        return (int) (dp * density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding, using scaledDensity, which also follows the user's font size setting.
        return (int) (sp * scaledDensity + 0.5f);
    }

    /** Screen width in px. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen height in dp. */
    public static int getScreenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Truncates: 1920 px at density 2.625 is 731.4, returned as 731.
        return (int) (dm.heightPixels / dm.density);
    }

    /** Screen height in dp without the status bar. */
    public static float getUsableHeight(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int statusBarPx = 0;
        // The status bar height is looked up by name in the platform resources; when the name is
        // unknown the id is 0 and nothing is subtracted.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarPx = res.getDimensionPixelSize(id);
        }
        // For example, 1920 px minus a 63 px status bar at density 2.625 gives about 707.4 dp.
        return (dm.heightPixels - statusBarPx) / dm.density;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    /** Country of the current locale, e.g. "CN"; empty when the locale names none. */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /** Any Chinese UI language. */
    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** Chinese in traditional script (Taiwan, Hong Kong, Macau or the Hant script). */
    public static boolean isTraditionalChinese() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        // An explicit Hant script decides first, so zh-Hant counts as traditional in any region;
        // otherwise the region decides.
        if ("Hant".equals(locale.getScript())) {
            return true;
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }

    /** Chinese in simplified script. */
    public static boolean isSimplifiedChinese() {
        // Any zh locale that is not traditional counts as simplified, including one that names no
        // region.
        return isChinese() && !isTraditionalChinese();
    }

    public static boolean isEnglishLanguage() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // Without a focused view the decor view's window token is used, so the window's
            // keyboard is still hidden.
            focus = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
