/*
 * Tab-host screens get a titleless window, the application reference and a progress dialog for
 * subclasses to show; OnResultStr and OnResultErr are empty hooks, and no request code here calls
 * them.
 */
package com.welbera.payelectricitycard.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TabActivity;
import android.os.Bundle;

import com.welbera.payelectricitycard.R;

/**
 *
 *
 *tab页面
 */
@SuppressLint("HandlerLeak")
public class BaseTabActivity extends TabActivity {
	public BaseApplication app;
	public Dialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		app = (BaseApplication) getApplication();
		progressDialog = new Dialog(this, R.style.Theme_dialog);
		progressDialog.setContentView(R.layout.myprogressdialog);
	}

	public void OnResultStr(String result, int type) {

	}

	public void OnResultErr(int type) {

	}


}
