/*
 * Stand-in for the location helper the app calls under two names (LocationHelper, and LocationProxy
 * whose callers point here): a location SDK's proxy that can't be had here, written over Android's
 * LocationManager. With no provider to ask (getBestProvider found none) it tells the listener that
 * location is out of service, as a provider does when it can give no fix.
 */
package common.base.android.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

public class LocationHelper {

	protected final LocationManager manager;

	protected LocationHelper(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationHelper getInstance(Context context) {
		return new LocationHelper(context);
	}

	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return manager.getBestProvider(criteria, enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		if (provider == null) {
			listener.onStatusChanged(null, LocationProvider.OUT_OF_SERVICE, null);
			return;
		}
		manager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}
}
