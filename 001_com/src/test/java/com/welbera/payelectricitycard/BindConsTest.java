/*
 * Drives the bound-account list and the add-account screen against the backend that
 * Backend.start() returns. The tests seed its per-phone "bindings" array and read that array back
 * afterwards to see what the screens sent. Each test first stores a login phone in the
 * preferences, because the screens act for that phone. It then waits on the UI with Accounts.until
 * before checking preferences, broadcasts, result codes and the server's array.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BindConsTest {

	/**
	 * Puts the given JSON array under the phone in the server's bindings and makes that phone the
	 * login. The same array object is returned, so a test can see the server's later edits to it,
	 * such as a defaultFlag flipping or an entry being removed.
	 */
	private static JSONArray bindings(BackendServer server, String phone, String json) throws Exception {
		JSONArray list = new JSONArray(json);
		Accounts.data(server).getJSONObject("bindings").put(phone, list);
		Accounts.prefs().edit().putString("phonenum", phone).commit();
		return list;
	}

	@Test
	public void tappingAnAccountMakesItTheDefaultInPreferencesServerAndBroadcasts() throws Exception {
		BackendServer server = Backend.start();
		JSONArray list = bindings(server, "13900000001", "[{consNo:'6101000001',defaultFlag:'1'},{consNo:'6109000003',defaultFlag:'0'}]");
		final BindConsActivity screen = Robolectric.buildActivity(BindConsActivity.class).setup().get();
		final ListView view = (ListView) screen.findViewById(R.id.list_view);
		Accounts.until(() -> view.getAdapter() != null);
		assertEquals(2, view.getAdapter().getCount());
		// Starting the list already copies the entry flagged "1" into the default-account
		// preference.
		assertEquals("6101000001", Accounts.prefs().getString("defconsno", ""));

		// Position 1 is the second account, 6109000003, which is not the default yet.
		view.performItemClick(null, 1, 1);
		assertEquals("6109000003", Accounts.prefs().getString("defconsno", ""));
		// The expected area code is the first six digits of the consumer number, so 6109000003
		// gives 610900.
		assertEquals("610900", Accounts.prefs().getString("defareacode", ""));
		assertEquals("2", Accounts.prefs().getString("consType", ""));
		assertTrue(Accounts.broadcastActions().containsAll(java.util.Arrays.asList("CHANGE_BINDCONS_DEFU", "CHANGE_BINDCONS_LIST", "CHANGE_CARD_DRIVERS")));
		// The screen finishes on its own after the switch, so the test waits for that before it
		// reads the result code.
		Accounts.until(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The server now flags the tapped entry "1" and the former default "0".
		assertEquals("1", list.getJSONObject(1).getString("defaultFlag"));
		assertEquals("0", list.getJSONObject(0).getString("defaultFlag"));
	}

	@Test
	public void unbindingTheLastAccountEmptiesTheListAndTheDefault() throws Exception {
		BackendServer server = Backend.start();
		JSONArray list = bindings(server, "13900000002", "[{consNo:'6101000002',defaultFlag:'1'}]");
		BindConsActivity screen = Robolectric.buildActivity(BindConsActivity.class).setup().get();
		final ListView view = (ListView) screen.findViewById(R.id.list_view);
		Accounts.until(() -> view.getAdapter() != null);
		assertEquals("6101000002", Accounts.prefs().getString("defconsno", ""));

		// The right-hand control of row 0, built through the adapter, unbinds that account.
		view.getAdapter().getView(0, null, view).findViewById(R.id.item_cons_right).performClick();
		final View empty = screen.findViewById(R.id.cons_none_layout);
		// Once the last account is gone, the empty-list layout is shown.
		Accounts.until(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, list.length());
		// The default comes back as an empty string rather than the "x" fallback, so the key is
		// kept but cleared.
		assertEquals("", Accounts.prefs().getString("defconsno", "x"));
	}

	@Test
	public void anEmptyConsumerNumberIsRefused() throws Exception {
		Backend.start();
		Accounts.prefs().edit().putString("phonenum", "13900000003").commit();
		BindConsAddActivity screen = Robolectric.buildActivity(BindConsAddActivity.class).setup().get();
		screen.findViewById(R.id.bindconsadd_submit).performClick();
		assertEquals("客户编号必须填写", ShadowToast.getTextOfLatestToast());
		// After refusing, the screen stays open.
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void addingAnAccountPicksTheAreaAndBindsIt() throws Exception {
		BackendServer server = Backend.start();
		JSONArray list = bindings(server, "13900000004", "[]");
		final BindConsAddActivity screen = Robolectric.buildActivity(BindConsAddActivity.class).setup().get();
		Button area = (Button) screen.findViewById(R.id.bindconsadd_area);
		area.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView areas = (ListView) picker.findViewById(R.id.show_alert_listview);
		// The area picker offers 11 areas. Row 8 is expected to carry area code 610900, which the
		// button keeps as its tag.
		assertEquals(11, areas.getAdapter().getCount());
		areas.getAdapter().getView(8, null, areas).findViewById(R.id.muban_muban_relative).performClick();
		assertEquals("610900", area.getTag());

		((EditText) screen.findViewById(R.id.bindconsadd_consno)).setText("6109000003");
		screen.findViewById(R.id.bindconsadd_submit).performClick();
		Accounts.until(screen::isFinishing);
		// Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1) as in the list test.
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals("6109000003", list.getJSONObject(0).getString("consNo"));
		assertTrue(Accounts.broadcastActions().contains("CHANGE_BINDCONS_LIST"));
	}
}
