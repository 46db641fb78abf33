/*
 * Shows at most one row: the address saved under "addr" in the "addr" preferences, read once when
 * the adapter is built.
 */
package com.welbera.payelectricitycard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.payelectricitycard.R;

/**
 * 电卡商城的购买记录：一行，收货地址取自AddrActivity保存的addr
 */
public class BuyhistoryListadapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String addr;

	public BuyhistoryListadapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Read only here, so a later change to the saved address appears only in a new adapter.
		addr = context.getSharedPreferences("addr", Context.MODE_PRIVATE).getString("addr", "");
	}

	public int getCount() {
		// Example: an empty or missing address gives 0 rows, and any non-empty one gives exactly
		// 1.
		return addr.length() > 0 ? 1 : 0;
	}

	public Object getItem(int position) {
		return addr;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_buyhistoryitem, null);
		}
		((TextView) convertView.findViewById(R.id.buyhistoryitem_addr)).setText(addr);
		return convertView;
	}
}
