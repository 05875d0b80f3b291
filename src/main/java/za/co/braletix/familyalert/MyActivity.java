/*
 * Background service that requests activity-recognition updates once a minute while it runs.
 * Creating it registers a receiver for a custom broadcast action and connects a GoogleApiClient.
 * On connection, updates are routed through a PendingIntent to ActivityRecognitionIntentService. A
 * matching broadcast that carries extras calls stop, which removes the updates, disconnects and
 * stops the service; onDestroy then unregisters the receiver.
 */
package za.co.braletix.familyalert;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

public class MyActivity extends Service implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "hello";
	private GoogleApiClient mGApiClient;
	PendingIntent mActivityRecognitionPendingIntent;

	IntentFilter filter;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle bundle = intent.getExtras();
			// A broadcast with the action but no extras is ignored.
			if (bundle != null) {
				stop();
			}

		}

	};

	@Override
	public void onCreate() {
		filter = new IntentFilter();
		filter.addAction("android.theoshan.msg");
		registerReceiver(receiver, filter);
		connectG();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not sticky, so the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	public void connectG() {
		mGApiClient = new GoogleApiClient.Builder(this)
				.addApi(ActivityRecognition.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		// Connecting is asynchronous; onConnected or onConnectionFailed reports the outcome.
		mGApiClient.connect();
		
	}
	
	
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
	}

@Override
public void onConnected(Bundle bundle) {
	Intent i = new Intent(this, ActivityRecognitionIntentService.class); 
	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across reconnects.
	mActivityRecognitionPendingIntent = PendingIntent.getService(this, 0,
			i, PendingIntent.FLAG_UPDATE_CURRENT);
	ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
			mGApiClient, 60000, mActivityRecognitionPendingIntent);
}

@Override
public void onConnectionSuspended(int i) {
	Log.d(TAG, "Suspended to ActivityRecognition");

}

@Override
public void onConnectionFailed(ConnectionResult connectionResult) {
	Log.d(TAG, "Not connected to ActivityRecognition");
}


	public void stop() {
		// Still null if onConnected never ran, as after a failed connection; in that case stop
		// only disconnects and stops the service.
		if (mActivityRecognitionPendingIntent != null) {
		ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
				mGApiClient, mActivityRecognitionPendingIntent).cancel();
		mActivityRecognitionPendingIntent.cancel();
		}
		mGApiClient.disconnect();
		Log.i(TAG, "Removed?");
		this.stopSelf();
	}

	

}
