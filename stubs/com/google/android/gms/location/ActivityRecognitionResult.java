// Stand-in for Google Play services' activity result: it travels in the intent that the device fires.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

public class ActivityRecognitionResult implements Serializable {
	public static final String EXTRA = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";
	private final DetectedActivity mostProbable;

	public ActivityRecognitionResult(DetectedActivity mostProbable) {
		this.mostProbable = mostProbable;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA);
	}

	public static ActivityRecognitionResult extractResult(Intent intent) {
		return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA) : null;
	}

	public DetectedActivity getMostProbableActivity() {
		return mostProbable;
	}
}
