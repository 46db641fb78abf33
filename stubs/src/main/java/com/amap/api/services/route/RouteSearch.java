/*
 * Stand-in for the AMap SDK's online route search (no route service can be had here). It plans a
 * plain route between the two given points itself: along the east-west leg first, then along the
 * north-south leg, measured on the ground. A drive path has one step a leg and an arrival step; a
 * bus path rides one line a leg (a stop every 800 m) and ends with a walk (a step with no line).
 * Results arrive on the main thread, as the SDK's asynchronous calls deliver them.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {
		final FromAndTo fromAndTo;
		final String city;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
			this.city = city;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	private static final double STOP_SPACING = 800;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		List<DriveStep> steps = new ArrayList<DriveStep>();
		for (String[] leg : legs(query.fromAndTo)) {
			steps.add(new DriveStep("向" + leg[0] + "行驶" + leg[1] + "米"));
		}
		steps.add(new DriveStep("到达终点"));
		List<DrivePath> paths = new ArrayList<DrivePath>();
		paths.add(new DrivePath(steps));
		final DriveRouteResult result = new DriveRouteResult(paths, query.fromAndTo.from, query.fromAndTo.to);
		handler.post(new Runnable() {
			public void run() {
				listener.onDriveRouteSearched(result, 0);
			}
		});
	}

	public void calculateBusRouteAsyn(final BusRouteQuery query) {
		List<BusStep> steps = new ArrayList<BusStep>();
		List<String[]> legs = legs(query.fromAndTo);
		String city = query.city == null ? "" : query.city;
		for (int i = 0; i < legs.size(); i++) {
			int stops = Math.max(1, (int) Math.round(Integer.parseInt(legs.get(i)[1]) / STOP_SPACING));
			List<BusStationItem> passed = new ArrayList<BusStationItem>();
			for (int n = 1; n < stops; n++) {
				passed.add(new BusStationItem(city + (i + 1) + "路第" + n + "站"));
			}
			steps.add(new BusStep(new RouteBusLineItem(city + (i + 1) + "路(向" + legs.get(i)[0] + ")",
					new BusStationItem(i == 0 ? "起点站" : "换乘站"),
					new BusStationItem(i == legs.size() - 1 ? "终点站" : "换乘站"), passed)));
		}
		List<BusPath> paths = new ArrayList<BusPath>();
		if (!steps.isEmpty()) {
			steps.add(new BusStep(null));
			paths.add(new BusPath(steps));
		}
		final BusRouteResult result = new BusRouteResult(paths, query.fromAndTo.from, query.fromAndTo.to);
		handler.post(new Runnable() {
			public void run() {
				listener.onBusRouteSearched(result, 0);
			}
		});
	}

	/** The legs of the route, each {direction, metres}; legs shorter than a metre are left out. */
	private static List<String[]> legs(FromAndTo fromAndTo) {
		LatLonPoint a = fromAndTo.from;
		LatLonPoint b = fromAndTo.to;
		double east = (b.getLongitude() - a.getLongitude()) * 111320
				* Math.cos(Math.toRadians((a.getLatitude() + b.getLatitude()) / 2));
		double north = (b.getLatitude() - a.getLatitude()) * 110574;
		List<String[]> legs = new ArrayList<String[]>();
		if (Math.abs(east) >= 1) {
			legs.add(new String[] { east > 0 ? "东" : "西", "" + Math.round(Math.abs(east)) });
		}
		if (Math.abs(north) >= 1) {
			legs.add(new String[] { north > 0 ? "北" : "南", "" + Math.round(Math.abs(north)) });
		}
		return legs;
	}
}
