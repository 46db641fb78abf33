/*
 * Stand-in for the AMap SDK's screen projection: a plain linear (equirectangular) projection around the
 * camera target, 256 pixels for the whole world at zoom 0, doubling with each zoom level.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {

	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final double pixelsPerDegree;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(width / 2 + (latLng.longitude - camera.target.longitude) * pixelsPerDegree),
				(int) Math.round(height / 2 - (latLng.latitude - camera.target.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(camera.target.latitude - (point.y - height / 2) / pixelsPerDegree,
				camera.target.longitude + (point.x - width / 2) / pixelsPerDegree);
	}
}
