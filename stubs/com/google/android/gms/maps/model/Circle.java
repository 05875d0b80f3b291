// Stand-in for Google Play services' circle on the map.
package com.google.android.gms.maps.model;

public final class Circle {
	public final LatLng center;
	public double radius;

	public Circle(CircleOptions options) {
		center = options.center;
		radius = options.radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
