/*
 * Shows an about screen with a back button and a contact button that places a phone call. Like the
 * bank list screen, it stores itself in AppContext.currentActivity and AppContext.appContext on
 * create and on resume.
 */
package com.lanvilio.umspay.more.adpater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.util.Utils;

/**
 * 关于页
 * 进入页面后显示关于信息
 */
public class UmsMore extends Activity implements View.OnClickListener {

	private Button backButton, contactButton;
	private TextView titleText;
	private ImageView logoImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getConstantInt(Utils.rPackage,
				"layout", "umspay_guanyu"));

		// 把当前activity实例置为当前页
		AppContext.currentActivity = this;
        // Sets the shared reference that onClick later uses to start the call intent.
        AppContext.appContext=this;

		RelativeLayout mainLayout = (RelativeLayout) findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "re_main_log"));
		backButton = (Button) mainLayout.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "btn_back"));
		titleText = (TextView) mainLayout.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "top_title"));
		logoImage = (ImageView) mainLayout.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "ig_main_log1"));
		backButton.setOnClickListener(this);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("关于我们");
		logoImage.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);

		// The contact button is looked up in the whole layout, not inside the title bar layout
		// used for the other views.
		contactButton = (Button) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "cr_bt_lianxi"));
		contactButton.setOnClickListener(this);
	}

	public void onClick(View view) {
		if (view.getId() == Utils.getConstantInt(Utils.rPackage,
				"id", "cr_bt_lianxi")) {
			Intent intent = new Intent();
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// needs the CALL_PHONE permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:5550100"));
			// Launched from the shared AppContext.currentActivity, which onCreate and onResume set
			// to this screen.
			AppContext.currentActivity.startActivity(intent);
		} else if (view.getId() == Utils.getConstantInt(
				Utils.rPackage, "id", "btn_back")) {

			// Uses the default back handling, which finishes this screen.
			super.onBackPressed();
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Reset on resume so the call intent in onClick is started from this screen after another
        // activity has been shown.
        AppContext.currentActivity = this;
        AppContext.appContext=this;
	}

}
