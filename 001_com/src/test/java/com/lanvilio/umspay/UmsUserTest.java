/*
 * Covers the plug-in's account flows when no order is given: login, a refused password, the idle
 * timeout, registration with an SMS code and a password reset. Each test starts the plug-in with a
 * null order, which opens the user-mode screen. The login and userCentre helpers are shared with
 * UmsStartTest, which relies on userCentre leaving a remembered login behind.
 */
package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.lanvilio.umspay.activity.UmsForGetPs;
import com.lanvilio.umspay.activity.UmsRegActivity;
import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.activity.WebViewActivity;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Utils;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.UmsPayService;

@RunWith(RobolectricTestRunner.class)
public class UmsUserTest {

	/** Logs in on the user-mode screen. */
	static void login(UmsUserMode mode, String user, String password) {
		((EditText) mode.findViewById(R.id.et_user)).setText(user);
		((Button) mode.findViewById(R.id.et_mima)).setText(password);
		// This button submits the login, and callers read the outcome from the next activity or
		// from the latest dialog.
		mode.findViewById(R.id.ig_btn_icon12).performClick();
	}

	/**
	 * Starts with no order, logs in and returns the user centre screen that opens next.
	 */
	static UmsUser userCentre(String user, String password) throws Exception {
		Ums.start(null);
		login(Ums.next(UmsUserMode.class), user, password);
		return Ums.next(UmsUser.class);
	}

	@Test
	public void loginOpensTheUserCentre() throws Exception {
		UmsUser user = userCentre("13912345678", "abc123");
		// The account is shown masked with its first three and last four digits kept, so
		// 13912345678 becomes 139****5678.
		assertEquals("139****5678", Ums.text(user, R.id.tv_user_account));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Ums.start(null);
		login(Ums.next(UmsUserMode.class), "13912345678", "abc999");
		// A wrong password produces a dialog with the error text rather than a new screen.
		assertEquals("用户名或密码错误", Ums.dialog());
	}

	@Test
	public void idleSessionTimesOutAndEndsThePlugIn() throws Exception {
		Ums.start(null);
		UmsUserMode mode = Ums.next(UmsUserMode.class);
		// Advancing the main looper by 11 idle minutes before the login makes the session count as
		// timed out.
		ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
		login(mode, "13912345678", "abc123");
		assertEquals("由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", Ums.dialog());
		// Dismissing the timeout dialog ends the plug-in, which reports response code 3333 back
		// through Utils.b.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_no2).performClick();
		assertTrue(Utils.b, Utils.b.contains("<respCode>3333</respCode>"));
	}

	@Test
	public void registerWithSmsCodeLogsTheNewUserIn() throws Exception {
		Ums.start(null);
		Ums.next(UmsUserMode.class).findViewById(R.id.login_regist).performClick();
		UmsRegActivity reg = Ums.next(UmsRegActivity.class);
		// The agreement link opens a web view whose address is built from the server URL setting.
		reg.findViewById(R.id.imageView2).performClick();
		WebViewActivity agreement = Ums.next(WebViewActivity.class);
		assertEquals(BaseApplication.SERVER_URL + "Info/1113148",
				shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
		((EditText) reg.findViewById(R.id.et_usernumber)).setText("13800138000");
		reg.findViewById(R.id.imageView1).performClick();
		// Waits until the code request has gone out on its background thread, because only then
		// does the stub server hold a code for this number.
		Ums.until(() -> AppContext.smsCodeSent);
		((EditText) reg.findViewById(R.id.et_yanz)).setText(UmsPayService.smsCode("13800138000"));
		((Button) reg.findViewById(R.id.et_regps1)).setText("pass123");
		((Button) reg.findViewById(R.id.et_regps2)).setText("pass123");
		reg.findViewById(R.id.re_next_bt22).performClick();
		UmsUser user = Ums.next(UmsUser.class);
		assertEquals("138****8000", Ums.text(user, R.id.tv_user_account));
		// Stops the resend countdown that the SMS request started, once the test is done with it.
		Ums.stopCountdown();
	}

	@Test
	public void forgottenPasswordIsResetWithTheIdNumber() throws Exception {
		Ums.start(null);
		Ums.next(UmsUserMode.class).findViewById(R.id.login_forgetps).performClick();
		UmsForGetPs forget = Ums.next(UmsForGetPs.class);
		((EditText) forget.findViewById(R.id.et_usernumber)).setText("13600136000");
		((EditText) forget.findViewById(R.id.et_regps1)).setText("5678");
		((Button) forget.findViewById(R.id.bt_regps1)).setText("newpw1");
		((Button) forget.findViewById(R.id.et_regps2)).setText("newpw1");
		// The reset sends the phone number, the ID-number digits typed into et_regps1 and the new
		// password entered twice.
		forget.findViewById(R.id.ig_btn_icon12).performClick();
		assertEquals("密码重置成功，请重新登录", Ums.dialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_no2).performClick();
		// Confirming the success dialog closes the reset screen.
		assertTrue(forget.isFinishing());
		// Logging in with the new password shows that the reset reached the server.
		userCentre("13600136000", "newpw1");
	}
}
