/*
 * Lists purchase history through BuyhistoryListadapter. Tapping any row opens
 * BuyhistorydetailActivity with request code 0, and when that screen returns result 1 from its
 * confirm button, this screen closes as well.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.welbera.payelectricitycard.adapter.BuyhistoryListadapter;
import com.welbera.payelectricitycard.base.BaseActivity;

public class BuyhistoryActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener {
	private Button backButton;
	private ListView historyList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buy_history);
		this.backButton = (Button) findViewById(R.id.buyhistory_back);
		this.historyList = (ListView) findViewById(R.id.buyhistory_list);
		this.backButton.setOnClickListener(this);
		this.historyList.setAdapter(new BuyhistoryListadapter(this));
		this.historyList.setOnItemClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 with result 1 closes this screen; backing out of the detail leaves the
		// list open.
		if(requestCode==0&&resultCode==1)
		this.finish();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.buyhistory_back){
			this.onBackPressed();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position and id are unused, so every row opens the same detail screen.
		this.startActivityForResult(new Intent(this,BuyhistorydetailActivity.class), 0);
	}

}
