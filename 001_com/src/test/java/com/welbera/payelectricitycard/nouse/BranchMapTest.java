/*
 * Drives the branch map screen with a fixed branch intent and a simulated position. branch()
 * builds the intent the branch screens read. fix() feeds one position through both the network and
 * GPS providers and runs the main looper so listeners receive it. alertList() returns the list in
 * the latest dialog, and BranchSiteTest reuses both. With a position, the bus button lists two
 * route steps; without one, the drive button only shows a failure toast.
 */
package com.welbera.payelectricitycard.nouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.welbera.payelectricitycard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BranchMapTest {

	public static Intent branch(Class<?> screen) {
		// Coordinates travel as strings: posX carries the longitude and posY the latitude,
		// matching the fix set in fix().
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("branchName", "雁塔供电营业厅")
				.putExtra("branchAddr", "西安市雁塔区小寨东路12号").putExtra("branchTel", "029-85201101")
				.putExtra("branchType", "供电营业厅").putExtra("cityName", "西安")
				.putExtra("posX", "108.9480").putExtra("posY", "34.2230");
	}

	/** A fix at the South Gate, 3.6 km north of the branch, from the network and from GPS. */
	public static void fix() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The same position goes to both providers, so the screen receives it whichever provider
		// it listens to.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(34.2560);
			fix.setLongitude(108.9470);
			shadowOf(manager).simulateLocation(fix);
		}
		// The simulated positions are posted to listeners, so the looper is idled to deliver them
		// before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView alertList() {
		// Throws NullPointerException if no dialog has been shown yet.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.show_alert_listview);
	}

	@Test
	public void branchMapPlansTheBusRouteFromMyLocation() {
		BranchSiteInfoMapActivity map = Robolectric.buildActivity(BranchSiteInfoMapActivity.class, branch(BranchSiteInfoMapActivity.class)).setup().get();
		// Runs the work posted during setup before the position arrives and the button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		fix();
		map.findViewById(R.id.bus_route_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView steps = alertList();
		// The route is expected as two steps: the first line ridden to the transfer stop, then the
		// second line.
		assertEquals(2, steps.getAdapter().getCount());
		String first = (String) ((HashMap) steps.getAdapter().getItem(0)).get("name");
		assertTrue(first, first.startsWith("1、西安1路") && first.contains("由起点站(上车)到换乘站(下车)"));
		assertTrue(((String) ((HashMap) steps.getAdapter().getItem(1)).get("name")).contains("西安2路(向南)"));
	}

	@Test
	public void branchMapWithoutAFixPlansNoRoute() {
		BranchSiteInfoMapActivity map = Robolectric.buildActivity(BranchSiteInfoMapActivity.class, branch(BranchSiteInfoMapActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// fix() is never called here, so the screen has no position when the route is requested.
		map.findViewById(R.id.drive_route_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("定位失败,路线获取失败!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
