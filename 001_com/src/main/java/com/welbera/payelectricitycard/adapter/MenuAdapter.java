/*
 * Shows ConsData records as rows of number, name and a detail line chosen by consumer type. Rows
 * are recycled through a ViewHolder kept as the view's tag.
 */
package com.welbera.payelectricitycard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.entity.ConsData;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

	/**
	 * Caches a row's three text views so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView primaryText;
		TextView secondaryText;
		TextView detailText;
	}

	private LayoutInflater inflater;
	/**
	 * Starts empty; the constructor replaces it only when given a non-null list.
	 */
	private List items = new ArrayList();

	public MenuAdapter(Context context, List items) {
		if(items == null){
			return;
		}
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * Returns the list object the adapter holds, so changes to it show in the rows on the next
	 * bind.
	 */
	public List getBindConsList() {
		return items;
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
		// Only a freshly inflated row builds a holder; a reused row reads it back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview, null);
			holder = new ViewHolder();
			holder.primaryText = (TextView) convertView.findViewById(R.id.pop_primary_text);
			holder.secondaryText = (TextView) convertView.findViewById(R.id.pop_secondary_text);
			holder.detailText = (TextView) convertView.findViewById(R.id.pop_detail_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.primaryText.setText(RegexUtil.newBuilder("").append(((ConsData) items.get(position)).getConsNo()).toString());
		holder.secondaryText.setText(RegexUtil.newBuilder("").append(((ConsData) items.get(position)).getConsName()).toString());
		// Type 1 shows the organisation name, type 2 the electricity address; any other type
		// leaves detailText untouched, so a reused row keeps the text it showed before.
		if(((ConsData) items.get(position)).getConsType().equals("1")){
			holder.detailText.setText(((ConsData) items.get(position)).getOrgName());
		}else if(((ConsData) items.get(position)).getConsType().equals("2")){
			holder.detailText.setText(((ConsData) items.get(position)).getElecAddr());
		}else{
			return convertView;
		}

		return convertView;
	}
}
