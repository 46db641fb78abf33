/*
 * Walks the phone-binding screen through three steps: sending an SMS code, rejecting a wrong code,
 * and accepting the code the login service recorded for the phone. Each step waits for the toast
 * the screen shows once the server answers.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LoginService;

@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {

	@Test
	public void aWrongSmsCodeIsRefusedAndTheRightOneBindsThePhone() throws Exception {
		Backend.start();
		// An empty phone preference is the unbound state the screen starts from.
		Accounts.prefs().edit().putString("phonenum", "").commit();
		BindMobileActivity screen = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.bindmobile_phoneno)).setText("13900000021");
		screen.findViewById(R.id.bindmobile_sendcode).performClick();
		Accounts.until(() -> "验证短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reads back from LoginService the code the server sent to this phone.
		String code = LoginService.sentCode("13900000021");

		((TextView) screen.findViewById(R.id.bindmobile_checkno)).setText("111111".equals(code) ? "222222" : "111111");
		screen.findViewById(R.id.bindmobile_sure).performClick();
		Accounts.until(() -> "手机号码验证失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed check leaves the phone unbound.
		assertEquals("", Accounts.prefs().getString("phonenum", ""));

		((TextView) screen.findViewById(R.id.bindmobile_checkno)).setText(code);
		screen.findViewById(R.id.bindmobile_sure).performClick();
		Accounts.until(() -> "手机号码绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13900000021", Accounts.prefs().getString("phonenum", ""));
		// After binding, the unbind section becomes visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bindmobile_unbindlayout).getVisibility());
	}
}
