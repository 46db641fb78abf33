/*
 * Shows the static activity_index layout and has no behaviour of its own.
 */
package com.welbera.payelectricitycard;

import android.app.Activity;
import android.os.Bundle;

/**
 * 首页标签页的内容
 */
public class IndexActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
	}
}
