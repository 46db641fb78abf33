/*
 * TimerTask that hides the order detail area and shows its toggle icon again. The timer thread
 * must not touch views, so the change is posted to the UI thread with runOnUiThread.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

import java.util.TimerTask;

/**
 * 订单详情显示3秒后隐藏
 */
public class HideInfoTask extends TimerTask {
	final MainActivity activity;

	public HideInfoTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.getHideInfoLayout(activity).setVisibility(View.GONE);
				MainActivity.getShowHideInfoIcon(activity).setVisibility(View.VISIBLE);
			}
		});
	}
}
