/*
 * Renders order records as rows: amount in yuan, a formatted date and time, the pay order number
 * and three status texts derived from the end, charge and timeout flags. The amount and timestamp
 * are parsed from raw strings on every bind, and rows reuse a tag-held ViewHolder. Screen size is
 * read once in the constructor.
 */
package com.welbera.payelectricitycard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.entity.UnfinishOrder;

import java.util.List;

public class UnfinishAdapter extends BaseAdapter {

	/**
	 * Field names differ from what they show: orderNoText, bound to item_text_price, shows the
	 * amount, and userText, bound to item_text_no, shows the pay order number.
	 */
	private static class ViewHolder {
		TextView orderNoText;
		TextView userText;
		TextView statusText;
		TextView handleStateText;
		TextView timeText;
		TextView settleText;
	}

	private LayoutInflater inflater;
	private List items;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Width and height come from the default display once, at construction.
	 */
	public UnfinishAdapter(Context context, List items) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_unfinish_infomation, null);
			holder = new ViewHolder();
			holder.orderNoText = (TextView) convertView.findViewById(R.id.item_text_price);
			holder.userText = (TextView) convertView.findViewById(R.id.item_text_no);
			holder.statusText = (TextView) convertView.findViewById(R.id.item_text_type);
			holder.handleStateText = (TextView) convertView.findViewById(R.id.item_text_status);
			holder.timeText = (TextView) convertView.findViewById(R.id.item_text_time);
			holder.settleText = (TextView) convertView.findViewById(R.id.item_text_settle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int width = screenWidth;
		int height = screenHeight;

		UnfinishOrder unfinishOrder = (UnfinishOrder) items.get(position);
		// The pay money string is taken as cents: "1234" gives 12.34 元 and "100" gives 1.0 元. A
		// non-numeric value throws NumberFormatException.
		double v = Double.parseDouble(unfinishOrder.getOrderPayMoney())/100;
		holder.orderNoText.setText(v+" 元");
		// Expects an 8-digit date and a 6-digit time; the date is split into year-month-day with
		// dashes and the time into hours, minutes and seconds, e.g. 093015 becomes 09:30:15.
		// Shorter strings throw StringIndexOutOfBoundsException.
		String date = RegexUtil.concat(unfinishOrder.getOrderDate().substring(0, 4) + "-" + unfinishOrder.getOrderDate().substring(4, 6) + "-" + unfinishOrder.getOrderDate().substring(6), " ", unfinishOrder.getOrderTime().substring(0, 2) + ":" + unfinishOrder.getOrderTime().substring(2, 4) + ":" + unfinishOrder.getOrderTime().substring(4));
		holder.timeText.setText(date);
		String payOrderNo = unfinishOrder.getPayOrderNo();
		String[] split = payOrderNo.split("-");
		holder.userText.setText(unfinishOrder.getPayOrderNo());
		// isEnd "1" shows grey 办理完成; any other value shows red 继续办理. The flag must be non-null.
		if(unfinishOrder.getIsEnd().equals("1")){
			holder.handleStateText.setTextColor(Color.parseColor("#FF848484"));
			holder.handleStateText.setText("办理\n完成");
		}else{
			holder.handleStateText.setTextColor(Color.RED);
			holder.handleStateText.setText("继续\n办理");
		}
		// Only isCharge "1" counts as success; codes 0, 2, 3 and any other value all show 未销账.
		if(unfinishOrder.getIsCharge().equals("1")){
			holder.statusText.setText("成功");
		}else{
			holder.statusText.setText("未销账");
		}
		// For finished orders the settle text follows isCharge: 1 done, 2 or 3 depending on
		// timeout, 0 failed, anything else unknown. For unfinished orders only the timeout flag
		// matters, e.g. isEnd 1, isCharge 3, isTimeOut 0 gives 销账中.
		if(unfinishOrder.getIsEnd().equals("1")){
			if(unfinishOrder.getIsCharge().equals("1")){
				holder.settleText.setText("已办结");
			}else if(unfinishOrder.getIsCharge().equals("2")){
				if(unfinishOrder.getIsTimeOut().equals("1")){
					holder.settleText.setText("订单过期");
				}else{
					holder.settleText.setText("未办结");
				}
			}else if(unfinishOrder.getIsCharge().equals("3")){
				if(unfinishOrder.getIsTimeOut().equals("1")){
					holder.settleText.setText("订单过期");
				}else{
					holder.settleText.setText("销账中");
				}
			}else if(unfinishOrder.getIsCharge().equals("0")){
				holder.settleText.setText("销账失败");
			}else{
				holder.settleText.setText("未知状态");
			}
		}else {
			if(unfinishOrder.getIsTimeOut().equals("1")){
				holder.settleText.setText("过期未办结");
			}else{
				holder.settleText.setText("未办结");
			}
		}

		return convertView;
	}

}
