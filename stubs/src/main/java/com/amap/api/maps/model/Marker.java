/*
 * Stand-in for the AMap SDK's marker: a point on the map.
 */
package com.amap.api.maps.model;

import java.util.Collection;

public class Marker {

	private final Collection<Marker> map;
	private LatLng position;

	/** A marker of the given map's markers; the map calls this. */
	public Marker(Collection<Marker> map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
	}

	public void showInfoWindow() {
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.remove(this);
	}
}
