/*
 * Walks one card payment from start to end. The order's pay page switches to the swipe pay type
 * and logs in, then waits for the swipe activity to finish and reads back the masked card number.
 * A PIN is entered on the next screen. The stub unify server is told the order is paid before the
 * PIN is submitted, so the result screen reports success and the message handed back carries
 * response code 0000.
 */
package com.lanvilio.umspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsPayResultYouActivity;
import com.lanvilio.umspay.activity.UmsShuaPayActivity;
import com.lanvilio.umspay.swipe.SwipeCardActivity;
import com.lanvilio.umspay.util.Utils;
import com.welbera.payelectricitycard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import stubs.server.UnifyService;

@RunWith(RobolectricTestRunner.class)
public class UmsSwipePayTest {

	@Test
	public void swipedCardIsBoundAndPays() throws Exception {
		Ums.start(Ums.order("6101001234-000301", "8000"));
		ActivityController<MainActivity> page = Ums.nextController(MainActivity.class);
		MainActivity main = page.get();
		main.findViewById(R.id.sp_select_paytype).performClick();
		// Clicking the pay-type spinner opens a popup list, and item 1 selects the path whose
		// swipe login and card fields are used below.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		((EditText) main.findViewById(R.id.swipe_login_account)).setText("13912345678");
		((Button) main.findViewById(R.id.swipe_login_password)).setText("abc123");
		main.findViewById(R.id.next_step).performClick();
		SwipeCardActivity swipe = Ums.next(SwipeCardActivity.class);
		// The swipe activity finishes by itself once the card is read, and this loop waits for
		// that.
		Ums.until(() -> swipe.isFinishing());
		// The pay page takes up the swiped card when it resumes, so it is cycled through pause and
		// resume before the card number is checked.
		page.pause().resume();
		// Spaces are stripped so the comparison does not depend on how the field groups the
		// digits.
		assertEquals("622848********27", ((EditText) main.findViewById(R.id.swipe_get_card_number)).getText().toString().replace(" ", ""));
		main.findViewById(R.id.next_step).performClick();
		UmsShuaPayActivity pin = Ums.next(UmsShuaPayActivity.class);
		assertEquals("中国农业银行借记卡-尾号27", Ums.text(pin, R.id.tv_bankname));
		// Marking the order paid before the PIN is sent lets the payment query that follows report
		// success.
		UnifyService.markPaid("6101001234-000301");
		((Button) pin.findViewById(R.id.et_shua)).setText("654321");
		pin.findViewById(R.id.re_next_bt22).performClick();
		UmsPayResultYouActivity result = Ums.next(UmsPayResultYouActivity.class);
		assertEquals("支付成功", Ums.text(result, R.id.tv_jieguo));
		result.findViewById(R.id.ig_btn_icon13).performClick();
		// Utils.b holds the message passed back to the calling app, and it also serves as the
		// assertion message so a failure shows it.
		assertTrue(Utils.b, Utils.b.contains("<respCode>0000</respCode>"));
	}
}
