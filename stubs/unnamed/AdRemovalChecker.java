// Stand-in for the ad library's third-party ad-SDK init config (remote JSON and per-SDK states).
// No remote config is reachable and no third-party SDK exists, so there is nothing to load.
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class AdRemovalChecker {

    public static JSONObject loadInitConfig(Context context) {
        return null;
    }

    public static void onInitConfigLoaded() {
    }

    public static void applySdkInitStates(Context context, boolean altamob, boolean cloudMobi, boolean baidu,
                                          boolean mobvista, boolean mvCommon, boolean mopub, boolean solo,
                                          boolean mobPower) {
    }
}
