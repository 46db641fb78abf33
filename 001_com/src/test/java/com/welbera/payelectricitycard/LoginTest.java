/*
 * Runs the login screen's two tabs under Robolectric: the "left" tab logs in with a password, the
 * "right" tab with an SMS code, and the register button leads through a three-step sign-up. Each
 * test calls Backend.start() first, then builds every next screen from the intent the previous one
 * started, which started() collects. Results are checked in the shared preferences (login flag,
 * phonenum, password), in the latest toast or alert dialog, and, for sign-up, in the server's JSON
 * data.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welbera.payelectricitycard.util.Code;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import stubs.server.LoginService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The tab of the login screen: "left" log in with a password, "right" log in with an SMS code
	 * (Robolectric's TabHost holds the tab's intent; the screen is started from it).
	 */
	private static Activity tab(String tag) {
		// setup() takes the activity through create, start and resume, so the TabHost has its tabs
		// before a spec is looked up by tag.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent content = shadowOf(shadowOf(login.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		// Only "left" maps to LoginNormalActivity; any other tag, even a misspelt one, gives
		// FastLoginPasswordActivity, and the next assert then fails.
		Class<? extends Activity> screen = "left".equals(tag) ? LoginNormalActivity.class : FastLoginPasswordActivity.class;
		// The tab's intent must name the expected class before it is built, so a change to the
		// tabs fails here rather than later on a missing view.
		assertEquals(screen.getName(), content.getComponent().getClassName());
		return Robolectric.buildActivity(screen, content).setup().get();
	}

	/**
	 * The id must belong to an EditText on that screen, or the cast fails.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** the next screen the app starts, once it has started one */
	private static Intent started() throws Exception {
		// A one-element array, because the lambda may only capture effectively final locals; it
		// carries the found intent out of the condition.
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the condition keeps it while
		// testing for null; a second call would give the following intent or null.
		Accounts.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Fills both fields and clicks, with no wait; each caller waits for its own outcome.
	 */
	private static void logIn(String phone, String password) {
		Activity normal = tab("left");
		type(normal, R.id.phoneNumber, phone);
		type(normal, R.id.password, password);
		normal.findViewById(R.id.loginButton).performClick();
	}

	@Test
	public void rightPasswordLogsInAndStoresTheLogin() throws Exception {
		Backend.start();
		logIn("13800138000", "123456");
		// The login flag is waited for first, so phone and password are not read before the reply
		// has been handled.
		Accounts.until(() -> Accounts.prefs().getBoolean("login", false));
		assertEquals("13800138000", Accounts.prefs().getString("phonenum", ""));
		assertEquals("123456", Accounts.prefs().getString("password", ""));
		// The exact prompt text shown after a successful login must be the message of the latest
		// alert dialog.
		assertEquals("您已登录成功，需要先设置电卡的购电区域，是否前去设置？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		Backend.start();
		logIn("13800138000", "654321");
		// Waits for any toast, then checks that its text is the server's message.
		Accounts.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// getBoolean defaults to false, so a flag that was never written also counts as not logged
		// in.
		assertFalse(Accounts.prefs().getBoolean("login", false));
	}

	@Test
	public void emptyPasswordIsRefusedOnTheScreen() throws Exception {
		Backend.start();
		logIn("13800138000", "");
		// Read right after the click with no wait: the empty field is refused by the screen itself
		// before any server call.
		assertEquals("密码必须填写", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Fills the phone and the screen's check code, sends, and returns the RegisterMessageActivity
	 * the app starts next, where the SMS code is entered.
	 */
	private static Activity smsCodeScreen(String phone) throws Exception {
		Activity fast = tab("right");
		type(fast, R.id.registerPhoneEdit, phone);
		// The value comes from the Code singleton, so the screen's own check on this field passes.
		type(fast, R.id.registerCodeEdit, Code.getInstance().getCode());
		fast.findViewById(R.id.bindSendVerifyCodeButton).performClick();
		Intent next = started();
		assertEquals(RegisterMessageActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterMessageActivity.class, next).setup().get();
	}

	@Test
	public void fastLoginWithTheSmsCode() throws Exception {
		Backend.start();
		Activity code = smsCodeScreen("13800138000");
		// LoginService.sentCode gives the code the backend sent to this number.
		type(code, R.id.input_editText, LoginService.sentCode("13800138000"));
		code.findViewById(R.id.confirm_button).performClick();
		assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(Accounts.prefs().getBoolean("login", false));
		assertEquals("13800138000", Accounts.prefs().getString("phonenum", ""));
	}

	@Test
	public void aWrongSmsCodeDoesNotLogIn() throws Exception {
		Backend.start();
		Activity code = smsCodeScreen("13800138000");
		// A leading "x" makes the entry differ from the sent code while keeping it non-empty.
		type(code, R.id.input_editText, "x" + LoginService.sentCode("13800138000"));
		code.findViewById(R.id.confirm_button).performClick();
		// String.valueOf turns a missing toast into "null", so the condition does not throw before
		// any toast is shown.
		Accounts.until(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(Accounts.prefs().getBoolean("login", false));
	}

	@Test
	public void registeringANewUserLogsItIn() throws Exception {
		// The server is kept so its stored users can be read at the end.
		BackendServer server = Backend.start();
		String phone = "13600000001";
		// The register button sits on the password tab.
		tab("left").findViewById(R.id.registerButton).performClick();
		Activity phoneStep = Robolectric.buildActivity(RegisterPhoneActivity.class, started()).setup().get();
		type(phoneStep, R.id.register_phone_edit, phone);
		phoneStep.findViewById(R.id.register_phone_next).performClick();

		Activity codeStep = Robolectric.buildActivity(RegisterMessageActivity.class, started()).setup().get();
		type(codeStep, R.id.input_editText, LoginService.sentCode(phone));
		// Each step's next button starts the following step, whose intent started() returns.
		codeStep.findViewById(R.id.next_button).performClick();

		Activity passwordStep = Robolectric.buildActivity(RegisterPasswordActivity.class, started()).setup().get();
		type(passwordStep, R.id.password_editText1, "abc123");
		type(passwordStep, R.id.password_editText2, "abc123");
		passwordStep.findViewById(R.id.confirm_button).performClick();

		assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(phone, Accounts.prefs().getString("phonenum", ""));
		assertTrue(Accounts.prefs().getBoolean("login", false));
		// The new user's password is looked up under login.users.<phone> in the server's data.
		assertEquals("abc123", server.data.root.getJSONObject("login").getJSONObject("users").getJSONObject(phone).getString("password"));
	}
}
