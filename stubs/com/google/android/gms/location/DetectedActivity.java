// Stand-in for Google Play services' detected activity.
package com.google.android.gms.location;

import java.io.Serializable;

public class DetectedActivity implements Serializable {
	public static final int ON_FOOT = 2;
	public static final int STILL = 3;
	private final int type;

	/**
	 * Keeps only a type, while the library's DetectedActivity also carries a confidence.
	 */
	public DetectedActivity(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
