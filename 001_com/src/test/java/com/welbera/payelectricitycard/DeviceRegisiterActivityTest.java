/*
 * Tests device registration. The SMS code sent in @Before is checked, then the plugged-in reader
 * is verified with the server and its key is downloaded into it, while the progress text tracks
 * how far the screen got. Both tests share the setup's server, reader, screen and progress view.
 * Each ends by checking that the reader was closed and whether it received a key.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.card.SimCard;
import stubs.mt351.Mt351Reader;
import stubs.server.BackendServer;
import stubs.server.LoginService;
import stubs.mt351.ReaderJack;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegisiterActivityTest {
	private static final String PHONE = "13800138000";
	private BackendServer server;
	private Mt351Reader reader;
	private DeviceRegisiterActivity screen;
	private TextView progress;

	@Before
	public void sendTheSmsCode() throws Exception {
		server = Backend.start();
		reader = ReaderJack.plugIn();
		// Gives the reader an ID the server knows, so the later key lookup can find it.
		reader.id = SimCard.hex("000000000E0000E0ED25");
		// The login phone is written straight into the app's shared preferences file before the
		// screen starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE)
				.edit().putString("phonenum", PHONE).commit();
		screen = Robolectric.buildActivity(DeviceRegisiterActivity.class).setup().get();
		progress = screen.findViewById(R.id.deviceregisiter_textview_progess);
		((EditText) screen.findViewById(R.id.deviceregisiter_edittext_phone)).setText(PHONE);
		screen.findViewById(R.id.mail_Login_sendCodeButton).performClick();
		// Setup waits until the server has recorded a code for the phone, so both tests can type a
		// code.
		Accounts.untilAnswered(() -> LoginService.sentCode(PHONE) != null);
	}

	@Test
	public void registrationChecksTheSmsCodeVerifiesTheReaderAndDownloadsItsKey() throws Exception {
		((EditText) screen.findViewById(R.id.deviceregisiter_edittext_yxm)).setText(LoginService.sentCode(PHONE));
		screen.findViewById(R.id.deviceregisiter_button_confirm).performClick();
		// Registration is done when progress reads 100% and the reader has been closed again.
		Accounts.untilAnswered(() -> progress.getText().toString().equals("100%") && !reader.opened);

		assertEquals("设备验证成功", ((TextView) screen.findViewById(R.id.deviceregisiter_textview_message)).getText().toString());
		// The key written to the reader must match the key the server stores for this reader.
		assertEquals(server.data.root.getJSONObject("readers").getJSONObject("00000E0000E0ED25").getString("key"), SimCard.hex(reader.key));
		assertFalse(reader.opened);
	}

	@Test
	public void wrongSmsCodeLeavesTheReaderAlone() throws Exception {
		((EditText) screen.findViewById(R.id.deviceregisiter_edittext_yxm)).setText("x");
		screen.findViewById(R.id.deviceregisiter_button_confirm).performClick();
		// A wrong code stops progress at 60%, and the reader gets no key.
		Accounts.untilAnswered(() -> progress.getText().toString().equals("60%"));

		assertEquals("60%", progress.getText().toString());
		assertEquals("验证码错误", ((TextView) screen.findViewById(R.id.deviceregisiter_textview_message)).getText().toString());
		assertFalse(reader.opened);
		// No key was ever written to the reader.
		assertNull(reader.key);
	}
}
