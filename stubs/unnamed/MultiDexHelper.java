// Stand-in for the multidex support library's installer. There is only one dex: it does nothing.
package unnamed;

import android.content.Context;

public class MultiDexHelper {

    public static void install(Context context) {
    }
}
