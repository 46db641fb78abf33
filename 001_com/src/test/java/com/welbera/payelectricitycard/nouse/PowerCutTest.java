/*
 * Checks the power cut list screen against the backend stub. Before each test, the first
 * organisation in the query screen's picker is chosen and queried, and setUp waits until the
 * list's count text is filled. Row counts include 1 for the header, and 1 more for the paging
 * footer while more rows may follow. The tests step the query date forward a day, page past the
 * last page, and step back before today.
 */
package com.welbera.payelectricitycard.nouse;

import static com.welbera.payelectricitycard.nouse.BranchSiteTest.next;
import static com.welbera.payelectricitycard.nouse.BranchSiteTest.pick;
import static com.welbera.payelectricitycard.nouse.BranchSiteTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.welbera.payelectricitycard.Accounts;
import com.welbera.payelectricitycard.Backend;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.entity.PowerCutInfo;
import com.welbera.payelectricitycard.util.CaleUtils;
import com.welbera.payelectricitycard.widget.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerCutTest {
	PowerCutInfoListActivity list;
	RefreshListView rows;

	/** The week's power cuts of the Xi'an company, from the query screen. */
	@Before
	public void xianWeek() throws Exception {
		Backend.start();
		PowerCutInfoActivity query = Robolectric.setupActivity(PowerCutInfoActivity.class);
		query.findViewById(R.id.orgName).performClick();
		pick(0);
		query.findViewById(R.id.queryButton).performClick();
		list = next(query, PowerCutInfoListActivity.class);
		rows = (RefreshListView) list.findViewById(R.id.listview);
		Accounts.untilAnswered(() -> text(list, R.id.queryresult).length() > 0);
	}

	@Test
	public void powerCutsOfTheWeekThenOfTomorrowThenOne() throws Exception {
		assertEquals("查询到6条停电记录", text(list, R.id.queryresult));
		// Header plus the 5 rows of the first page, although 6 records were found.
		assertEquals(1 + 5, rows.getCount());

		list.findViewById(R.id.weekafter).performClick();
		// The shown date moves at once to one day after today, while the query for it runs in the
		// background.
		assertEquals(CaleUtils.addOneDay(CaleUtils.getCurrentDate()), text(list, R.id.query_date));
		Accounts.untilAnswered(() -> text(list, R.id.queryresult).equals("查询到2条停电记录"));
		assertEquals(1 + 2, rows.getCount());

		// Position 2 is the second power cut of that day.
		rows.performItemClick(null, 2, 0);
		PowerCutInfoContentActivity detail = next(list, PowerCutInfoContentActivity.class);
		assertEquals("碑林区南门片区", text(detail, R.id.cut_area_view));
		assertEquals("停电时间 : " + text(list, R.id.query_date) + " 13:00:00", text(detail, R.id.stop_time_view));
		assertEquals("停电原因 : 线路改造", text(detail, R.id.cut_reason_view));
	}

	@Test
	public void pagingPastTheLastPageKeepsTheRows() throws Exception {
		BranchSiteTest.scrollToEnd(rows);
		// Header, all 6 rows, and the footer that is still showing after the second page.
		Accounts.untilAnswered(() -> rows.getCount() == 1 + 6 + 1);
		BranchSiteTest.scrollToEnd(rows);
		// The next page brings nothing, and the list removes its footer.
		Accounts.untilAnswered(() -> rows.getFooterViewsCount() == 0);
		assertEquals(1 + 6, rows.getCount());
		// Position 6 is the sixth and last row, so paging past the end kept the earlier rows.
		assertEquals("未央区凤城五路片区", ((PowerCutInfo) rows.getItemAtPosition(6)).getCutArea());
		assertEquals("查询到6条停电记录", text(list, R.id.queryresult));
	}

	@Test
	public void aDayBeforeTodayIsOutsideTheWeek() {
		list.findViewById(R.id.prevday).performClick();
		// Today is the first day of the week, so this result is shown at once without a query, and
		// the list is hidden.
		assertEquals("查询到0条停电记录", text(list, R.id.queryresult));
		assertEquals(View.INVISIBLE, rows.getVisibility());
	}
}
