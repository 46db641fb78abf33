/*
 * Exercises the home screen and what hangs off it: tabs, the side menu of bound accounts, version
 * and notice dialogs, the privacy statement, navigation buttons, the widget and the
 * unfinished-order list. Setup logs in a phone, marks the privacy statement read and binds two
 * accounts by posting to the backend, so the screens start with data. tearDown undoes the changes
 * tests make to the server's "home" section. Navigation is checked through started(), which takes
 * the next started intent off the activity's queue, so each call sees the screen started by the
 * click just before it.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velritix.accessafe.HttpUtil;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.ble.UnifyOrderForBluetoothActivity;
import com.welbera.payelectricitycard.ble.UnifyPayElecForBluetoothActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


import stubs.server.BackendServer;
import stubs.server.UnifyService;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static final String LOGIN = "13900000010";
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Setting privicyread to true keeps the privacy dialog away in every test except the one
		// that resets it.
		Accounts.prefs().edit().putString("phonenum", LOGIN).putBoolean("privicyread", true).commit();
		// Binds two accounts in different areas, 610100 and 610900, which the menu and search
		// tests count on.
		post("login/addBindConsInfo.do", "loginName=" + LOGIN + "&consNo=6101000001&areaCode=610100");
		post("login/addBindConsInfo.do", "loginName=" + LOGIN + "&consNo=6109000003&areaCode=610900");
	}

	@After
	public void tearDown() throws Exception {
		// the start-up requests of this test's screens end before the next test starts
		Thread.sleep(2000);
		ShadowLooper.idleMainLooper();
		// Restores the version and update flag that tests change, so the next test starts from
		// version 1.0 and flag 0.
		home().put("versionNo", "1.0").put("updateflag", "0");
	}

	private JSONObject home() throws Exception {
		return server.data.root.getJSONObject("home");
	}

	private String post(String path, String form) {
		// Sends the form to a path under the backend's URL, with UTF-8 and a timeout of 5000.
		return HttpUtil.sendPost(server.getUrl() + path, form, "UTF-8", 5000);
	}

	/**
	 * Returns the class name of the next started activity, or null when none was started; the
	 * intent is consumed.
	 */
	private static String started(android.app.Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Builds and starts the home screen, then waits until the side menu holds at least one
	 * account.
	 */
	private static HomeActivity startHome() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView menu = home.findViewById(R.id.cons_menu_list);
		Accounts.until(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
		return home;
	}

	@Test
	public void startShowsTheTabsAndTheBoundAccountsAndSetsTheDefault() throws Exception {
		HomeActivity home = startHome();
		assertEquals(HomeActivity.INDEX_TAB_TAG, home.getTabHost().getCurrentTabTag());
		ListView menu = home.findViewById(R.id.cons_menu_list);
		assertEquals(2, menu.getAdapter().getCount());

		View row = menu.getAdapter().getView(1, null, menu);
		String consNo = ((TextView) row.findViewById(R.id.pop_primary_text)).getText().toString();
		// Clicking row 1 should make its account the default on the server. The consumer number is
		// read from the row first, so the check does not depend on the order of the rows.
		menu.performItemClick(row, 1, 1);
		JSONArray bindings = server.data.root.getJSONObject("accounts").getJSONObject("bindings").getJSONArray(LOGIN);
		Accounts.until(() -> isDefault(bindings, consNo));
		assertTrue(isDefault(bindings, consNo));
	}

	/**
	 * Finds the first binding with the consumer number and reports whether its defaultFlag is "1";
	 * a number that is absent gives false.
	 */
	private static boolean isDefault(JSONArray bindings, String consNo) {
		for (int i = 0; i < bindings.length(); i++) {
			JSONObject binding = bindings.optJSONObject(i);
			if (consNo.equals(binding.optString("consNo"))) {
				return "1".equals(binding.optString("defaultFlag"));
			}
		}
		return false;
	}

	@Test
	public void sideMenuSearchKeepsTheMatchingAccounts() throws Exception {
		HomeActivity home = startHome();
		ListView menu = home.findViewById(R.id.cons_menu_list);
		((EditText) home.findViewById(R.id.search_edittext)).setText("6109");
		assertEquals(1, menu.getAdapter().getCount());
		assertEquals("6109000003", ((com.welbera.payelectricitycard.entity.ConsData) menu.getAdapter().getItem(0)).getConsNo());
	}

	@Test
	public void aNewerVersionIsOfferedAndAnEqualOneIsNot() throws Exception {
		// A server version of 1.1, above the app's version, makes the start offer the upgrade.
		home().put("versionNo", "1.1");
		startHome();
		Accounts.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本，建议您立即更新使用。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Clears the latest dialog, so the wait below sees a dialog from the second start rather
		// than the upgrade dialog.
		ShadowAlertDialog.reset();
		home().put("versionNo", "1.0");
		startHome();
		Accounts.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// no upgrade: the start goes on to the notices
		assertEquals("春节期间营业安排", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theServiceNoticeOfFlag4PublishesTheServerAddresses() throws Exception {
		// With update flag 4, the start publishes the server addresses in the application object.
		// The test waits for downloadApkUrl to be set, then checks both addresses.
		home().put("updateflag", "4");
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		startHome();
		Accounts.until(() -> app.downloadApkUrl != null);
		// Both addresses are built from the backend's URL.
		assertEquals(server.getUrl() + "unify/", app.cardApiUrl);
		assertEquals(server.getUrl() + "PayElecApp/PayElectricityCard.apk", app.downloadApkUrl);
	}

	@Test
	public void theUpgradeIsDownloadedAndHandedToTheInstaller() throws Exception {
		home().put("versionNo", "1.1");
		HomeActivity home = startHome();
		Accounts.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Accepting the upgrade downloads the APK and then starts the installer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Accounts.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		// The install intent carries the APK MIME type and a URI from the app's file provider.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.welbera.payelectricitycard.fileprovider", install.getData().getAuthority());
		// the installer reads the download through the app's file provider
		java.io.InputStream apk = home.getContentResolver().openInputStream(install.getData());
		// The file read back must be exactly the text "PayElectricityCard 1.1".
		assertEquals("PayElectricityCard 1.1", new java.util.Scanner(apk, "UTF-8").useDelimiter("\\A").next());
	}

	/** the privacy dialog among those shown (the start also shows its notices) */
	private static AlertDialog privacyDialog() {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "隐私声明".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void thePrivacyStatementIsAskedOnce() throws Exception {
		// With the statement marked unread, the start shows it.
		Accounts.prefs().edit().putBoolean("privicyread", false).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		AlertDialog privacy = privacyDialog();
		// confirmed unread, the user is asked to read on and the statement stays
		privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the follow-up dialog appear before its button is clicked.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The statement is still showing because its box was not checked.
		assertTrue(privacy.isShowing());
		((CheckBox) privacy.findViewById(R.id.private_check)).setChecked(true);
		privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Accounts.prefs().getBoolean("privicyread", false));

		// Clears the shown dialogs, so only the second start's dialogs are searched, and none of
		// them is the privacy statement.
		org.robolectric.shadows.ShadowDialog.reset();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(privacyDialog());
	}

	@Test
	public void eachButtonReachesItsScreen() throws Exception {
		HomeActivity home = startHome();
		home.findViewById(R.id.smart_card_pay_elec).performClick();
		// With no reader type set, smart-card pay opens the MT screen; after carddriverstype is
		// set to "03", it opens the Bluetooth one.
		assertEquals(UnifyPayElecForMTActivity.class.getName(), started(home));
		Accounts.prefs().edit().putString("carddriverstype", "03").commit();
		home.findViewById(R.id.smart_card_pay_elec).performClick();
		assertEquals(UnifyPayElecForBluetoothActivity.class.getName(), started(home));
		// Non-smart-card pay opens the AMT screen.
		home.findViewById(R.id.non_smart_card_pay_elec).performClick();
		assertEquals(UnifyPayElecForAmtActivity.class.getName(), started(home));
		home.findViewById(R.id.settings_button).performClick();
		assertEquals(SettingsActivity.class.getName(), started(home));

		// An applink extra of "orders" makes the start open the unfinished orders straight away.
		HomeActivity linked = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("applink", "orders")).setup().get();
		assertEquals(UnfinishedOrderActivity.class.getName(), started(linked));
	}

	@Test
	public void theWidgetOpensTheCardReWrite() {
		Context context = RuntimeEnvironment.getApplication();
		// Creating a widget runs the provider's update. The test then inflates
		// AppWidget.remoteViews and clicks its root, which should open the card re-write screen.
		int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(AppWidget.class, R.layout.widgetlayout);
		View widget = AppWidget.remoteViews.apply(context, null);
		widget.findViewById(R.id.layout_root).performClick();
		ShadowLooper.idleMainLooper();
		// The click's activity start is recorded on the application, not on an activity.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UnifyBuWriteCardForMTActivity.class.getName(), next.getComponent().getClassName());
	}

	/** an order of the default consumer, paid, not written off: card purchase (userType 1) or bill (2) */
	private String paidOrder(String trace, String userType) {
		// The order number joins the consumer 6109000003 and the trace with a hyphen, the same
		// format the demo screen test uses.
		String payOrderNo = "6109000003-" + trace;
		// Creates the order on the server with an amount of 3000 and the given user type, then
		// marks it paid.
		post("umspay/getUmsPayData.do", "payOrderNo=" + payOrderNo + "&payAmt=3000&userType=" + userType);
		UnifyService.markPaid(payOrderNo);
		return payOrderNo;
	}

	private UnfinishedOrderActivity openOrder(String payOrderNo) throws Exception {
		// The list shows the default consumer's orders, so the default must be the consumer the
		// orders were made for.
		Accounts.prefs().edit().putString("defconsno", "6109000003").putString("defconsname", "王五").commit();
		UnfinishedOrderActivity screen = Robolectric.buildActivity(UnfinishedOrderActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.unfinishorder_listview);
		// More than one row means at least one order besides the header.
		Accounts.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// the pull-to-refresh header holds no order
		list.performItemClick(null, 0, 0);
		// Adapter position row matches orders index row - 1 because the header takes position 0.
		// The loop walks forward until it finds the wanted order number.
		int row = 1;
		while (!((com.welbera.payelectricitycard.entity.UnfinishOrder) screen.orders.get(row - 1)).getPayOrderNo().equals(payOrderNo)) {
			row++;
		}
		View item = list.getAdapter().getView(row, null, list);
		// The time shown must be formatted as yyyy-MM-dd HH:mm:ss.
		assertTrue(((TextView) item.findViewById(R.id.item_text_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Tapping the order asks for confirmation; accepting it and idling the looper lets the
		// routing happen.
		list.performItemClick(null, row, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	@Test
	public void unfinishedOrdersRouteByCardAndReaderType() throws Exception {
		String card = paidOrder("810001", "1");
		String bill = paidOrder("810002", "2");

		// For a card order, reader type "02" routes to the MT order screen and "03" to the
		// Bluetooth one.
		Accounts.prefs().edit().putString("carddriverstype", "02").commit();
		UnfinishedOrderActivity screen = openOrder(card);
		assertEquals(UnifyOrderForMTActivity.class.getName(), started(screen));

		Accounts.prefs().edit().putString("carddriverstype", "03").commit();
		screen = openOrder(card);
		assertEquals(UnifyOrderForBluetoothActivity.class.getName(), started(screen));

		// With the same reader type "03", a bill order goes to the AMT order screen and carries
		// the order itself as the "order" extra.
		screen = openOrder(bill);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UnifyOrderForAmtActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bill, ((com.welbera.payelectricitycard.entity.UnfinishOrder) next.getSerializableExtra("order")).getPayOrderNo());
	}

	@Test
	public void anExpiredOrderIsNotOpened() throws Exception {
		String card = paidOrder("810003", "1");
		// Marks the order timed out on the server.
		server.data.root.getJSONObject("payOrders").getJSONObject(card).put("isTimeOut", "1");
		UnfinishedOrderActivity screen = openOrder(card);
		// Confirming the expired order starts nothing and leaves the list open.
		assertNull(started(screen));
		assertFalse(screen.isFinishing());
	}
}
