/*
 * Robolectric tests of paying a merchant order by bank card in the plug-in. payScreen places an
 * order of 2500 fen, fills in the card and phone on the pay page, goes to the card's pay screen
 * and types the SMS code the stub issued. Each test then enters a PIN or an expiry and checks the
 * result screen, a message dialog or the latest toast. Each test uses a different order number,
 * and Utils.b holds the XML result handed back to the merchant.
 */
package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsInputPayActivity;
import com.lanvilio.umspay.activity.UmsPayResultWuActivity;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.util.Utils;
import com.welbera.payelectricitycard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import stubs.server.UmsPayService;
import stubs.server.UnifyService;

@RunWith(RobolectricTestRunner.class)
public class UmsCardPayTest {
	static final String PHONE = "13912345678";

	/** From the pay page to the pay screen of a card, its SMS code typed in. */
	private UmsInputPayActivity payScreen(String payOrderNo, String card) throws Exception {
		// Ums.order posts the order to the stub back-end and returns the plug-in's data string,
		// which start passes in as the xml extra.
		Ums.start(Ums.order(payOrderNo, "2500"));
		MainActivity main = Ums.next(MainActivity.class);
		((EditText) main.findViewById(R.id.input_card_num)).setText(card);
		((EditText) main.findViewById(R.id.input_phone_num)).setText(PHONE);
		main.findViewById(R.id.next_step).performClick();
		UmsInputPayActivity pay = Ums.next(UmsInputPayActivity.class);
		// Waits until the pay screen has requested an SMS code, so smsCode has one for this phone.
		Ums.until(new Callable<Boolean>() {
			public Boolean call() {
				return AppContext.smsCodeSent;
			}
		});
		((EditText) pay.findViewById(R.id.duanxin)).setText(UmsPayService.smsCode(PHONE));
		return pay;
	}

	/** The card is remembered: its number is saved for the next payment. */
	@Test
	public void paidOrderEndsWithPaidResultForTheMerchant() throws Exception {
		UmsInputPayActivity pay = payScreen("6101001234-000201", "6222021234567890123");
		// Marking the order paid on the stub before submitting lets the flow end with a paid
		// result.
		UnifyService.markPaid("6101001234-000201");
		((Button) pay.findViewById(R.id.et_mima_main)).setText("123456");
		pay.findViewById(R.id.remenber_card).performClick();
		pay.findViewById(R.id.re_next_bt22).performClick();
		UmsPayResultWuActivity result = Ums.next(UmsPayResultWuActivity.class);
		assertEquals("支付成功", Ums.text(result, R.id.tv_jieguo));
		// The order time must have the form yyyy-MM-dd HH:mm:ss.
		assertTrue(Ums.text(result, R.id.tv_ordertime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// This button ends the flow, after which Utils.b holds the result XML for the merchant.
		result.findViewById(R.id.ig_btn_icon13).performClick();
		// Expects code 0000 with the order and merchant ids echoed back; the message argument
		// prints Utils.b when an assert fails.
		assertTrue(Utils.b, Utils.b.contains("<respCode>0000</respCode>"));
		assertTrue(Utils.b, Utils.b.contains("<merchantOrderId>6101001234-000201</merchantOrderId>"));
		assertTrue(Utils.b, Utils.b.contains("<merchantId>" + Ums.MER_ID + "</merchantId>"));
		String saved = pay.getSharedPreferences("localcard", 0).getString("cardnumber", "");
		// The saved value holds comma-separated fields, and the first is the card number in
		// Base64.
		assertEquals("6222021234567890123", new String(Base64.decode(saved.split(",")[0], Base64.DEFAULT)));
	}

	@Test
	public void unpaidOrderIsReportedUnpaid() throws Exception {
		UmsInputPayActivity pay = payScreen("6101001234-000202", "6222021234567890123");
		((Button) pay.findViewById(R.id.et_mima_main)).setText("123456");
		pay.findViewById(R.id.re_next_bt22).performClick();
		UmsPayResultWuActivity result = Ums.next(UmsPayResultWuActivity.class);
		// Without markPaid, leaving the result screen reports respCode 1018.
		result.onBackPressed();
		assertTrue(Utils.b, Utils.b.contains("<respCode>1018</respCode>"));
	}

	@Test
	public void wrongPinIsRefused() throws Exception {
		UmsInputPayActivity pay = payScreen("6101001234-000203", "6222021234567890123");
		((Button) pay.findViewById(R.id.et_mima_main)).setText("111111");
		pay.findViewById(R.id.re_next_bt22).performClick();
		// PIN 111111 brings up the wrong-PIN message in a dialog.
		assertEquals("密码错误,若连续输错3次,发卡行可能锁卡", Ums.dialog());
	}

	@Test
	public void creditCardExpiryIsCheckedAgainstThisYear() throws Exception {
		UmsInputPayActivity pay = payScreen("6101001234-000204", "6225751234567890");
		// With the current two-digit year y, 12/(y-1) is refused as a wrong expiry, and 12/(y+3)
		// passes, so the next check asks for the CVN2.
		int year = Calendar.getInstance().get(Calendar.YEAR) % 100;
		EditText expiry = (EditText) pay.findViewById(R.id.bt_youxiao);
		expiry.setText("12/" + (year - 1));
		pay.findViewById(R.id.re_next_bt22).performClick();
		assertEquals("信用卡有效期错误，请重新输入信用卡正面有效期", ShadowToast.getTextOfLatestToast());
		expiry.setText("12/" + (year + 3));
		pay.findViewById(R.id.re_next_bt22).performClick();
		assertEquals("请输入您信用卡的CVN2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortCardNumberIsRefused() throws Exception {
		Ums.start(Ums.order("6101001234-000205", "2500"));
		MainActivity main = Ums.next(MainActivity.class);
		((EditText) main.findViewById(R.id.input_card_num)).setText("62220212345678");
		main.findViewById(R.id.next_step).performClick();
		assertEquals("银行卡号格式有误", ShadowToast.getTextOfLatestToast());
	}
}
