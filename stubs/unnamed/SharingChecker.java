// Stand-in for the share SDK's share-to-unlock check (WeChat Moments). No share SDK is part of
// this build, so no style ever needs a share to unlock.
package unnamed;

import android.content.Context;

public class SharingChecker {

    public SharingChecker(Context context) {
    }

    public boolean isSharingRequired() {
        return false;
    }
}
