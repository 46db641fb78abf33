/*
 * Shows a help menu whose two entries open the card and no-card help pages, plus a back button.
 */
package com.welbera.payelectricitycard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

@SuppressLint("HandlerLeak")
public class HelpActivity extends Activity implements View.OnClickListener
{
	// 逻辑控件
	private Button backButton;
	private LinearLayout cardHelpLayout, noCardHelpLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		this.cardHelpLayout = (LinearLayout) this.findViewById(R.id.helpCardLayout);
		this.cardHelpLayout.setOnClickListener(this);

		this.noCardHelpLayout = (LinearLayout) this.findViewById(R.id.helpNoCardLayout);
		this.noCardHelpLayout.setOnClickListener(this);

		this.backButton = (Button) this.findViewById(R.id.pageBackButton);
		this.backButton.setOnClickListener(this);
	}

	/**
	 * Matches the clicked view by identity against the three registered views; any other view does
	 * nothing.
	 */
	@Override
	public void onClick(View v)
	{
		if(this.noCardHelpLayout == v)	// 无卡缴费
		{
			Intent intent = new Intent(HelpActivity.this, HelpNoCardActivity.class);
			this.startActivity(intent);
		}
		else if(this.cardHelpLayout == v)	// 有卡缴费
		{
			Intent intent = new Intent(HelpActivity.this, HelpCardActivity.class);
			this.startActivity(intent);
		}
		else if(this.backButton == v)	// 返回
		{
			this.onBackPressed();
		}
	}
}
