/*
 * Shows a one- or two-button message dialog whose buttons act according to an action string given
 * at construction. onCreate fills the message and shows either the single-button or the two-button
 * container. onClick matches the clicked view's id and the action to decide what happens: start a
 * card request, delete a local card, report a payment result and close all activities, or just
 * dismiss. Several branches read static state set elsewhere, such as the AppConfig card fields,
 * Session.responseData and MainActivity's card lists.
 */
package com.lanvilio.umspay.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.util.Utils;

/**
 * 警告窗口类
 * 处理弹出提示窗口
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
	
	/** 当前上下文环境 */
	Context context;

	/** 弹出窗口布局文件ID */
	int layoutId;
	
	/** 提示信息文本 */
	TextView tipText;
	
	/** 信息说明 */
	private String message = "";
	
	/** 确定按钮和取消按钮 */
	private Button confirmButton, cancelButton1, cancelButton2;
	
	/** 是否使用双按钮布局 */
	private boolean doubleButtons = true;
	
	/** 事件动作 */
	private String action;
	
	/** 请求删除的银行卡数据位置 */
	int position;
	
	/**
	 * 构造函数
	 * @param context 上下文环境
	 * @param styleId Style样式文件ID
	 * @param layoutId 布局文件ID
	 * @param message 提示信息
	 * @param doubleButtons 是否使用双按钮布局
	 * @param action 事件动作
	 */
	public ConfirmDialog(Context context, int styleId, int layoutId, String message, boolean doubleButtons, String action) {
		super(context, styleId);
		this.context = context;
		this.layoutId = layoutId;
		this.message = message;
		this.doubleButtons = doubleButtons;
		this.action = action;
	}
	
	/**
	 * Finishes the current activity, then every activity AppContext tracks, then resets
	 * AppContext. Each branch that calls it has already built the pay-result XML.
	 */
	public void finishActivity() {
		AppContext.currentActivity.finish();
		AppContext.finishAllActivities();
		AppContext.reset();
	}
	
	/**
	 * Before onCreate tipText is null, so the call does nothing and the constructor's message is
	 * what gets shown.
	 */
	public void setTipText(String text) {
		if (tipText != null) {
			tipText.setText(text);
		}
	}
	
	/********************************************************* 事件处理 begin */
	
	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "bt_yes")) {	// 确定按钮
			if (action.equals("CustomRelayout")) {				// 解绑银行卡
				// Uses the card number, row view and index stored in AppConfig by
				// CardListItemView.showUnbindDialog. The current activity must implement
				// CardEventListener or the cast throws ClassCastException.
				BindCardTask task = new BindCardTask(Session.loginData.getLoginNum(), AppConfig.unbindCardNumber, AppConfig.selectedIndex, AppConfig.cardItemView);
				task.callback = (CardEventListener) AppContext.currentActivity;
				task.execute(new Integer[0]);
				this.dismiss();
			} else if (action.equals("exituser")) {			// 中途退出
				AppContext.payResultText = "中途退出";
				AppContext.payResultCode = "2222";
				Utils.buildPayResultXml();
				this.dismiss();
				finishActivity();
			} else if (action.equals("gotouser")) {			// 加载银行卡列表
				BankListLoadTask task = new BankListLoadTask(Session.loginData.getLoginNum());
				task.execute(new Integer[0]);
				this.dismiss();
			} else if (action.equals("del")) {					// 卡列表界面删卡
				// Both lists are indexed by the same position and are removed together so they
				// stay aligned. The adapter is notified only after the change is saved.
				MainActivity.cardNumbers.remove(position);
				MainActivity.cardTexts.remove(position);
				MainActivity.saveLocalCards();
				this.dismiss();
				MainActivity.cardAdapter.notifyDataSetChanged();
			}
		} else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "bt_no1")) {			// 取消按钮
			this.dismiss();
		} else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "bt_no2")) {			// 单按钮布局中的按钮
			// removeactivity finishes the current activity without dismissing this dialog.
			if (action.equals("removeactivity")) {
				AppContext.currentActivity.finish();
			} else if (action.equals("removedialog")) {	// 退出Dialog
				this.dismiss();
			} else if (action.equals("SwipeCardActivity")) {	// 重置状态并关闭窗口
				AppContext.reset();
				this.dismiss();
			} else if (action.equals("killapp")) {				// 退出程序
				AppContext.payResultText = "重新支付";
				// killapp reports 3333, the same code returnmerchant uses when there is no failed
				// reply, then closes every activity.
				AppContext.payResultCode = "3333";
				Utils.buildPayResultXml();
				this.dismiss();
				finishActivity();
			} else if (action.equals("returnmerchant") 			// 返回商户
					|| action.equals("removeactivity11")) {
				// Without a failed reply (time-out) the merchant is told to pay again.
				boolean failedReply = Session.responseData != null && !"0000".equals(Session.responseData.getCode());
				// Example: if Session.responseData carries code 1001, that code and its message
				// are reported. If it is null or 0000, this dialog's own message is sent with
				// 3333.
				AppContext.payResultText = failedReply ? Session.responseData.getMessage() : message;
				AppContext.payResultCode = failedReply ? Session.responseData.getCode() : "3333";
				Utils.buildPayResultXml();
				this.dismiss();
				finishActivity();
			} else if (action.equals("del")) {					// 界面退出删卡
				// This branch saves, closes the dialog and refreshes the adapter.
				MainActivity.cardNumbers.remove(position);
				MainActivity.cardTexts.remove(position);
				MainActivity.saveLocalCards();
				this.dismiss();
				MainActivity.cardAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/********************************************************* 事件处理 end */
	
	/********************************************************* 界面构建 begin */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// 设置提示文本
		tipText = (TextView)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_tishi"));
		tipText.setText(message);
		// With a null action no button is looked up or wired, so the dialog shows only its
		// message.
		if (action != null) {
			RelativeLayout dan = (RelativeLayout)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "dan"));
			LinearLayout shuang = (LinearLayout)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "shuang"));
			// Only one container is shown, but all three buttons are looked up and wired below.
			// The layout must therefore contain all of them, or findViewById returns null and
			// setOnClickListener throws.
			if (doubleButtons) {
				dan.setVisibility(View.GONE);
				shuang.setVisibility(View.VISIBLE);
			} else {
				dan.setVisibility(View.VISIBLE);
				shuang.setVisibility(View.GONE);
			}
			confirmButton = (Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_yes"));
			confirmButton.setOnClickListener(this);
			cancelButton1 = (Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_no1"));
			cancelButton1.setOnClickListener(this);
			cancelButton2 = (Button)findViewById(Utils.getConstantInt(Utils.rPackage, "id", "bt_no2"));
			cancelButton2.setOnClickListener(this);
			if (action.equals("returnmerchant")) {				// 返回商户
				cancelButton2.setText("返回商户");
			} else if (action.equals("killapp")) {				// 退出程序
				cancelButton2.setText("退 出");
			} else {
				cancelButton2.setText("确 定");
			}
		}
	}
	
	/********************************************************* 界面构建 end */
}
