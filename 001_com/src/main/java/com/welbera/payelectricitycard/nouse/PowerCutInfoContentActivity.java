/*
 * Shows one power-cut record, passed in the Intent as a Serializable PowerCutInfo under
 * "powerCutInfo". onCreate writes its fields into labelled TextViews, each a fixed prefix followed
 * by the value. The back button closes the screen.
 */
package com.welbera.payelectricitycard.nouse;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.base.BaseActivity;
import com.welbera.payelectricitycard.entity.PowerCutInfo;

/**
 * 停电信息详情
 */
public class PowerCutInfoContentActivity extends BaseActivity implements View.OnClickListener{

	private Button backButton; // 返回按钮
	private PowerCutInfo powerCutInfo;

	private TextView titleView;
	private TextView stopTimeView;
	private TextView restoreTimeView;
	private TextView rangeView;
	private TextView reasonView;

	public void onClick(View view) {
		// back button
		if (backButton == view) {
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_detail_cut_info);

		// back event initial
		backButton = (Button) findViewById(R.id.nav_back_button);
		backButton.setOnClickListener(this);

		// get Intent info
		Bundle bundle = this.getIntent().getExtras();
		// A missing extras Bundle or key leaves null here, and the first getter below then throws
		// a NullPointerException.
		powerCutInfo = (PowerCutInfo) bundle.getSerializable("powerCutInfo");

		titleView = (TextView) findViewById(R.id.cut_area_view);
		// The title shows the cut area with no label prefix, unlike the fields below.
		titleView.setText(powerCutInfo.getCutArea());

		stopTimeView = (TextView) findViewById(R.id.stop_time_view);
		stopTimeView.setText("停电时间 : " + powerCutInfo.getStartTime());

		restoreTimeView = (TextView) findViewById(R.id.restore_time_view);
		restoreTimeView.setText("恢复时间 : " + powerCutInfo.getEndTime());

		rangeView = (TextView) findViewById(R.id.cut_range_view);
		rangeView.setText("停电范围 : " + powerCutInfo.getReason());

		reasonView = (TextView) findViewById(R.id.cut_reason_view);
		reasonView.setText("停电原因 : " + powerCutInfo.getRemark());
	}
}
