/*
 * Takes GPS's last known fix, or the network's when GPS has none, and fills a MyReceiver by hand
 * to post it and notify the contacts. The service stops itself at once and asks not to be
 * restarted; with no last known fix, nothing is sent.
 */
package za.co.braletix.familyalert;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.IBinder;

// Posts the best last known location as a location update (emergency 0) and tells the contacts, as MyReceiver does.
public class MyGPSLogger extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			MyReceiver report = new MyReceiver();
			report.mContext = this;
			report.emergency = "0";
			report.loadSavedPreferences(this);
			report.latgps = location.getLatitude();
			report.lnggps = location.getLongitude();
			// Both tasks go to the thread pool executor, so they run side by side instead of
			// queuing on AsyncTask's serial default.
			report.new HugeWork().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			report.ppl = report.new Notify();
			report.ppl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
