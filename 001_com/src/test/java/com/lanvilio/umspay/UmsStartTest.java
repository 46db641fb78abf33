/*
 * Drives the pay plug-in through the Ums test helper. Each test starts the plug-in with an order,
 * takes the next activity it opens, and checks what that screen shows or what the session holds.
 * The last test needs no screen and checks how signed messages are parsed.
 */
package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.util.Utils;
import com.welbera.payelectricitycard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmsStartTest {

	@Test
	public void merchantOrderOpensThePayPageWithItsHeader() throws Exception {
		// The amount goes in as hundredths, so 5000 shows as 50.00 on the pay page, next to the
		// merchant header and the order number.
		Ums.start(Ums.order("6101001234-000101", "5000"));
		MainActivity main = Ums.next(MainActivity.class);
		assertEquals("国网陕西省电力公司", Ums.text(main, R.id.tv_merchant));
		assertEquals("50.00", Ums.text(main, R.id.tv_money));
		assertEquals("6101001234-000101", Ums.text(main, R.id.tv_mernumber));
	}

	@Test
	public void rememberedPasswordLogsInSilentlyOnTheNextOrder() throws Exception {
		// Logging in through the user centre first leaves a remembered password, so the order
		// started next reaches the pay page already logged in.
		UmsUserTest.userCentre("13912345678", "abc123");
		Ums.start(Ums.order("6101001234-000102", "3000"));
		Ums.next(MainActivity.class);
		assertTrue(AppContext.loggedIn);
		assertEquals("100001", Session.loginData.getLoginNum());
	}

	@Test
	public void signedMessagesVerifyAndAlteredOnesAreRefused() throws Exception {
		String signed = Utils.buildSignedMessage("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay><respCode>1001</respCode></umspay>");
		assertTrue(Utils.parseResponse(signed));
		// Changing the response code after signing must break verification, and a message with no
		// signature at all is refused as well.
		assertFalse(Utils.parseResponse(signed.replace("1001", "0000")));
		assertFalse(Utils.parseResponse("<umspay><respCode>0000</respCode></umspay>"));
	}
}
