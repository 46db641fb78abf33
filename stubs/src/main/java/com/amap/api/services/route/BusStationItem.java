/*
 * Stand-in for the AMap SDK's bus station.
 */
package com.amap.api.services.route;

public class BusStationItem {

	private final String name;

	BusStationItem(String name) {
		this.name = name;
	}

	public String getBusStationName() {
		return name;
	}
}
