/*
 * Shows the order-query screen: onCreate loads a layout looked up by name, sets up the title bar,
 * and adds one OrderItemView to list_Layout for each entry in the static
 * ResponseXmlHandler.orderInfos list. tv_order is shown only when that list is empty. loadOrders,
 * the OrderLoader callback, appends views for ResponseXmlHandler.orderList entries to the same
 * container. The scroll view gets an OrderListScrollListener built from this activity. onCreate
 * and onResume both store this activity in the AppContext static fields, so other classes reach
 * the current screen through them.
 */
package com.lanvilio.umspay.order.adpater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvilio.umspay.more.adpater.UmsMore;
import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.OrderItem;
import com.lanvilio.umspay.other.OrderItemView;
import com.lanvilio.umspay.other.OrderListScrollListener;
import com.lanvilio.umspay.other.OrderLoader;
import com.lanvilio.umspay.other.ResponseXmlHandler;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Utils;

public class UmsOrderListActivity extends Activity implements View.OnClickListener, OrderLoader{


	private TextView titleName;      
	private Button btnBack;
	private ImageView ig_main_log;
	private ScrollView sv_layout;
	private LinearLayout list_Layout;
	private TextView tv_order;


	public int moveCount = 0;

	/**
	 * Static accessor that returns the given activity's list container, so code holding only the
	 * activity can add or read order rows.
	 */
	public static LinearLayout getListLayout(
			UmsOrderListActivity umsOrderListActivity) {
		return umsOrderListActivity.list_Layout;
	}


	/**
	 * Appends to list_Layout without clearing it, so rows already added by onCreate or earlier
	 * calls stay above the new ones; each new row gets 11 as its last bindOrder argument.
	 */
	@Override
	public void loadOrders() {

		for(int i = 0;i < ResponseXmlHandler.orderList.size(); i++){
			OrderItemView itemView =new OrderItemView(this);
			list_Layout.addView(itemView);
			itemView.bindOrder(((OrderItem)ResponseXmlHandler.orderList.get(i)).getMerchantName(),((OrderItem)ResponseXmlHandler.orderList.get(i)).getMerchantOrderAmt(),((OrderItem)ResponseXmlHandler.orderList.get(i)).getMerchantOrderTime(),
					((OrderItem)ResponseXmlHandler.orderList.get(i)).getMerchantOrderId(),((OrderItem)ResponseXmlHandler.orderList.get(i)).getMerchantOrderDesc(),((OrderItem)ResponseXmlHandler.orderList.get(i)).getPayStatus(),11);
		}

	}

	@Override
	public void onBackPressed() {
		AppContext.activityStack.size();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		// Ids are resolved by resource name on every click; a view matching none of the three
		// names does nothing.
		Intent intent;

		if (v.getId() == Utils.getConstantInt(Utils.rPackage,"id", "user1"))
		{
			intent = new Intent(UmsOrderListActivity.this, UmsUser.class);
			startActivity(intent);
			// Finishing after starting the next screen removes this one from the back stack, so
			// Back from UmsUser or UmsMore does not return here.
			UmsOrderListActivity.this.finish();
		}
		else if (v.getId() == Utils.getConstantInt(Utils.rPackage,"id", "user4"))
		{
			intent = new Intent(UmsOrderListActivity.this, UmsMore.class);
			startActivity(intent);
			UmsOrderListActivity.this.finish();
		}
		else if (v.getId() == Utils.getConstantInt(Utils.rPackage, "id", "btn_back"))
		{
			// Calls the Activity implementation directly, so the onBackPressed override in this
			// class is not run for the on-screen back button.
			super.onBackPressed();
		}

	}
	
	@Override
	public void onCreate(Bundle appState) {
		super.onCreate(appState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(Utils.getConstantInt(Utils.rPackage,"layout", "umspay_orderlist"));
		
		AppContext.currentActivity = UmsOrderListActivity.this;
		AppContext.appContext = UmsOrderListActivity.this;

		RelativeLayout titleLayout = (RelativeLayout)findViewById(Utils.getConstantInt(Utils.rPackage,"id", "re_main_log"));
		btnBack = (Button) titleLayout.findViewById(Utils.getConstantInt(Utils.rPackage, "id", "btn_back"));
		titleName = (TextView) titleLayout.findViewById(Utils.getConstantInt(Utils.rPackage,"id", "top_title"));
		ig_main_log = (ImageView)titleLayout.findViewById(Utils.getConstantInt(Utils.rPackage,"id", "ig_main_log1"));

		btnBack.setOnClickListener(this);

		// 0 is View.VISIBLE and 8 is View.GONE: the title text and back button show, and the logo
		// image is removed.
		titleName.setVisibility(0);
		titleName.setText("交易查询");
		ig_main_log.setVisibility(8);
		btnBack.setVisibility(0);

		// list_Layout must be assigned here before the loop below, and before loadOrders can run,
		// since both add views to it.
		list_Layout = (LinearLayout)findViewById(Utils.getConstantInt(Utils.rPackage,"id", "list_Layout"));
		tv_order = (TextView)findViewById(Utils.getConstantInt(Utils.rPackage,"id", "tv_order"));

		int orderSize = ResponseXmlHandler.orderInfos.size();
		// Empty-state rule: with zero orders the tv_order message is visible; with one or more it
		// is GONE and only the rows show.
		if (orderSize == 0)
		{
			tv_order.setVisibility(0);
		}
		else
		{
			tv_order.setVisibility(8);
		}

		for (int i = 0; i < orderSize; i++)
		{
			OrderItemView itemView =new OrderItemView(UmsOrderListActivity.this);
			list_Layout.addView(itemView);
			// Here the row position i is passed as the last argument, so the first order gets 0,
			// the second 1, and so on.
			itemView.bindOrder(((OrderItem)ResponseXmlHandler.orderInfos.get(i)).getMerchantName(),((OrderItem)ResponseXmlHandler.orderInfos.get(i)).getMerchantOrderAmt(),((OrderItem)ResponseXmlHandler.orderInfos.get(i)).getMerchantOrderTime(),
					((OrderItem)ResponseXmlHandler.orderInfos.get(i)).getMerchantOrderId(),((OrderItem)ResponseXmlHandler.orderInfos.get(i)).getMerchantOrderDesc(),((OrderItem)ResponseXmlHandler.orderInfos.get(i)).getPayStatus(),i);
		}

		sv_layout = (ScrollView)findViewById(Utils.getConstantInt(Utils.rPackage,"id", "sv_layout"));
		OrderListScrollListener listener = new OrderListScrollListener(UmsOrderListActivity.this);
		// The listener is attached as a touch listener on the scroll view rather than a scroll
		// listener, and it holds this activity.
		sv_layout.setOnTouchListener(listener);


	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-registers on every resume, so AppContext points back to this screen when the user
		// returns to it from another activity.
		AppContext.currentActivity = UmsOrderListActivity.this;
		AppContext.appContext = UmsOrderListActivity.this;
	}


}
