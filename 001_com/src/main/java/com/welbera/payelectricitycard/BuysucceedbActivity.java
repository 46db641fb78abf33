/*
 * Purchase success screen with two buttons: one opens the purchase history and closes this screen,
 * and the other finishes it, as the system back key also does through the overridden
 * onBackPressed.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welbera.payelectricitycard.base.BaseActivity;

public class BuysucceedbActivity extends BaseActivity implements View.OnClickListener {
	private Button goHistoryButton;
	private Button backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_success_b);
		this.goHistoryButton = (Button) findViewById(R.id.buy_success_b_history);
		this.backButton = (Button) findViewById(R.id.buy_success_b_back);
		this.goHistoryButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {
		this.finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_success_b_history:
			Intent intent = new Intent();
			intent.setClass(this, BuyhistoryActivity.class);
			this.startActivity(intent);
			// Finishing after the start means back from the history list does not return to this
			// screen.
			this.finish();
			break;
		case R.id.buy_success_b_back:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}
}
