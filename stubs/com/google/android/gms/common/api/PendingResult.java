// Stand-in for Google Play services' pending call: the stand-in device answers at once, so there is nothing to cancel.
package com.google.android.gms.common.api;

public class PendingResult {
	public void cancel() {
	}
}
