/*
 * Shows the payment outcome with merchant and order details read from Session, and records the
 * result text and code in AppContext. Code "0000" means success; any other code shows the failure
 * icon with the code and message. It has a single close button, and both that button and Back call
 * closeAllActivities, which builds the pay result XML and then finishes each screen in
 * AppContext.activityStack and this one.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.util.Utils;

/**
 * 支付结果页面
 */

public class UmsPayResultYouActivity extends Activity implements
		OnClickListener {

	// 原因详情
	private TextView reasonDetailText;
	// 交易商户
	private TextView merchantText;

	private TextView amountText;
	// 订单号
	private TextView orderIdText;
	// 交易时间
	private TextView orderTimeText;
	// 订单信息
	private TextView orderInfoText;
	private Button closeButton;
	private ImageView resultIcon;
	// 付款结果
	private TextView resultText;
	private TextView reasonText;

	/**
	 * 关闭已打开的activity页面方法
	 */
	public void closeAllActivities() {

		Utils.buildPayResultXml();

		// 关闭已打开的activity页面
		for (int i = 0; i < AppContext.activityStack.size(); i++) {
			Activity act = (Activity) AppContext.activityStack.get(i);
			// Skips screens that are already finishing, so finish is not called on them a second
			// time.
			if (!act.isFinishing()) {
				act.finish();
			}
		}
		// Clears the stack after the loop so it holds no finished screens, then finishes this
		// activity last.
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
		// Only the close button is handled; clicks from any other view do nothing.
		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id",
				"ig_btn_icon13")) {
			closeAllActivities();
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getConstantInt(Utils.rPackage, "layout",
				"umspay_pay_resultyou"));
		// Points the shared context at this screen so code using AppContext.currentActivity or
		// appContext acts on it.
		AppContext.currentActivity = this;
		AppContext.appContext = this;
		closeButton = (Button) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "ig_btn_icon13"));
		closeButton.setOnClickListener(this);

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

		closeButton = (Button) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "ig_btn_icon13"));
		closeButton.setOnClickListener(this);

		resultIcon = ((ImageView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "imagexk")));
		resultText = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_jieguo")));
		reasonText = ((TextView) findViewById(Utils.getConstantInt(
				Utils.rPackage, "id", "tv_yuanyin")));

		// The AppContext result fields are set here during creation, so they are in place before
		// Back or the close button calls closeAllActivities.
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
			// The failure text joins the code and message with one space, so code X and message Y
			// give "X Y".
			reasonText.setText(Session.responseData
					.getCode()
					+ " "
					+ Session.responseData.getMessage());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restores the shared context to this screen each time it returns to the front.
		AppContext.currentActivity = this;
		AppContext.appContext = this;
	}

}
