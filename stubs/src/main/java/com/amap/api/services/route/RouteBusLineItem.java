/*
 * Stand-in for the AMap SDK's bus line of a step.
 */
package com.amap.api.services.route;

import java.util.List;

public class RouteBusLineItem {

	private final String name;
	private final BusStationItem departure;
	private final BusStationItem arrival;
	private final List<BusStationItem> passStations;

	RouteBusLineItem(String name, BusStationItem departure, BusStationItem arrival, List<BusStationItem> passStations) {
		this.name = name;
		this.departure = departure;
		this.arrival = arrival;
		this.passStations = passStations;
	}

	public String getBusLineName() {
		return name;
	}

	public BusStationItem getDepartureBusStation() {
		return departure;
	}

	public BusStationItem getArrivalBusStation() {
		return arrival;
	}

	public int getPassStationNum() {
		return passStations.size();
	}

	public List<BusStationItem> getPassStations() {
		return passStations;
	}
}
