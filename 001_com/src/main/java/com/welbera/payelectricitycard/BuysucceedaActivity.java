/*
 * Shows the buy_success_a layout and nothing more; it has no buttons or handlers of its own.
 */
package com.welbera.payelectricitycard;

import android.os.Bundle;

import com.welbera.payelectricitycard.base.BaseActivity;

public class BuysucceedaActivity extends BaseActivity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_success_a);
	}

}
