/*
 * When the Wi-Fi supplicant reports a connection, schedules one wake-up alarm that starts
 * MyGPSLogger two minutes later.
 */
package za.co.braletix.familyalert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

public class connected extends BroadcastReceiver {
    private PendingIntent pendingIntent;
    Context context ;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;

        Log.d("my broadcast", "WIFIconnected");
        // Other actions and disconnect events are ignored.
        if(intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION))
        {
            if(intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false))
            {

                Intent alarmIntent = new Intent(context, MyGPSLogger.class);
                // Same request code and FLAG_UPDATE_CURRENT each time, so a new connect event
                // replaces a pending alarm and moves the start to two minutes after the latest
                // connect.
                pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + 120000,pendingIntent);

            }
        }
    }
}
