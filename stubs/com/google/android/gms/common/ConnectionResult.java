// Stand-in for Google Play services' connection result (a device service, not served here).
package com.google.android.gms.common;

public final class ConnectionResult {
	public final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}
}
