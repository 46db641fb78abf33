/*
 * Adapts a list of PaymentRecords to rows of time, amount, status and order number. Each row's
 * text views are cached in a ViewHolder stored as the view's tag, so recycled rows skip the
 * lookups.
 */
package com.welbera.payelectricitycard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.entity.PaymentRecords;

import java.util.List;

/**
 * 缴费记录列表：时间、金额、状态、订单号
 */
public class HistoryAdapter extends BaseAdapter {

	private static class ViewHolder {
		TextView timeText;
		TextView amountText;
		TextView statusText;
		TextView orderNoText;
	}

	private LayoutInflater inflater;
	/**
	 * Raw list held as given. Each element must be a PaymentRecords, since getView casts it, and
	 * changes show only after notifyDataSetChanged.
	 */
	private List items;

	public HistoryAdapter(Context context, List items) {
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
		ViewHolder holder;
		// Only a fresh row is inflated and gets a new holder. A recycled row keeps its holder and
		// just receives new texts below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_history_item, null);
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.history_item_time);
			holder.amountText = (TextView) convertView.findViewById(R.id.history_item_amount);
			holder.statusText = (TextView) convertView.findViewById(R.id.history_item_status);
			holder.orderNoText = (TextView) convertView.findViewById(R.id.history_item_order_no);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PaymentRecords record = (PaymentRecords) items.get(position);
		holder.timeText.setText(record.getPayTime());
		holder.amountText.setText(record.getPayStatus() + " 元");
		holder.statusText.setText(record.getPayAmount());
		holder.orderNoText.setText(record.getPayOrderNo());
		return convertView;
	}
}
