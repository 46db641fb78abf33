/*
 * Shows the outcome of a payment using the shared Session data and records it in AppContext for
 * later use. onCreate fills in the merchant, amount, order id, time and description, then picks
 * the icon and text from the response code, where only "0000" counts as success. After a
 * successful payment by a user who is not logged in, it shows a register panel with an inline
 * logo; in every other case it shows the return-to-merchant row. Back and the return and close
 * buttons all go through closeAllActivities, which builds the pay result XML and then finishes
 * every screen in AppContext.activityStack and this one.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.util.Utils;

/**
 * 支付结果页面—无子卡页面
 */

public class UmsPayResultWuActivity extends Activity implements
		OnClickListener {

	/**
	 * Built in onCreate from text, with an image span in place of part of the sentence.
	 */
	private SpannableString msp = null;
	private String text = "成为示例支付的AAA用户可享受刷卡支付及多商户订单查询等功能。";

	// 详情
	private TextView detail1Text;
	private RelativeLayout returnMerchantLayout;
	private RelativeLayout dialogLayout;
	// 交易商户
	private TextView merchantText;
	// 付款金额
	private TextView amountText;
	// 订单号
	private TextView orderIdText;
	// 交易时间
	private TextView orderTimeText;
	// 订单信息
	private TextView orderInfoText;
	private Button openRegisterButton;
	private Button returnButton;
	private Button closeButton;
	// 原因详情
	private TextView reasonDetailText;
	private ImageView resultIcon;
	// 付款结果
	private TextView resultText;
	private TextView reasonText;

	/**
	 * 关闭已打开的activity页面方法
	 */
	public void closeAllActivities() {

		// Runs before any screen closes, once onCreate has already stored payResultCode and
		// payResultText in AppContext.
		Utils.buildPayResultXml();

		// 关闭已打开的activity页面
		for (int i = 0; i < AppContext.activityStack.size(); i++) {
			Activity act = (Activity) AppContext.activityStack.get(i);
			act.finish();
		}
		// Clearing after the loop drops the references to the finished screens, and this activity
		// finishes last.
		AppContext.activityStack.clear();
		finish();

	}

	@Override
	public void onBackPressed() {

		// 关闭已打开的activity页面
		closeAllActivities();

	}

	@Override
	public void onClick(View v) {

		// Stays null unless a branch needs to open a screen; an unmatched id returns early, so
		// startActivity is only reached with an intent set.
		Intent intent = null;

		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id",
				"ig_btn_icon12")) {
			// The register button opens UmsRegActivity on top of this screen.
			intent = new Intent(this, UmsRegActivity.class);
		} else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id",
				"ig_btn_icon13")
				|| v.getId() == Utils.getConstantInt(Utils.rPackage, "id",
						"ig_btn_icon14")) {
			closeAllActivities();
			return;
		} else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id",
				"ib_dianhua")) {
			intent = new Intent();

			// ACTION_CALL dials straight away instead of opening the dialer, and on Android it
			// needs the CALL_PHONE permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:0000000"));

		} else {
			return;
		}

		startActivity(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getConstantInt(Utils.rPackage, "layout",
				"umspay_pay_result"));
		AppContext.currentActivity = this;
		AppContext.appContext = this;
		detail1Text = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_tuwen")));
		dialogLayout = ((RelativeLayout) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "re_dialog")));
		openRegisterButton = ((Button) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "ig_btn_icon12")));
		openRegisterButton.setOnClickListener(this);

		returnMerchantLayout = ((RelativeLayout) findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "re_reture_merchant")));
		reasonDetailText = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_yuanyintwo")));

		merchantText = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_merchant")));
		amountText = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_money")));
		orderIdText = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_orderId")));
		orderTimeText = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_ordertime")));
		orderInfoText = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_orderinfo")));

		merchantText.setText(Session.payResultInfo.getMerchantName());
		amountText.setText(AppState.formatAmount(Session.payResultInfo.getMerchantOrderAmt()));
		orderIdText.setText(Session.payResultInfo.getMerchantOrderId());
		orderTimeText.setText(Utils
				.formatDateTime(Session.payResultInfo.getMerchantOrderTime()));
		orderInfoText.setText(Session.payResultInfo.getMerchantOrderDesc());

		resultIcon = ((ImageView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "imagexk")));
		resultText = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_jieguo")));
		reasonText = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_yuanyin")));

		// Only code "0000" is success; any other code is stored in AppContext.payResultCode and
		// shown with the message, so code X and message Y appear as "X Y".
		if (Session.responseData.getCode().equals("0000")) {
			resultIcon
					.setBackgroundResource(Utils.getConstantInt(
							Utils.rPackage, "drawable",
							"umspay_icon_paysuccessful"));
			AppContext.payResultText = "支付成功";
			AppContext.payResultCode = "0000";
			resultText.setText("支付成功");
			reasonDetailText.setVisibility(View.GONE);
		} else {
			resultIcon.setBackgroundResource(Utils.getConstantInt(
					Utils.rPackage, "drawable", "umspay_icon_payfail"));
			AppContext.payResultText = "支付超时";
			AppContext.payResultCode = Session.responseData.getCode();
			resultText.setText("支付超时");
			reasonText.setText (Session.responseData
					.getCode()
					+ " "
					+ Session.responseData.getMessage());
			reasonDetailText.setVisibility(View.VISIBLE);
		}

		returnButton = (Button) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "ig_btn_icon13"));
		returnButton.setOnClickListener(this);

		closeButton = (Button) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "ig_btn_icon14"));
		closeButton.setOnClickListener(this);

		msp = new SpannableString(text);

		Drawable drawable = getResources().getDrawable(
				Utils.getConstantInt(Utils.rPackage, "drawable",
						"umspay_icon_logo2"));
		// The bounds must be set before the drawable is used in an ImageSpan, because the span
		// draws it at this size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable,
				ImageSpan.ALIGN_BASELINE);
		// Indexes 6 to 10 with an exclusive end, so the four characters at indexes 6 through 9 of
		// text are drawn as the logo, aligned to the text baseline.
		msp.setSpan(span, 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		detail1Text.setText(msp);
		// The register panel appears only after a successful payment by a user who is not logged
		// in; a logged-in user or a failed payment gets the return-to-merchant row.
		if (AppContext.loggedIn || !Session.responseData.getCode().equals("0000")) {
			returnMerchantLayout.setVisibility(View.VISIBLE);
			dialogLayout.setVisibility(View.GONE);
		} else {
			returnMerchantLayout.setVisibility(View.GONE);
			dialogLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Keeps the shared context pointing at this screen when it comes back to the front.
		AppContext.currentActivity = this;
		AppContext.appContext = this;

	}

}
