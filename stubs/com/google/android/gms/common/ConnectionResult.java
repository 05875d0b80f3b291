// Stand-in for Google Play services' connection result (a device service, not served here): the stand-in never fails.
package com.google.android.gms.common;

public final class ConnectionResult {
}
