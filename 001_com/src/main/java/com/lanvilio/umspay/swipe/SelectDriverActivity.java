/*
 * Lets the user choose between two card-reader driver types and then hands off to
 * SwipeCardActivity. A tap on either radio button sets the shared AppContext.driverType to 1 or 2.
 * It saves that value as a string in a preferences file that SwipeCardActivity.onCreate reads
 * back, then starts the swipe screen and finishes. Creation and resume point AppContext's
 * current-activity and context fields at this screen. Creation also pushes it onto the shared
 * activity stack, which a back press empties.
 */
package com.lanvilio.umspay.swipe;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.util.Utils;

/**
 *@类说明：选择刷卡器
 */
public class SelectDriverActivity extends Activity implements OnClickListener {
	
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back closes every activity registered on the shared stack, not only this one, then
		// clears the list so no finished activity stays referenced.
		for (int i = 0; i < AppContext.activityStack.size(); i++) {
			Activity activity = (Activity) AppContext.activityStack.get(i);
			activity.finish();
		}
		AppContext.activityStack.clear();
	}
	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == Utils.getConstantInt(Utils.rPackage, "id", "radioButton3")) {
			AppContext.driverType = 1;
		} else if (arg0.getId() == Utils.getConstantInt(Utils.rPackage, "id", "radioButton4")) {
			AppContext.driverType = 2;
		}
		// 记住刷卡器选项
		SharedPreferences settings = AppContext.appContext.getSharedPreferences("vpay_pluginSerialNo_info", 0);
		Editor editor = settings.edit();
		// commit writes synchronously and stores "1" or "2"; if the clicked view is neither
		// button, the previous driver type is saved unchanged.
		editor.putString("vpay_pluginSerialNo", String.valueOf(AppContext.driverType)).commit();
		
		Intent intent = new Intent(SelectDriverActivity.this, SwipeCardActivity.class);
		startActivity(intent);
		// 关闭Activity
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_selectdriver"));
		radioButton3 = (RadioButton) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "radioButton3"));
		radioButton4 = (RadioButton) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "radioButton4"));
		radioButton3.setOnClickListener(this);
		radioButton4.setOnClickListener(this);
		
		AppContext.currentActivity = SelectDriverActivity.this;
		AppContext.appContext = SelectDriverActivity.this;
		AppContext.activityStack.add(AppContext.currentActivity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppContext.currentActivity = SelectDriverActivity.this;
		AppContext.appContext = SelectDriverActivity.this;
	}
}
