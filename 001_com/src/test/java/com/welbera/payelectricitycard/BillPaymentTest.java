/*
 * Tests the card-free bill payment screen and the screen that finishes an open bill order, against
 * the stub back end, whose JSON state the tests edit and read directly. Each test seeds an owing
 * consumer bound to its own phone login, opens a form and waits for its replies, then follows one
 * payment path. Orders are marked paid through UnifyService so the app's query sees them, and the
 * bill's paid field shows whether the write-off happened.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unionpay.PayActivity;
import com.velritix.accessafe.HttpUtil;
import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.welbera.payelectricitycard.entity.UnfinishOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

import stubs.server.BackendServer;
import stubs.server.UnifyService;

/** Paying a bill without a card (UnifyPayElecForAmtActivity) and finishing a bill order (UnifyOrderForAmtActivity). */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

	/** A consumer of its own, owing this many fen, bound as the default account of its own login. */
	private static JSONObject owing(BackendServer server, String consNo, long fen) throws Exception {
		// Writes straight into the server's account data, so the app sees this consumer on its
		// next request.
		JSONObject accounts = Accounts.data(server);
		accounts.getJSONObject("consumers").put(consNo, new JSONObject().put("consName", "赵六").put("elecAddr", "西安市未央区")
				.put("orgNo", "61401").put("orgName", "西安供电公司").put("provinceNo", "61101").put("areaCode", "610100")
				.put("consType", "2").put("balance", 0));
		// The returned bill is the very object the server holds, so tests read its paid field
		// after the write-off.
		JSONObject bill = new JSONObject().put("amt", fen).put("paid", 0);
		accounts.getJSONObject("bills").put(consNo, new JSONObject().put("202001", bill));
		// Each consumer gets its own phone login built from its number, so 6101000801 gives
		// 13901000801.
		String phone = "139" + consNo.substring(2);
		accounts.getJSONObject("bindings").put(phone, new JSONArray().put(new JSONObject().put("consNo", consNo).put("defaultFlag", "1")));
		// These preferences make this phone the logged-in one and this consumer the default
		// account the pay form opens with.
		Accounts.prefs().edit().putString("phonenum", phone).putString("defconsno", consNo).putString("defareacode", "610100").commit();
		return bill;
	}

	/** The consumer's order on the server, null if it has none. */
	private static String orderOf(BackendServer server, String consNo) {
		// Order numbers begin with the consumer number and a dash, so the first key with that
		// prefix is the consumer's order.
		JSONObject orders = server.data.root.optJSONObject("payOrders");
		for (Iterator<String> i = orders.keys(); i.hasNext();) {
			String payOrderNo = i.next();
			if (payOrderNo.startsWith(consNo + "-")) {
				return payOrderNo;
			}
		}
		return null;
	}

	private static ActivityController<UnifyPayElecForAmtActivity> payForm() throws Exception {
		ActivityController<UnifyPayElecForAmtActivity> controller = Robolectric.buildActivity(UnifyPayElecForAmtActivity.class).setup();
		UnifyPayElecForAmtActivity screen = controller.get();
		// the pay limits come last
		Accounts.until(() -> screen.layoutTwo.getVisibility() == View.VISIBLE && screen.maxAmt > 0);
		return controller;
	}

	private static String text(UnifyPayElecForAmtActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void paysTheOwedBillAtTheWebCashierAndWritesItOff() throws Exception {
		BackendServer server = Backend.start();
		JSONObject bill = owing(server, "6101000801", 12000);
		ActivityController<UnifyPayElecForAmtActivity> controller = payForm();
		UnifyPayElecForAmtActivity screen = controller.get();
		// 12000 fen owed shows as 120.00 yuan, and the amount field is prefilled with the same sum
		// as 120.0.
		assertEquals("120.00 元", text(screen, R.id.oween_dianfei));
		assertEquals("120.0", screen.amountInput.getText().toString());

		screen.findViewById(R.id.ums_pay_button).performClick();
		// The order is placed in the background, and the web cashier starts once the server has
		// answered.
		Accounts.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(UnifyPayElecWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("1", web.getStringExtra("UMSPAY_TYPE"));
		// The order is marked paid before the form resumes, so the query the form makes on resume
		// finds it paid.
		UnifyService.markPaid(orderOf(server, "6101000801"));
		controller.pause().resume();
		Accounts.until(() -> text(screen, R.id.result_textview).equals("缴费成功"));

		// The full 12000 owed is written off.
		assertEquals(12000, bill.getLong("paid"));
	}

	@Test
	public void anAmountBelowTheOwedOneOrTheMinimumIsRefused() throws Exception {
		BackendServer server = Backend.start();
		owing(server, "6101000802", 500);
		UnifyPayElecForAmtActivity screen = payForm().get();
		// Only 500 fen (5.00) is owed, so the form proposes 10.0, the minimum payment.
		assertEquals("10.0", screen.amountInput.getText().toString());

		// 3 is below the 5.00 owed and is refused first, 8 covers the debt but is below the 10.0
		// minimum, and a lone dot counts as no amount at all.
		screen.amountInput.setText("3");
		screen.findViewById(R.id.ums_pay_button).performClick();
		assertEquals("缴费金额必须大于等于欠费金额", ShadowToast.getTextOfLatestToast());
		screen.amountInput.setText("8");
		screen.findViewById(R.id.pos_pay_buton).performClick();
		assertEquals("最低缴费10.0元，输入金额不能小于10.0元", ShadowToast.getTextOfLatestToast());
		screen.amountInput.setText(".");
		screen.findViewById(R.id.ums_pay_button).performClick();
		assertEquals("请输入缴费金额", ShadowToast.getTextOfLatestToast());
		// A short wait lets any order placed by mistake reach the server before the check that
		// none was made.
		Thread.sleep(200);
		assertNull(orderOf(server, "6101000802"));
	}

	@Test
	public void aPaymentCodeScannedForAPosOrderPaysTheBill() throws Exception {
		BackendServer server = Backend.start();
		JSONObject bill = owing(server, "6101000810", 6000);
		// Granting the camera permission lets the POS button go straight to the scanner.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		UnifyPayElecForAmtActivity screen = payForm().get();
		screen.findViewById(R.id.pos_pay_buton).performClick();
		Accounts.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent scanner = shadowOf(screen).getNextStartedActivityForResult().intent;
		UnifyService.markPaid(orderOf(server, "6101000810"));
		// The scanned payment code comes back as the scanner's result, and the form then charges
		// the order it placed before the scan.
		shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "134567890123456789"));
		Accounts.until(() -> text(screen, R.id.result_textview).equals("缴费成功"));

		assertEquals(6000, bill.getLong("paid"));
	}

	@Test
	public void anotherAccountPickedInTheMenuShowsItsBill() throws Exception {
		BackendServer server = Backend.start();
		owing(server, "6101000807", 4000);
		owing(server, "6101000808", 9000);
		// Adds 6101000807 as a second, non-default account on the login of 6101000808, which the
		// second owing call made the current one.
		Accounts.data(server).getJSONObject("bindings").getJSONArray("13901000808")
				.put(new JSONObject().put("consNo", "6101000807").put("defaultFlag", "0"));
		UnifyPayElecForAmtActivity screen = payForm().get();
		assertEquals("90.00 元", text(screen, R.id.oween_dianfei));

		// Clearing maxAmt lets the wait below tell when the limits for the newly picked account
		// have loaded.
		screen.maxAmt = 0;
		// Position 1 picks the second bound account, 6101000807.
		screen.menuListView.performItemClick(null, 1, 1);
		Accounts.until(() -> text(screen, R.id.oween_dianfei).equals("40.00 元") && screen.maxAmt > 0);
		// Picking an account also saves it as the default.
		assertEquals("6101000807", Accounts.prefs().getString("defconsno", ""));
	}

	@Test
	public void anUnpaidOrderIsNotWrittenOff() throws Exception {
		BackendServer server = Backend.start();
		JSONObject bill = owing(server, "6101000803", 6000);
		ActivityController<UnifyPayElecForAmtActivity> controller = payForm();
		UnifyPayElecForAmtActivity screen = controller.get();
		// This button starts an order that is never marked paid, so the query on resume reports it
		// as still being paid.
		screen.findViewById(R.id.ums_pay_button_two).performClick();
		Accounts.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		controller.pause().resume();
		Accounts.until(() -> text(screen, R.id.result_textview).startsWith("该订单正在支付中"));

		assertEquals(0, bill.getLong("paid"));
		Drawable face = ((ImageView) screen.findViewById(R.id.status_icon)).getDrawable();
		// Without a write-off the smiling face is not shown, so the icon is either empty or a
		// different drawable.
		assertTrue(face == null || shadowOf(face).getCreatedFromResId() != R.drawable.icon_face_smile);
	}

	@Test
	public void aUnionPayCancelIsReported() throws Exception {
		BackendServer server = Backend.start();
		owing(server, "6101000804", 6000);
		UnifyPayElecForAmtActivity screen = payForm().get();
		screen.findViewById(R.id.ysf_pay_button).performClick();
		Accounts.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		// The UnionPay plug-in activity is created from the intent the form started, and its
		// result code and data are handed back to the form as if it had returned.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).create().get();
		shadowOf(screen).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());

		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aWeChatMiniProgramPaymentIsWrittenOffWhenTheAppIsCalledBack() throws Exception {
		BackendServer server = Backend.start();
		JSONObject bill = owing(server, "6101000805", 6000);
		ActivityController<UnifyPayElecForAmtActivity> controller = payForm();
		UnifyPayElecForAmtActivity screen = controller.get();
		// The flag is set before the click, and the wait below watches for the app to clear it.
		BaseCardActivity.smallwxpaytypeFlag = true;
		screen.findViewById(R.id.wx_pay_button).performClick();
		// the order is placed and the mini program launched
		Accounts.until(() -> !BaseCardActivity.smallwxpaytypeFlag);
		UnifyService.markPaid(orderOf(server, "6101000805"));
		// The callback intent has to target the pay form, since it is delivered to the running
		// form.
		Intent back = Orders.miniProgramResult("true");
		assertEquals(UnifyPayElecForAmtActivity.class.getName(), back.getComponent().getClassName());
		// Delivering the callback as a new intent to the running form leads to the order check and
		// the write-off.
		controller.newIntent(back);
		Accounts.until(() -> text(screen, R.id.result_textview).equals("缴费成功"));

		assertEquals(6000, bill.getLong("paid"));
	}

	/** The order's finishing screen, once the order's state allows the write-off. */
	private static UnifyOrderForAmtActivity finishing(String payOrderNo, String payChannel, String fen) throws Exception {
		// The order carries its number, its channel and its amount in fen as a string.
		UnfinishOrder order = new UnfinishOrder();
		order.setPayOrderNo(payOrderNo);
		order.setPayChannel(payChannel);
		order.setOrderPayMoney(fen);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnifyOrderForAmtActivity.class);
		UnifyOrderForAmtActivity screen = Robolectric.buildActivity(UnifyOrderForAmtActivity.class, intent.putExtra("order", order)).setup().get();
		// Both the agency-pay button and the result area show once the order's status reply is in.
		Accounts.until(() -> screen.btnAgencyPay.getVisibility() == View.VISIBLE && screen.layoutResult.getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void aWeChatOrderIsCheckedAtItsServerAndMobilePayOpensTheCashier() throws Exception {
		BackendServer server = Backend.start();
		owing(server, "6101000809", 6000);
		// Creates the order on the server through a plain HTTP call on the wxpay channel, before
		// marking it paid.
		HttpUtil.sendPost(server.getUrl() + "umspay/getUmsPayData.do", "payOrderNo=6101000809-460320260101&payAmt=6000&payChannel=wxpay", "UTF-8", 5000);
		UnifyService.markPaid("6101000809-460320260101");
		UnifyOrderForAmtActivity screen = finishing("6101000809-460320260101", "wxpay", "6000");

		// The mobile pay button opens the web cashier for the checked order.
		screen.findViewById(R.id.btnUMSPay).performClick();
		Accounts.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(UnifyPayElecWebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void finishesAPaidBillOrder() throws Exception {
		BackendServer server = Backend.start();
		JSONObject bill = owing(server, "6101000806", 6000);
		// The order is for 7000 while only 6000 is owed.
		HttpUtil.sendPost(server.getUrl() + "umspay/getUmsPayData.do", "payOrderNo=6101000806-900806000001&payAmt=7000", "UTF-8", 5000);
		UnifyService.markPaid("6101000806-900806000001");
		UnifyOrderForAmtActivity screen = finishing("6101000806-900806000001", "umspay", "7000");
		// 7000 fen shows as 70.0 yuan.
		assertEquals("70.0 元", ((TextView) screen.findViewById(R.id.tvPayAmount)).getText().toString());

		screen.btnAgencyPay.performClick();
		Accounts.until(() -> screen.tvTitle.getText().toString().equals("缴费成功"));
		assertEquals(6000, bill.getLong("paid"));
		// Writing off the 7000 paid settles the 6000 bill and leaves 1000 as the consumer's
		// balance.
		assertEquals(1000, Accounts.data(server).getJSONObject("consumers").getJSONObject("6101000806").getLong("balance"));
	}
}
