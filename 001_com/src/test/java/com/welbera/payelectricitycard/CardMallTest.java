/*
 * Follows the card shop from the promotion list through the card detail and order screens to the
 * purchase result, then from that result through the purchase history; no backend is started here.
 * Each next screen is built by hand from the intent its predecessor started. Screens started for a
 * result have that result handed back with receiveResult, because separately built activities do
 * not deliver results to each other.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardMallTest {

	@Test
	public void aCardIsOrderedOnlyWithADeliveryAddress() {
		ElectricalActivity promos = Robolectric.setupActivity(ElectricalActivity.class);
		((ListView) promos.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		ElectitydetailActivity detail = Robolectric.buildActivity(ElectitydetailActivity.class, shadowOf(promos).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.detail_buy).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		Electitygoodsdetail goods = Robolectric.buildActivity(Electitygoodsdetail.class, order).setup().get();
		// The order total must show the same text as the price on the detail page.
		assertEquals(((TextView) detail.findViewById(R.id.detail_price)).getText().toString(),
				((TextView) goods.findViewById(R.id.totaldiankexiadan)).getText().toString());
		goods.findViewById(R.id.bot_bayButton).performClick();
		// Without a delivery address, pressing buy only shows this toast.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		goods.findViewById(R.id.addrss).performClick();
		AddrActivity addr = Robolectric.buildActivity(AddrActivity.class, shadowOf(goods).getNextStartedActivity()).setup().get();
		((EditText) addr.findViewById(R.id.edt_name)).setText("张三");
		((EditText) addr.findViewById(R.id.edt_mobile_phone)).setText("13800138000");
		((EditText) addr.findViewById(R.id.edt_area)).setText("西安市雁塔区");
		((EditText) addr.findViewById(R.id.edt_address)).setText("科技路1号");
		addr.findViewById(R.id.btn_confirm).performClick();
		// Hands the address screen's result code and intent back to the order screen as the answer
		// to its request.
		shadowOf(goods).receiveResult(shadowOf(goods).getNextStartedActivityForResult().intent,
				shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
		goods.findViewById(R.id.bot_bayButton).performClick();
		// With an address set, pressing buy moves on to the success screen.
		assertEquals(BuysucceedbActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmingAPurchaseDetailClosesTheHistory() {
		BuysucceedbActivity done = Robolectric.setupActivity(BuysucceedbActivity.class);
		done.findViewById(R.id.buy_success_b_history).performClick();
		BuyhistoryActivity history = Robolectric.buildActivity(BuyhistoryActivity.class, shadowOf(done).getNextStartedActivity()).setup().get();
		((ListView) history.findViewById(R.id.buyhistory_list)).performItemClick(null, 0, 0);
		BuyhistorydetailActivity detail = Robolectric.buildActivity(BuyhistorydetailActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.buyhistorydetail_confirm).performClick();
		// Returns the detail screen's confirmation to the history screen, which then finishes.
		shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivityForResult().intent,
				shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(true, history.isFinishing());
	}
}
