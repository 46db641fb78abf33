/*
 * Walks the branch search screens against the backend stub: choosing the city, searching by area,
 * keyword or location, paging the result lists, opening a branch and calling it. The static
 * helpers are shared with PowerCutTest. pick chooses a row of the open picker, next checks which
 * screen was started and builds it, text reads a TextView, and row waits for a list's reply.
 * Result lists are RefreshListView with a header at position 0, so data rows start at position 1.
 * scrollToEnd fakes the drag that makes a list ask for its next page.
 */
package com.welbera.payelectricitycard.nouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbera.payelectricitycard.Accounts;
import com.welbera.payelectricitycard.Backend;
import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.entity.BranchSiteInfo;
import com.welbera.payelectricitycard.widget.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BranchSiteTest {

	@Before
	public void server() throws Exception {
		// A backend is started before every test, so each search is answered by the stub.
		Backend.start();
	}

	/** Chooses the row of the open picker. */
	static void pick(int row) {
		ListView list = BranchMapTest.alertList();
		// The row is chosen by clicking that view inside a freshly built row view from the
		// adapter, not through the list's item click.
		list.getAdapter().getView(row, null, list).findViewById(R.id.muban_muban_relative).performClick();
	}

	static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup takes the screen through create, start and resume, so its first query is already
		// under way.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The list once its reply has come, and the row it shows at the position (the header is row 0). */
	static BranchSiteInfo row(RefreshListView list, int position) throws Exception {
		// Example: position 1 waits for a count of at least 2, the header plus one branch.
		Accounts.untilAnswered(() -> list.getAdapter().getCount() > position);
		return (BranchSiteInfo) list.getItemAtPosition(position);
	}

	/** The user drags the list up to its last row. */
	static void scrollToEnd(RefreshListView list) {
		// The scroll goes touch, then scroll, then idle. With a count of 6, the scroll shows
		// positions 4 and 5, so the last row is visible when the list goes idle.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, list.getCount() - 2, 2, list.getCount());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static BranchSiteInfoActivity searchXian() {
		BranchSiteInfoActivity search = Robolectric.setupActivity(BranchSiteInfoActivity.class);
		search.findViewById(R.id.branch_city_button).performClick();
		// The first row of the city picker is the city the tests search in.
		pick(0);
		return search;
	}

	static BranchSiteInfoListForKeywordActivity searchKeyword(String keyword) {
		BranchSiteInfoActivity search = searchXian();
		// The keyword tab is selected before typing and searching, so the search runs by keyword
		// rather than by area.
		search.findViewById(R.id.branch_keyword_tab).performClick();
		((EditText) search.findViewById(R.id.branch_keyword_input)).setText(keyword);
		search.findViewById(R.id.branch_search_button).performClick();
		return next(search, BranchSiteInfoListForKeywordActivity.class);
	}

	@Test
	public void branchesOfAnAreaPageByPageThenOneIsCalled() throws Exception {
		BranchSiteInfoActivity search = searchXian();
		search.findViewById(R.id.branch_search_button).performClick();
		BranchSiteInfoListForAreaActivity list = next(search, BranchSiteInfoListForAreaActivity.class);
		RefreshListView rows = (RefreshListView) list.findViewById(R.id.branch_listview);
		assertEquals("雁塔供电营业厅", row(rows, 1).getBranchName());
		// The count text reports the first page only.
		assertEquals("查询到5条网点记录", text(list, R.id.branch_count_text));

		// the next page is added below the first
		scrollToEnd(rows);
		// The count text only changes once the second page has been added.
		Accounts.untilAnswered(() -> text(list, R.id.branch_count_text).equals("查询到7条网点记录"));
		// The first page's rows stay in place after the next page is appended.
		assertEquals("雁塔供电营业厅", row(rows, 1).getBranchName());
		assertEquals("灞桥供电营业厅", row(rows, 6).getBranchName());
		// Position 6 is the sixth branch, the second one on the added page.
		rows.performItemClick(null, 6, 0);
		BranchSiteInfoContentActivity detail = next(list, BranchSiteInfoContentActivity.class);
		assertEquals("联系电话 : 029-85201106", text(detail, R.id.branch_tel_text));

		detail.findViewById(R.id.branch_call_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The call intent is started only after the posted work runs, so the looper is idled
		// first.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:029-85201106", call.getDataString());
	}

	@Test
	public void branchesHoldingAKeyword() throws Exception {
		BranchSiteInfoListForKeywordActivity list = searchKeyword("科技路");
		RefreshListView rows = (RefreshListView) list.findViewById(R.id.branch_listview);
		assertEquals("高新供电营业厅", row(rows, 1).getBranchName());
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void keywordResultsPastOnePageAreAddedBelowIt() throws Exception {
		BranchSiteInfoListForKeywordActivity list = searchKeyword("供电营业厅");
		RefreshListView rows = (RefreshListView) list.findViewById(R.id.branch_listview);
		assertEquals("雁塔供电营业厅", row(rows, 1).getBranchName());
		scrollToEnd(rows);
		// The keyword screen's count text has a space before the unit, which the area screen's
		// text lacks; the comparison is exact.
		Accounts.untilAnswered(() -> text(list, R.id.branch_count_text).equals("查询到7 条网点记录"));
		assertEquals("雁塔供电营业厅", row(rows, 1).getBranchName());
		// Position 7 is the seventh branch, the last one after paging.
		assertEquals("未央供电营业厅", row(rows, 7).getBranchName());
	}

	@Test
	public void branchesNearMyLocation() throws Exception {
		BranchSiteInfoActivity search = searchXian();
		search.findViewById(R.id.branch_locate_button).performClick();
		// The position arrives after the click, and only then is the list screen started.
		BranchMapTest.fix();
		BranchSiteInfoListForNearActivity list = next(search, BranchSiteInfoListForNearActivity.class);
		RefreshListView rows = (RefreshListView) list.findViewById(R.id.branch_listview);
		assertEquals("碑林供电营业厅", row(rows, 1).getBranchName());
		assertEquals("新城供电营业厅", row(rows, 3).getBranchName());
	}

	@Test
	public void noLocationFixFindsNoBranches() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With location disabled no position can arrive, so the search stops at a toast.
		shadowOf(manager).setLocationEnabled(false);
		BranchSiteInfoActivity search = searchXian();
		search.findViewById(R.id.branch_locate_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂时无法获取定位信息", ShadowToast.getTextOfLatestToast());
		// No list screen was started.
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
