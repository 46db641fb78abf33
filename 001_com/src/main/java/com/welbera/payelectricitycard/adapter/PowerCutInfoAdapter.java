/*
 * Lists planned power cuts, one row per PowerCutInfo, with a numbered area title and labelled
 * lines for start time, restoration time, range and reason. A ViewHolderData stored as the view's
 * tag lets a recycled row skip its view lookups, and every bind sets all five texts.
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
import com.welbera.payelectricitycard.entity.PowerCutInfo;

import java.util.ArrayList;

public class PowerCutInfoAdapter extends BaseAdapter {

	/**
	 * Holds the five text views of an item_planned row.
	 */
	private static class ViewHolderData {
		TextView titleText;
		TextView planTimeText;
		TextView restoreTimeText;
		TextView rangeText;
		TextView reasonText;
	}

	private LayoutInflater inflater;
	private ArrayList items;

	/**
	 * The list is kept by reference and must be non-null, since getCount calls size on it.
	 */
	public PowerCutInfoAdapter(Context context, ArrayList items) {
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
		final ViewHolderData holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_planned, null);
			holder = new ViewHolderData();
			holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
			holder.planTimeText = (TextView) convertView.findViewById(R.id.item_plan_time);
			holder.restoreTimeText = (TextView) convertView.findViewById(R.id.item_restore_time);
			holder.rangeText = (TextView) convertView.findViewById(R.id.item_plan_range);
			holder.reasonText = (TextView) convertView.findViewById(R.id.item_reason);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderData) convertView.getTag();
		}
		// position+1 is added as integers before the string join, so row 0 is titled 1、 followed
		// by the cut area.
		holder.titleText.setText(position+1+"、"+((PowerCutInfo) items.get(position)).getCutArea());
		// Each line is a fixed label followed by the field value, e.g. 计划停电时间 : then the start
		// time.
		holder.planTimeText.setText(RegexUtil.newBuilder("计划停电时间 : ").append(((PowerCutInfo) items.get(position)).getStartTime()).toString());
		holder.restoreTimeText.setText(RegexUtil.newBuilder("预计恢复时间 : ").append(((PowerCutInfo) items.get(position)).getEndTime()).toString());
		holder.rangeText.setText(RegexUtil.newBuilder("计划停电范围 : ").append(((PowerCutInfo) items.get(position)).getReason()).toString());
		holder.reasonText.setText(RegexUtil.newBuilder("停电原因 : ").append(((PowerCutInfo) items.get(position)).getRemark()).toString());
		return convertView;
	}
}
