// Stand-in for the ad library's base class of an ad-SDK init plug-in.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class AbsNativeInit {

    public abstract void initSDK(Context context, ArrayList<Class<? extends Activity>> list);

    public abstract boolean HandleResult(int requestCode, int resultCode, Intent data, Activity callingActivity);
}
