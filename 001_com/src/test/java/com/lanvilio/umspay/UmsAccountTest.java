/*
 * Robolectric tests of the payment plug-in's account screens, each driven through the Ums helper.
 * They cover changing the password and the phone number with SMS codes, binding and unbinding a
 * card, the supported-bank list, paged order history and the more screen's contact action.
 * Ums.next waits for the plug-in to start a screen and builds it, Ums.until polls while running
 * the main looper, and UmsPayService supplies the SMS code it issued for a phone. Tests that start
 * a get-code countdown end with Ums.stopCountdown, so its thread does not tick into the next test.
 */
package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.ModifyPhone;
import com.lanvilio.umspay.activity.SustainBankList;
import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;
import com.lanvilio.umspay.more.adpater.UmsMore;
import com.lanvilio.umspay.order.adpater.UmsOrderListActivity;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.user.adpater.UmsChangePs;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.welbera.payelectricitycard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.UmsPayService;

@RunWith(RobolectricTestRunner.class)
public class UmsAccountTest {

	@Test
	public void passwordIsChangedWithSmsCode() throws Exception {
		UmsUser user = UmsUserTest.userCentre("13300133000", "abc123");
		user.findViewById(R.id.user_changeps).performClick();
		// next skips any other started screens until an UmsChangePs intent appears.
		UmsChangePs change = Ums.next(UmsChangePs.class);
		((Button) change.findViewById(R.id.bt_changeps_yuan)).setText("abc123");
		((Button) change.findViewById(R.id.bt_chang_xinps)).setText("abc456");
		((Button) change.findViewById(R.id.bt_chang_xinpque)).setText("abc456");
		change.findViewById(R.id.huoqu).performClick();
		// until treats false like null, so this waits for the flag to become true, for up to 600
		// polls of 50 ms.
		Ums.until(() -> AppContext.smsCodeSent);
		((Button) change.findViewById(R.id.duanxinma)).setText(UmsPayService.smsCode("13300133000"));
		change.findViewById(R.id.queding).performClick();
		// dialog returns the text of the latest dialog only if it is showing and has an R.id.dan
		// view, which leaves out progress dialogs.
		assertEquals("密码修改成功", Ums.dialog());
		// A successful change clears the old-password field.
		assertEquals("", Ums.text(change, R.id.bt_changeps_yuan));
		// Runs userCentre again, this time with the new password abc456.
		UmsUserTest.userCentre("13300133000", "abc456");
		// Sets AppState.countdownStopped and sleeps 1.1 seconds, so the get-code countdown thread
		// ends.
		Ums.stopCountdown();
	}

	@Test
	public void phoneIsChangedAndTheUserLogsInAgain() throws Exception {
		UmsUser user = UmsUserTest.userCentre("13500135000", "abc123");
		user.findViewById(R.id.user_modifyphone).performClick();
		ModifyPhone modify = Ums.next(ModifyPhone.class);
		// The phone is shown masked, keeping the first three and last four digits.
		assertEquals("135****5000", Ums.text(modify, R.id.tv_oraginal_phone));
		modify.findViewById(R.id.btn_getmsg).performClick();
		Ums.until(() -> AppContext.smsCodeSent);
		((EditText) modify.findViewById(R.id.et_message)).setText(UmsPayService.smsCode("13500135000"));
		((EditText) modify.findViewById(R.id.et_new_phone)).setText("13700137000");
		modify.findViewById(R.id.ig_btn_icon12).performClick();
		// After the change the plug-in opens the login screen, and the user logs in with the new
		// number and the unchanged password.
		UmsUserTest.login(Ums.next(UmsUserMode.class), "13700137000", "abc123");
		assertEquals("137****7000", Ums.text(Ums.next(UmsUser.class), R.id.tv_user_account));
		Ums.stopCountdown();
	}

	@Test
	public void cardIsBoundListedAndUnbound() throws Exception {
		UmsUser user = UmsUserTest.userCentre("13912345678", "abc123");
		user.findViewById(R.id.user_banklist).performClick();
		UmsBankListActivity banks = Ums.next(UmsBankListActivity.class);
		LinearLayout list = (LinearLayout) banks.findViewById(R.id.list_Layout);
		// Counts the rows already bound, so the checks below are relative to what the account
		// already holds.
		int bound = list.getChildCount();
		banks.findViewById(R.id.btn_home).performClick();
		((EditText) banks.findViewById(R.id.et_add_card)).setText("6225751234567890");
		banks.findViewById(R.id.ig_btn_icon12).performClick();
		// The confirm dialog is the activity's own dialog field, shown after submit.
		Ums.until(() -> banks.dialog != null && banks.dialog.isShowing());
		banks.dialog.findViewById(R.id.bt_no1).performClick();
		// Choosing bt_no1 binds the card and adds exactly one row at the end.
		assertEquals(bound + 1, list.getChildCount());
		View added = list.getChildAt(bound);
		// The mask keeps six leading and two trailing digits: 16 digits give 622575, eight
		// asterisks, then 90.
		assertEquals("622575********90", Ums.text(banks, added, R.id.tv_list_one));
		// The stub reports this number as a credit card.
		assertEquals("信用卡", Ums.text(banks, added, R.id.tv_list_two));
		added.findViewById(R.id.jiechu).performClick();
		// jiechu asks for confirmation, and bt_yes on the latest dialog confirms the unbind.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
		// Waits until the row count is back to its starting value.
		Ums.until(() -> list.getChildCount() == bound);
	}

	@Test
	public void supportedBanksComeFromTheAsset() throws Exception {
		// A merchant order of 1000 fen starts the plug-in at its pay page.
		Ums.start(Ums.order("6101001234-000401", "1000"));
		Ums.next(MainActivity.class).findViewById(R.id.input_support_bank).performClick();
		SustainBankList banks = Ums.next(SustainBankList.class);
		ListView list = (ListView) banks.findViewById(R.id.lv_search);
		// Footer rows are subtracted, so only bank entries are counted, and there must be 17.
		assertEquals(17, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void ordersArePagedAndTheAboutPageCalls() throws Exception {
		UmsUser user = UmsUserTest.userCentre("13912345678", "abc123");
		user.findViewById(R.id.user_orders).performClick();
		UmsOrderListActivity orders = Ums.next(UmsOrderListActivity.class);
		LinearLayout list = (LinearLayout) orders.findViewById(R.id.list_Layout);
		// The first page holds ten orders.
		assertEquals(10, list.getChildCount());
		ScrollView scroll = (ScrollView) orders.findViewById(R.id.sv_layout);
		// A move, a scroll to the end of the list and an up mimic a drag to the bottom, which
		// makes the screen load more orders.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		scroll.scrollTo(0, list.getMeasuredHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Session.summary holds the total count the server reported, so the test waits until every
		// order is shown.
		int total = Integer.parseInt(Session.summary.getTotalCount());
		Ums.until(() -> list.getChildCount() == total);
		orders.findViewById(R.id.user4).performClick();
		UmsMore more = Ums.next(UmsMore.class);
		more.findViewById(R.id.cr_bt_lianxi).performClick();
		// The contact button must start an ACTION_CALL intent to tel:5550100.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
	}
}
