/*
 * Shows a push message passed in the launching intent's extras. When its isread extra is "0", it
 * posts a request to setread.do to mark the message read. Replies return through OnResultStr and
 * OnResultErr under id 1, and a failed request is retried once. onResume and onPause report the
 * screen's visibility to XGPushManager.
 */
package com.welbera.payelectricitycard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.base.BaseCardActivity;
import com.tencent.android.tpush.XGPushManager;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 * 
 */
public class MsgInfoActivity extends BaseCardActivity {
    String messageId = "";
    /**
     * Counts retries of the mark-read request; OnResultErr retries only while it is below 1.
     */
    private int retryCount = 0;


    /**
     * Every call uses request id 1, so both the first attempt and the retry reach the same
     * handlers.
     */
    private void markRead(String id, String isread) {
        LinkedHashMap params = RegexUtil.mapOf("id", id, "isread", isread);
        String url = RegexUtil.concatText(new StringBuilder(), app.umsPayWebservicesUrl, "setread.do");

        requestPost(url, params, 1);
    }

	@Override
    public void OnResultErr(int id) {
        // For example, a first failure with retryCount 0 resends and sets it to 1, and a second
        // failure is ignored. An empty messageId skips the retry.
        if (id == 1 && retryCount < 1 && !messageId.equals("")) {
            markRead(messageId, "1");
            retryCount++;
        }
    }
    
	@Override
    public void OnResultStr(String result, int id) {
		super.OnResultStr(result, id);
		 if (id == 1) {
			try {
				new JSONObject(result).getString("code").equals("0000");
			} catch (JSONException e) {
			    e.printStackTrace();
			}
	            
	        }
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_info);

        // The extras must be present, since title, content, update_time, activity, id and isread
        // are all read from them.
        Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.msg_title)).setText(bundle.getString("title"));
        ((TextView) findViewById(R.id.msg_content)).setText(bundle.getString("content"));
        ((TextView) findViewById(R.id.pushTime)).setText(RegexUtil.builderOf("到达时间：").append(bundle
            .getString("update_time")).toString());
        TextView tv_msg_type = (TextView) findViewById(R.id.tv_msg_type);
        TextView msg_type = (TextView) findViewById(R.id.msg_type);

        // Action types 1, 2 and 3 set the label; any other value, including a missing key read as
        // 0, leaves the label as laid out.
        if (bundle.getInt("notificationActionType", 0) == 1) {
            tv_msg_type.setText("特定页面：");
        } else if (bundle.getInt("notificationActionType", 0) == 2) {
            tv_msg_type.setText(" URL：");
        } else if (bundle.getInt("notificationActionType", 0) == 3) {
            tv_msg_type.setText("Intent:");
        }
        msg_type.setText(bundle.getString("activity"));

        findViewById(R.id.myback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Saved so OnResultErr can resend the mark-read request for the same message.
        messageId = bundle.getString("id");
        if (bundle.getString("isread").equals("0")) {
            markRead(messageId, "1");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在此activity的onResume中调用
        XGPushManager.onActivityStarted(this);
    }
}
