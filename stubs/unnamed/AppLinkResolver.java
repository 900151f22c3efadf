// Stand-in for the Facebook SDK's app-links lookup (the target URL of an inbound app link). It
// resolves no link: the answer is null.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLinkResolver {

    public static Uri resolve(Context context, Intent intent) {
        return null;
    }
}
