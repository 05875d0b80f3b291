/*
 * On each broadcast it receives, schedules a repeating wake-up alarm that starts MyActivity as a
 * service every two minutes, and starts screenService at once.
 */
package za.co.braletix.familyalert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class autostart extends BroadcastReceiver {

    private PendingIntent pendingIntent;
    Context context ;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        Log.d("my broadcast", "works");
        Intent alarmIntent = new Intent(context, MyActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on each
        // broadcast, so AlarmManager replaces the earlier alarm instead of adding another.
        pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 120000 ms is two minutes; the first alarm fires immediately because its start time is
        // now.
        int interval = 120000;

        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, pendingIntent);
        Intent intent2 = new Intent(context, screenService.class);
        context.startService(intent2);
        Log.i("Information","Main Alarm");
    }
}
