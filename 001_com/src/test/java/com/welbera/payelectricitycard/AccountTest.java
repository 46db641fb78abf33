/*
 * Checks the account screen's two states, driven by the saved preferences. With a default consumer
 * number, the card area shows and the balance tab loads that consumer's arrears from the stub back
 * end. With none, a bind prompt shows until a CHANGE_BINDCONS_DEFU broadcast announces a newly
 * saved default.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void theBalanceTabShowsTheArrearsOfTheDefaultConsumer() throws Exception {
		// Only this test starts the stub back end and points the app at it, because the balance
		// tab fetches data.
		Backend.start();
		Accounts.prefs().edit().putString("phonenum", "13800138000").putString("defconsno", "6101000001")
				.putString("defareacode", "610100").putString("consType", "2").putString("defconsname", "").commit();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals(View.VISIBLE, account.findViewById(R.id.card_display).getVisibility());
		// Robolectric's TabHost starts no tab content: the balance tab is started here with the tab's intent, under its host
		Intent tab = shadowOf(shadowOf(account.getTabHost()).getSpecByTag(AccountActivity.tabLeftTag)).getContentAsIntent();
		ActivityController<BalanceActivity> controller = Robolectric.buildActivity(BalanceActivity.class, tab);
		// The tab activity gets the account screen as its parent before setup, as the TabHost
		// would give it.
		shadowOf(controller.get()).setParent(account);
		final Activity balance = controller.setup().get();
		// The balance request runs on a background thread, and the layout turns visible once its
		// reply is shown.
		Accounts.until(() -> balance.findViewById(R.id.balance_layout).getVisibility() == View.VISIBLE);
		assertEquals("张三", ((TextView) balance.findViewById(R.id.balance_name_text)).getText().toString());
		// The bill month is the current year and month, so the expected text is computed when the
		// test runs.
		assertEquals(new SimpleDateFormat("yyyyMM").format(new Date()), ((TextView) balance.findViewById(R.id.balance_bill_month_text)).getText().toString());
		assertEquals("￥151.00", ((TextView) balance.findViewById(R.id.balance_recharge_money_text)).getText().toString());
		assertEquals("￥12.50", ((TextView) balance.findViewById(R.id.balance_amount_due_text)).getText().toString());
		// Runs the tab activity through the rest of its lifecycle before the test ends.
		controller.pause().stop().destroy();
	}

	@Test
	public void theBindPromptShowsUntilADefaultConsumerIsAnnounced() {
		Accounts.prefs().edit().putString("phonenum", "13800138000").putString("defconsno", "").commit();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals(View.VISIBLE, account.findViewById(R.id.unbind_prompt).getVisibility());
		// The new default is saved before the broadcast, because the screen reads it from the
		// preferences when the broadcast arrives.
		Accounts.prefs().edit().putString("defconsno", "6101000001").commit();
		account.sendBroadcast(new Intent("CHANGE_BINDCONS_DEFU"));
		// The receiver runs on the main looper, so the looper is idled before the prompt is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, account.findViewById(R.id.unbind_prompt).getVisibility());
		assertEquals(View.VISIBLE, account.findViewById(R.id.card_display).getVisibility());
	}
}
