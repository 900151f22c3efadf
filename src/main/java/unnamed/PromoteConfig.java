/*
 * Reads the promoted app's package name from its own preferences file through one lazily created
 * instance. This class only reads the value; it never writes it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which app the photo selector's "promote app" button points to: the package name kept in the
 * preferences file "promote_config" (key "package_name"), empty when none is set.
 */
public class PromoteConfig {

    private static final String PREFS_NAME = "promote_config";
    private static final String KEY_PACKAGE_NAME = "package_name";

    private static PromoteConfig instance;

    private final SharedPreferences prefs;

    private PromoteConfig(Context context) {
        // The application context is kept rather than the caller's, so the long-lived instance
        // holds no Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is used only on the first call; later calls return the instance made then.
     */
    public static synchronized PromoteConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PromoteConfig(context);
        }
        return instance;
    }

    public String getPackageName() {
        // Returns "" rather than null when nothing is stored.
        return prefs.getString(KEY_PACKAGE_NAME, "");
    }
}
