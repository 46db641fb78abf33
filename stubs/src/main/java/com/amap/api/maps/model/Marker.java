/*
 * Stand-in for the AMap SDK's marker: a point on the map with its title and image.
 */
package com.amap.api.maps.model;

import java.util.Collection;

public class Marker {

	private final Collection<Marker> map;
	private final String title;
	private final BitmapDescriptor icon;
	private LatLng position;
	private boolean infoWindowShown;

	/** A marker of the given map's markers; the map calls this. */
	public Marker(Collection<Marker> map, MarkerOptions options) {
		this.map = map;
		this.title = options.title;
		this.icon = options.icon;
		this.position = options.position;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void remove() {
		map.remove(this);
	}
}
