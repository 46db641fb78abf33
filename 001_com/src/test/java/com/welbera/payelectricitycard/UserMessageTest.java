/*
 * Tests the profile screen and the change-password screen against the backend's login data. user()
 * puts a user object straight into the server's users map and writes matching login preferences.
 * The tests keep that same JSONObject so they can see the edits the server makes to it. open()
 * builds the screen and returns once its content layout is visible. confirmLatestDialog presses
 * the newest dialog's positive button and drains the main looper. One test removes the active
 * network to reach the retry dialog, then restores it.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UserMessageTest {

	/** a registered user in the stand-in, logged in on the device */
	private static JSONObject user(BackendServer server, String phone) throws Exception {
		JSONObject user = new JSONObject("{password:'pw1234',nickName:'小王',sex:'0',birthday:'1988-05-06',email:'wang@example.com'}");
		// Users are keyed by phone number, and each test here passes a distinct one.
		server.data.root.getJSONObject("login").getJSONObject("users").put(phone, user);
		// commit() writes the preferences synchronously, so the login is already stored when the
		// screen is built.
		Accounts.prefs().edit().putString("phonenum", phone).putBoolean("login", true).putString("password", "pw1234").commit();
		return user;
	}

	private static UserMessageActivity open() throws Exception {
		final UserMessageActivity screen = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		Accounts.until(() -> screen.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static void confirmLatestDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the looper runs the work the click posted to the main thread before the test
		// checks its effects.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void profileIsShownEditedAndSaved() throws Exception {
		BackendServer server = Backend.start();
		JSONObject user = user(server, "13700000001");
		UserMessageActivity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.content_layout).getVisibility());
		assertEquals("小王", ((EditText) screen.findViewById(R.id.editText_name)).getText().toString());
		assertEquals("13700000001", ((TextView) screen.findViewById(R.id.textView_phone)).getText().toString());

		screen.findViewById(R.id.edit).performClick();
		((EditText) screen.findViewById(R.id.editText_name)).setText("老王");
		// After radio0 is clicked, sex is expected to read "1", while the untouched birthday must
		// keep its value.
		screen.findViewById(R.id.radio0).performClick();
		screen.findViewById(R.id.save).performClick();
		Accounts.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "用户更新数据成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// These asserts read the very object held in the server's users map, so they see what the
		// save request changed.
		assertEquals("老王", user.getString("nickName"));
		assertEquals("1", user.getString("sex"));
		assertEquals("1988-05-06", user.getString("birthday"));
	}

	@Test
	public void aWrongEmailIsNotSaved() throws Exception {
		BackendServer server = Backend.start();
		JSONObject user = user(server, "13700000002");
		UserMessageActivity screen = open();
		screen.findViewById(R.id.edit).performClick();
		((EditText) screen.findViewById(R.id.editText_email)).setText("wang@");
		screen.findViewById(R.id.save).performClick();
		// The malformed email is refused on the device with a toast, and the server's copy keeps
		// the old address.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("wang@example.com", user.getString("email"));
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		BackendServer server = Backend.start();
		user(server, "13700000003");
		UserMessageActivity screen = open();
		screen.findViewById(R.id.logout).performClick();
		confirmLatestDialog();
		// The default "x" makes a missing key fail the check, so the phone preference must be
		// present and empty.
		assertEquals("", Accounts.prefs().getString("phonenum", "x"));
		assertFalse(Accounts.prefs().getBoolean("login", true));
	}

	@Test
	public void deletingTheAccountRemovesItOnTheServer() throws Exception {
		BackendServer server = Backend.start();
		user(server, "13700000004");
		UserMessageActivity screen = open();
		screen.findViewById(R.id.cancelAccout).performClick();
		confirmLatestDialog();
		JSONObject users = server.data.root.getJSONObject("login").getJSONObject("users");
		// The wait is on the cleared phone preference, and the server's users map is checked only
		// after that.
		Accounts.until(() -> "".equals(Accounts.prefs().getString("phonenum", "x")));
		assertFalse(users.has("13700000004"));
		assertEquals("", Accounts.prefs().getString("phonenum", "x"));
	}

	@Test
	public void passwordIsChangedOnlyWithTheRightOldOne() throws Exception {
		BackendServer server = Backend.start();
		JSONObject user = user(server, "13700000005");
		UserMessageActivity profile = open();
		profile.findViewById(R.id.arrow_changepassword).performClick();
		// Robolectric records the started intent but does not launch it, so the change-password
		// screen is built from it by hand; it carries the phone number as phoneNo.
		Intent started = shadowOf(profile).getNextStartedActivity();
		assertEquals("13700000005", started.getStringExtra("phoneNo"));
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().get();

		((EditText) screen.findViewById(R.id.change_password_old)).setText("wrong");
		((EditText) screen.findViewById(R.id.change_password_new1)).setText("newpw1");
		((EditText) screen.findViewById(R.id.change_password_new2)).setText("newpw1");
		screen.findViewById(R.id.change_password_confirm).performClick();
		// String.valueOf turns a null toast text into "null", so the check simply stays false
		// until a toast has been shown.
		Accounts.until(() -> "原密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("pw1234", user.getString("password"));

		((EditText) screen.findViewById(R.id.change_password_old)).setText("pw1234");
		// Only the old-password field was changed; the two new-password fields still hold the
		// matching values from the failed try.
		screen.findViewById(R.id.change_password_confirm).performClick();
		// The screen finishing marks success, after which both the server's user and the local
		// preference must hold the new password.
		Accounts.until(screen::isFinishing);
		assertEquals("newpw1", user.getString("password"));
		assertEquals("newpw1", Accounts.prefs().getString("password", ""));
	}

	@Test
	public void offlineTheRequestWaitsForRetry() throws Exception {
		BackendServer server = Backend.start();
		user(server, "13700000006");
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that it can be put back before the retry.
		NetworkInfo online = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		final UserMessageActivity screen = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("网络不稳定，请检查网络，是否重试？", shadowOf(retry).getMessage().toString());
		// While offline the content layout stays invisible and the retry dialog is the newest
		// dialog.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.content_layout).getVisibility());

		// The network is restored before confirming, so the retry runs with a network available.
		shadowOf(manager).setActiveNetworkInfo(online);
		confirmLatestDialog();
		Accounts.until(() -> screen.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals("小王", ((EditText) screen.findViewById(R.id.editText_name)).getText().toString());
	}
}
