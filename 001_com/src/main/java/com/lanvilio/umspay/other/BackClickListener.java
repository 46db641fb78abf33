/*
 * Click handler that finishes the given activity, closing its screen.
 */
package com.lanvilio.umspay.other;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏返回按钮：关闭页面
 */
public class BackClickListener implements View.OnClickListener {
	final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
