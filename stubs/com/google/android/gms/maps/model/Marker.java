// Stand-in for Google Play services' marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
	public final LatLng position;
	public final String title, snippet;
	public final BitmapDescriptor icon;
	public boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
