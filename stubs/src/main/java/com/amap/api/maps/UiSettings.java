/*
 * Stand-in for the AMap SDK's map controls settings: no controls are drawn here.
 */
package com.amap.api.maps;

public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
