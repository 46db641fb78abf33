/*
 * Stand-in for the AMap SDK's marker image (no map is drawn here).
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
