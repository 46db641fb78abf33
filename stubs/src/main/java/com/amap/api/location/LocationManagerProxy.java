/*
 * Stand-in for the AMap SDK's location proxy: the location helper over Android's LocationManager,
 * with the SDK's "lbs" provider answered by the network provider and fixes handed on as AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import common.base.android.location.LocationHelper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy extends LocationHelper {

	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		super(context);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener forward = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}

			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}
		};
		listeners.put(listener, forward);
		// The SDK serves the "lbs" provider with its own network positioning; here Android's
		// network provider answers it instead, and other provider names are passed on as given.
		requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider, minTime, minDistance, forward);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : listeners.values()) {
			removeUpdates(forward);
		}
		listeners.clear();
	}
}
