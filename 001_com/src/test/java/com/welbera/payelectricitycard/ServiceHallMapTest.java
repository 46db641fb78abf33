/*
 * Opens the service-hall map from a branch's detail screen and checks that the hall's marker lies
 * at the branch's posY as latitude. It then plans a drive route and a bus route, idling the main
 * looper so results arrive, and reads route steps from the popup's expandable list with child().
 * It ends by tapping the current-location marker and checking that, after two seconds of looper
 * time, the marker rests at its earlier spot.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.welbera.payelectricitycard.entity.BranchSiteInfo;
import com.welbera.payelectricitycard.nouse.BranchMapTest;
import com.welbera.payelectricitycard.nouse.BranchSiteInfoContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServiceHallMapTest {

	static String child(Serviceaddrmap map, int step) {
		ExpandableListView list = (ExpandableListView) map.mPopupWindow.getContentView().findViewById(R.id.muban_zhuxiao_listview);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		adapter.getChildrenCount(0);
		// Group 0, child number step; with no convertView a new row is inflated each call.
		View row = adapter.getChildView(0, step, false, null, list);
		return ((TextView) row.findViewById(R.id.mapsearch_textView_bt)).getText().toString();
	}

	@Test
	public void serviceHallMapFromTheBranchDetailPlansDriveAndBusRoutes() {
		// BranchMapTest.branch supplies the base intent for the detail screen; the site is then
		// added under the extra "branchSiteInfo".
		Intent in = BranchMapTest.branch(BranchSiteInfoContentActivity.class);
		BranchSiteInfo site = new BranchSiteInfo();
		site.setBranchName("雁塔供电营业厅");
		site.setBranchTel("029-85201101");
		site.setCityName("西安");
		site.setPosX("108.9480");
		site.setPosY("34.2230");
		in.putExtra("branchSiteInfo", site);
		BranchSiteInfoContentActivity detail = Robolectric.buildActivity(BranchSiteInfoContentActivity.class, in).setup().get();
		detail.findViewById(R.id.branch_map_button).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		Serviceaddrmap map = Robolectric.buildActivity(Serviceaddrmap.class, next).setup().get();
		// Takes the first marker on the map screen to be the hall's.
		Marker hall = map.aMap.getMapScreenMarkers().get(0);
		assertEquals(34.2230, hall.getPosition().latitude, 1e-9);

		map.findViewById(R.id.route_btn_drive).performClick();
		// Idling the main looper lets the posted route result run before the popup is read.
		shadowOf(Looper.getMainLooper()).idle();
		BranchMapTest.fix();
		assertEquals("向东行驶92米", child(map, 0));
		assertEquals("向南行驶3649米", child(map, 1));
		// Cancel closes the step list, and the route popup layout must stay visible.
		map.mPopupWindow.getContentView().findViewById(R.id.muban_zhuxiao_cancle).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.popup_layout).getVisibility());

		map.findViewById(R.id.route_btn_bus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// child(map, 0) is also the failure message, so a mismatch shows the actual first step.
		assertTrue(child(map, 0), child(map, 0).startsWith("西安1路(向东)，\n从起点站（上车）到换乘站（下车）"));

		// a tap on my location bounces its marker, which comes to rest where I am, not on the hall
		LatLng here = map.currentMarker.getPosition();
		map.onMarkerClick(map.currentMarker);
		// Two seconds of looper time let the bounce end before the position is compared, within
		// 0.001 degrees.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(here.latitude, map.currentMarker.getPosition().latitude, 1e-3);
		assertEquals(here.longitude, map.currentMarker.getPosition().longitude, 1e-3);
	}
}
