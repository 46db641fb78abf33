/*
 * Puts one unread message for a user into the server's data, opens the account screen's right tab
 * as PushListActivity, and checks that the list shows it as unread. Tapping the row opens
 * MsgInfoActivity with its title, and the test then waits until the message object it put in reads
 * isread "1".
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void anUnreadMessageOpensWithItsDetailAndIsMarkedRead() throws Exception {
		BackendServer server = Backend.start();
		// Action type 2 with a URL in activity is the case whose detail screen shows the URL label
		// checked below.
		final JSONObject message = new JSONObject("{id:'2001',loginName:'13900000011',title:'停电通知',content:'明日检修',"
				+ "update_time:'2026-12-01 08:00:00',notificationActionType:2,activity:'http://127.0.0.1/notice',isread:'0'}");
		// The test keeps this object and later watches its isread field, so the read mark must
		// land on this same instance.
		Accounts.data(server).getJSONArray("messages").put(message);
		// The logged-in number equals the message's loginName.
		Accounts.prefs().edit().putString("phonenum", "13900000011").commit();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		Intent tab = shadowOf(shadowOf(account.getTabHost()).getSpecByTag(AccountActivity.tabRightTag)).getContentAsIntent();
		PushListActivity list = Robolectric.buildActivity(PushListActivity.class, tab).setup().get();
		final ListView view = (ListView) list.findViewById(R.id.push_list);
		// The adapter is set only once the list has loaded, so the count is read after waiting.
		Accounts.until(() -> view.getAdapter() != null);
		assertEquals(1, view.getAdapter().getCount());
		assertEquals("未读", ((TextView) view.getAdapter().getView(0, null, view).findViewById(R.id.push_read)).getText().toString());

		// Position 0 is the only row.
		view.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		MsgInfoActivity info = Robolectric.buildActivity(MsgInfoActivity.class, open).setup().get();
		assertEquals("停电通知", ((TextView) info.findViewById(R.id.msg_title)).getText().toString());
		assertEquals(" URL：", ((TextView) info.findViewById(R.id.tv_msg_type)).getText().toString());
		Accounts.until(() -> "1".equals(message.optString("isread")));
		assertEquals("1", message.getString("isread"));
	}
}
