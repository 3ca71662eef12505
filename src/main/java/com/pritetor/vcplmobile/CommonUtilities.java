package com.pritetor.vcplmobile;

import android.content.Context;
import android.content.Intent;

/**
 * Constants for push registration and in-app message broadcasts.
 */
public final class CommonUtilities {

    // give your server registration url here
    static final String SERVER_URL = "https://appserver.example/mobile/v1/register/"; 

    // Google project id
    static final String SENDER_ID = "YOUR_SENDER_ID"; 

    /**
     * Tag used on log messages.
     */
    static final String TAG = "VCPL GCM";

    /**
     * Receivers must register an IntentFilter for exactly this action string to get displayMessage
     * broadcasts.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.pritetor.vcplmobile.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Sent as an ordinary broadcast, with the text under EXTRA_MESSAGE.
        context.sendBroadcast(intent);
    }
}
