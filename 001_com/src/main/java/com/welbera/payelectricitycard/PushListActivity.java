/*
 * Fetches the user's push messages each time the screen resumes and lists each one with its title,
 * time and a read label. Tapping a row opens MsgInfoActivity with that message's fields. onResume
 * posts the request as type 0, and the base class delivers the reply to OnResultStr on the main
 * thread. OnResultStr rebuilds pushList and a new adapter over it. onItemClick reads pushList by
 * the tapped position, which matches the rows because the adapter is built on that same list.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welbera.payelectricitycard.base.BaseCardActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息列表：AccountActivity 的右侧标签页，点击一条消息打开 MsgInfoActivity
 */
public class PushListActivity extends BaseCardActivity implements AdapterView.OnItemClickListener {
	private ListView pushListView;
	private TextView emptyText;
	/**
	 * Rows for the list: each map holds the message fields plus the derived readText, and the same
	 * keys name the SimpleAdapter columns.
	 */
	private ArrayList<HashMap<String, Object>> pushList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushlist);
		pushListView = (ListView) findViewById(R.id.push_list);
		emptyText = (TextView) findViewById(R.id.push_empty);
		pushListView.setOnItemClickListener(this);
	}

	// 每次回到本页都重新加载，详情页标记的已读状态随之更新
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", MODE_PRIVATE);
		// The phone number saved under "phonenum" is sent as the login name, or an empty string
		// when none is stored.
		LinkedHashMap params = new LinkedHashMap();
		params.put("loginName", prefs.getString("phonenum", ""));
		requestPost(app.umsPayWebservicesUrl + "getPushMessage.do", params, 0);
	}

	@Override
	public void OnResultStr(String result, int type) {
		super.OnResultStr(result, type);
		// Only the reply tagged 0 by onResume is handled.
		if (type != 0) {
			return;
		}
		// Cleared before parsing, so a non-"0000" code or unparseable text leaves the list empty
		// rather than stale. A JSONException part way through keeps the rows parsed so far.
		pushList.clear();
		try {
			JSONObject obj = new JSONObject(result);
			if (!"0000".equals(obj.getString("code"))) {
				return;
			}
			JSONArray data = obj.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject msg = data.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", msg.getString("id"));
				map.put("title", msg.getString("title"));
				map.put("content", msg.getString("content"));
				map.put("update_time", msg.getString("update_time"));
				map.put("notificationActionType", msg.getInt("notificationActionType"));
				map.put("activity", msg.getString("activity"));
				map.put("isread", msg.getString("isread"));
				// Example: isread "0" gives 未读, while "1" or any other value gives 已读.
				map.put("readText", "0".equals(msg.getString("isread")) ? "未读" : "已读");
				pushList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs even after the early return on a bad code, so the empty text and the adapter
			// always match pushList.
			emptyText.setVisibility(pushList.size() == 0 ? View.VISIBLE : View.GONE);
			pushListView.setAdapter(new SimpleAdapter(this, pushList, R.layout.item_push,
					new String[] {"title", "update_time", "readText"},
					new int[] {R.id.push_title, R.id.push_time, R.id.push_read}));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> msg = pushList.get(position);
		Intent intent = new Intent(this, MsgInfoActivity.class);
		intent.putExtra("id", (String) msg.get("id"));
		intent.putExtra("title", (String) msg.get("title"));
		intent.putExtra("content", (String) msg.get("content"));
		intent.putExtra("update_time", (String) msg.get("update_time"));
		intent.putExtra("notificationActionType", (Integer) msg.get("notificationActionType"));
		intent.putExtra("activity", (String) msg.get("activity"));
		intent.putExtra("isread", (String) msg.get("isread"));
		startActivity(intent);
	}
}
