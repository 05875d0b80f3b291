// Stand-in for Google Play services' activity recognition (a device service, not served here).
package com.google.android.gms.location;

public final class ActivityRecognition {
	public static final Object API = new Object();
	public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();
}
