/*
 * Stand-in for the AMap SDK's bus step: a ride on a line, or a walk when it has none.
 */
package com.amap.api.services.route;

public class BusStep {

	private final RouteBusLineItem busLine;

	BusStep(RouteBusLineItem busLine) {
		this.busLine = busLine;
	}

	public RouteBusLineItem getBusLine() {
		return busLine;
	}
}
