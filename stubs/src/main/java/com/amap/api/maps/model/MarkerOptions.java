/*
 * Stand-in for the AMap SDK's marker options.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * This setter and the setters below discard their value and only return this, unlike the SDK,
	 * which keeps them for the marker.
	 */
	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}
}
