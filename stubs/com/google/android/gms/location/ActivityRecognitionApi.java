// Stand-in for Google Play services' activity updates: it keeps the PendingIntent that the device fires with each result.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class ActivityRecognitionApi {
	public PendingIntent callback;
	public long intervalMillis;

	public PendingResult requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
		intervalMillis = detectionIntervalMillis;
		callback = callbackIntent;
		return new PendingResult();
	}

	public PendingResult removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
		if (callbackIntent == callback) {
			callback = null;
		}
		return new PendingResult();
	}
}
