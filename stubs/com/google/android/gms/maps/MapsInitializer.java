// Stand-in for Google Play services' map start-up: the stand-in map needs none.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	public static int initialize(Context context) {
		return 0;
	}
}
