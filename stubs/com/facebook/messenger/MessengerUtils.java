// Stand-in for the Messenger SDK's reply-flow helper. Without Messenger there are no thread
// parameters: it answers null.
package com.facebook.messenger;

import android.content.Intent;

public class MessengerUtils {

    /**
     * The real SDK declares MessengerThreadParams as the return type, not Object.
     */
    public static Object getMessengerThreadParamsForIntent(Intent intent) {
        return null;
    }
}
