// Stand-in for the push service client (registers the device for remote push and returns its
// token). Nothing is registered and there is no token.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class PushRegistrar {

    private static PushRegistrar instance;

    public static PushRegistrar getInstance() {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        return instance;
    }

    public static boolean isRegistered() {
        return false;
    }

    public void register(Activity activity, ActivityEventListener listener, String senderId) {
    }

    public String getToken(Context context) {
        return null;
    }
}
