/*
 * Shows a purchase detail with two exits: back leaves without a result, while confirm sets result
 * 1 and finishes, which BuyhistoryActivity treats as a signal to close too.
 */
package com.welbera.payelectricitycard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welbera.payelectricitycard.base.BaseActivity;

public class BuyhistorydetailActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private Button confirmButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_history_detail);
		this.backButton = (Button) findViewById(R.id.buyhistorydetail_back);
		this.confirmButton  = (Button) findViewById(R.id.buyhistorydetail_confirm);
		this.backButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buyhistorydetail_back:
			this.onBackPressed();
			break;
		case R.id.buyhistorydetail_confirm:
			// Result 1 is the value BuyhistoryActivity checks for request code 0.
			this.setResult(1);
			this.finish();
			break;

		default:
			break;
		}
	}

}
