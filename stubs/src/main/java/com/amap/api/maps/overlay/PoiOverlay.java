/*
 * Stand-in for the AMap SDK's point-of-interest overlay: one marker a point, with the image the
 * overridable getBitmapDescriptor gives.
 */
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {

	private final AMap map;
	private final List<PoiItem> items;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(AMap map, List<PoiItem> items) {
		this.map = map;
		this.items = items;
	}

	public void addToMap() {
		for (int i = 0; i < items.size(); i++) {
			PoiItem item = items.get(i);
			markers.add(map.addMarker(new MarkerOptions()
					.position(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()))
					.title(item.getTitle()).icon(getBitmapDescriptor(i))));
		}
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	protected BitmapDescriptor getBitmapDescriptor(int index) {
		return null;
	}
}
