// Stand-in for the ad library's SDK bootstrap. Sets nothing up.
package unnamed;

import android.content.Context;

public class SdkBootstrap {

    public static void init(Context context) {
    }
}
