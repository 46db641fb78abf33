/*
 * Renders one order row. It inflates umspay_order_item, adds its re_list layout to itself with
 * wrap_content sizing, and keeps references to the text views. bindOrder fills in the merchant
 * name, the formatted amount and time, the order number, the description and a status label.
 * Clicks on either the zhong or the re_xiangxi layout toggle the detail panel.
 */
package com.lanvilio.umspay.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.util.Utils;

public class OrderItemView extends RelativeLayout implements View.OnClickListener {
	private TextView merchantNameView, merchantMoneyView, orderTimeView, orderNumberView, orderDescView, statusView;
	private RelativeLayout detailLayout, zhongLayout;

	public OrderItemView(Context paramContext) {
		super(paramContext);
		initViews(paramContext);
	}

	private void initViews(Context paramContext) {
		// Inflated without a parent; only the re_list layout taken from it is attached to this
		// view.
		View inflate = LayoutInflater.from(paramContext).inflate(Utils.getConstantInt(Utils.rPackage, "layout", "umspay_order_item"), null);

		zhongLayout = (RelativeLayout) inflate.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "zhong"));
		detailLayout = (RelativeLayout) inflate.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_xiangxi"));

		merchantNameView = (TextView) inflate.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_maerchant_name"));
		merchantMoneyView = (TextView) inflate.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_maerchant_money"));
		orderTimeView = (TextView) inflate.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_ordertime"));
		orderNumberView = (TextView) inflate.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_ordernumber"));
		orderDescView = (TextView) inflate.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "tv_orderdes"));
		statusView = (TextView) inflate.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "iv_okorno"));

		RelativeLayout outLayout = (RelativeLayout) inflate.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "re_list"));
		LayoutParams localLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		addView(outLayout, localLayoutParams);

		// Both layouts share this listener, and onClick tells them apart by view id.
		zhongLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
	}

	public void bindOrder(String merchantName, String money, String orderTime, String orderNumber, String orderDesc, String status, int vis) {
		merchantNameView.setText(merchantName);
		// The amount passes through AppState.formatAmount and is wrapped in the yuan sign and
		// unit.
		merchantMoneyView.setText("￥" + AppState.formatAmount(money) + "元");
		orderTimeView.setText(Utils.formatDateTime(orderTime));
		orderNumberView.setText(orderNumber);
		orderDescView.setText(orderDesc);
		// A vis of 0 opens the detail panel; any other value leaves its current visibility
		// unchanged.
		if (vis == 0) {
			detailLayout.setVisibility(0);
		}
		// "01" means paid and "02" means failed; any other code shows an unknown state. A null
		// status throws NullPointerException.
		if (status.equals("01")) {
			statusView.setText("支付成功");
		} else if (status.equals("02")) {
			statusView.setText("支付失败");
			
		} else {
			statusView.setText("未知状态");
			
		}
	}

	@Override
	public void onClick(View paramView) {
		// Ids are looked up on each click. Both branches toggle the same detail panel between
		// VISIBLE (0) and GONE (8).
		if (paramView.getId() == Utils.getConstantInt(Utils.rPackage, "id", "zhong")) {
			if (detailLayout.getVisibility() == 0) {
				detailLayout.setVisibility(8);
			} else {
				detailLayout.setVisibility(0);
			}
		} else if (paramView.getId() == Utils.getConstantInt(Utils.rPackage, "id", "re_xiangxi")) {
			if (detailLayout.getVisibility() == 0) {
				detailLayout.setVisibility(8);
			} else {
				detailLayout.setVisibility(0);
			}
		}
	}
}
