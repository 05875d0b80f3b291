package za.co.braletix.familyalert;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
	
	// give your server registration url here
	static final String SERVER_URL = "http://10.0.2.2/gcm_server_php/register.php"; 

    // Google project id 
    static final String SENDER_ID = "YOUR_SENDER_ID"; 

    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";

    static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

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
        context.sendBroadcast(intent);
    }

    /**
     * The app's server: the setting "server", by default its fixed address.
     *
     * @param path the request's path on the server.
     */
    static String serverUrl(Context context, String path) {
        return context.getSharedPreferences("myPrefs_capture_gps_per_hour", Context.MODE_MULTI_PROCESS)
                .getString("server", "http://203.0.113.10") + path;
    }
    
}
