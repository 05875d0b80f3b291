// Stand-in for Google Play services' map options: it keeps the settings the app gives it.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
	public int mapType;
	/**
	 * Unset flags read false here, while the library leaves an unset option at the map's own
	 * default.
	 */
	public boolean compass, zoomControls, rotateGestures, tiltGestures, zoomGestures;

	public GoogleMapOptions mapType(int type) {
		mapType = type;
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		compass = enabled;
		return this;
	}

	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
		return this;
	}

	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
		return this;
	}

	public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
		return this;
	}

	public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
		return this;
	}
}
