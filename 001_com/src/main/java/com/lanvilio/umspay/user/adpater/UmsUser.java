/*
 * User management screen. It sets up the shared title bar, shows the logged-in account and handles
 * six menu entries plus back. The bank list and the order list are fetched by background tasks
 * using the login number; the password, phone and more entries open their activities. Logout
 * clears the login flag and the cached cards and orders, then goes back to the user-mode screen.
 * The screen registers itself as AppContext's current activity and context in both onCreate and
 * onResume.
 */
package com.lanvilio.umspay.user.adpater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.ModifyPhone;
import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.more.adpater.UmsMore;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.BankListLoadTask;
import com.lanvilio.umspay.other.OrderListOpenTask;
import com.lanvilio.umspay.other.ResponseXmlHandler;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.util.Utils;

/**
 * 用户管理中心
 * 银行卡管理、交易查询、修改密码、修改手机号码、关于我们、退出登录
 */
public class UmsUser extends Activity implements View.OnClickListener {

	private Button backButton;
	private TextView titleText, accountText;
	private ImageView logoImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_user_manager"));
		AppContext.currentActivity = this;
		AppContext.appContext = this;

		// Back button, title and logo are looked up inside the re_main_log layout, with ids
		// resolved by name in the host package.
		RelativeLayout mainLayout = (RelativeLayout) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_main_log"));
		backButton = (Button) mainLayout.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "btn_back"));
		titleText = (TextView) mainLayout.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "top_title"));
		logoImage = (ImageView) mainLayout.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "ig_main_log1"));
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("管理中心");
		logoImage.setVisibility(View.GONE);

		accountText = (TextView) findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_user_account"));
		// Requires Session.loginData to be set. A phone-number account is masked to its first 3
		// and last 4 characters, e.g. 13800001234 becomes 138****1234.
		String account = Session.loginData.getLoginName();
		if (MainActivity.isPhoneNumber(account)) {
			account = account.substring(0, 3) + "****" + account.substring(account.length() - 4);
		}
		accountText.setText(account);
		// Makes this activity the click listener for all six menu rows, looked up by resource
		// name.
		for (String entry : new String[] { "user_banklist", "user_orders", "user_changeps", "user_modifyphone", "user_more", "user_logout" }) {
			findViewById(Utils.getConstantInt(Utils.rPackage, "id", entry)).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Ids are resolved at runtime by name, so they are not constants and must be compared in
		// an if-else chain instead of a switch.
		if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "user_banklist")) {
			new BankListLoadTask(Session.loginData.getLoginNum()).execute(new Integer[0]);
		} else if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "user_orders")) {
			// Resets paging to the first page before requesting page 1 of the orders.
			AppContext.pageNo = 1;
			new OrderListOpenTask(Session.loginData.getLoginNum(), "1").execute(new Integer[0]);
		} else if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "user_changeps")) {
			startActivity(new Intent(this, UmsChangePs.class));
		} else if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "user_modifyphone")) {
			startActivity(new Intent(this, ModifyPhone.class));
		} else if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "user_more")) {
			startActivity(new Intent(this, UmsMore.class));
		} else if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "user_logout")) {
			// Logout empties the card and order lists that ResponseXmlHandler keeps statically,
			// then finishes this screen after starting UmsUserMode.
			AppContext.loggedIn = false;
			ResponseXmlHandler.cardDetails.clear();
			ResponseXmlHandler.orderInfos.clear();
			startActivity(new Intent(this, UmsUserMode.class));
			finish();
		} else if (view.getId() == Utils.getConstantInt(Utils.rPackage, "id", "btn_back")) {
			// Calls the superclass back handling directly, which by default finishes this
			// activity.
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores this activity as AppContext's current activity and context whenever it comes
		// back to the foreground.
		AppContext.currentActivity = this;
		AppContext.appContext = this;
	}
}
