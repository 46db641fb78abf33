/*
 * Seeds three payments for one consumer and checks that the history screen lists only those from
 * the last year with a non-zero amount. The default consumer, organisation and province are set in
 * the preferences before the screen starts.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Returns the date that many days before today in yyyyMMdd, the format of the seeded
	 * chargeDate values; daysAgo(0) is today.
	 */
	private static String daysAgo(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -days);
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}

	@Test
	public void listsThePaymentsOfTheLastYearWithoutZeroAmounts() throws Exception {
		BackendServer server = Backend.start();
		String row = "{chargeEmpName:'柜台',payMode:'现金',prepayAmt:'0',thisPenalty:'0',thisRcvedAmt:'0',typeCode:'01',";
		// Only the row from 3 days ago with 30.00 should show. The row from 2 days ago has amount
		// 0, and the row from 400 days ago is more than a year old, so both should be left out.
		Accounts.data(server).getJSONObject("payments").put("6101000002", new JSONArray("["
				+ row + "chargeDate:'" + daysAgo(3) + "',rcvAmt:'30.00'}," + row + "chargeDate:'" + daysAgo(2) + "',rcvAmt:'0'},"
				+ row + "chargeDate:'" + daysAgo(400) + "',rcvAmt:'20.00'}]"));
		Accounts.prefs().edit().putString("defconsno", "6101000002").putString("deforgno", "61401").putString("defprovinceno", "61101").commit();
		HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		final TextView result = (TextView) screen.findViewById(R.id.historyResultText);
		// Waits until the result line no longer reports zero payments.
		Accounts.until(() -> !result.getText().toString().contains("0条"));
		assertEquals("本次共查询到1条缴费信息", result.getText().toString());
		ListView list = screen.findViewById(R.id.historyListView);
		// The adapter count includes header views, so they are subtracted to count the payments.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// Position headerViewsCount is the first payment row.
		View item = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("30.00 元", ((TextView) item.findViewById(R.id.history_item_amount)).getText().toString());
		assertEquals("现金", ((TextView) item.findViewById(R.id.history_item_status)).getText().toString());
	}
}
