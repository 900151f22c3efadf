/*
 * The class holds only constants and static helpers, and the instance constructor does nothing.
 * openUrl passes the address to the system as an ACTION_VIEW intent, and the exception-report
 * switch is fixed to on.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Fixed settings of the program: the packages of the sister apps that get their own theme or
 * ad layout (unknown here: the placeholders match no package), exception reporting, and opening
 * a web or store address.
 */
public class AppConfig {

    public static final String CYAN_THEME_PACKAGE = "YOUR_CYAN_THEME_APP_PACKAGE";
    public static final String CORAL_THEME_PACKAGE = "YOUR_CORAL_THEME_APP_PACKAGE";
    public static final String BLUE_THEME_PACKAGE = "YOUR_BLUE_THEME_APP_PACKAGE";
    public static final String SAVE_WALL_PACKAGE = "YOUR_SAVE_WALL_APP_PACKAGE";

    public AppConfig() {
    }

    public static boolean isExceptionReportEnabled() {
        return true;
    }

    /** Opens the address in the app that handles it; throws ActivityNotFoundException when none does. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity, such as the application or
        // a service, needs a new task; without the flag, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
