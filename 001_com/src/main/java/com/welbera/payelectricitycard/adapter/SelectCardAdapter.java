/*
 * Shows the same single-choice rows as the plain selection list, plus a device-type picture chosen
 * by matching the item name against three fixed reader names. Rows reuse a tag-held ViewHolder.
 * The selection icon is set on every bind, but the type picture only when the name matches one of
 * the three.
 */
package com.welbera.payelectricitycard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.entity.SelectData;

import java.util.List;

public class SelectCardAdapter extends BaseAdapter {

	private static class ViewHolder {
		TextView nameText;
		ImageView iconView;
		/**
		 * Extra image for the device-type picture, bound to item_img_title.
		 */
		ImageView typeIconView;
	}

	private LayoutInflater inflater;
	private String selectedKey;
	private List items;

	/**
	 * List and selected key are kept by reference; both must be non-null for getView and getCount.
	 */
	public SelectCardAdapter(Context context, List items, String selectedKey) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.selectedKey = selectedKey;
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
			convertView = inflater.inflate(R.layout.item_yunfu_card, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.item_text_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.item_img_select);
			holder.typeIconView = (ImageView) convertView.findViewById(R.id.item_img_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An itemNo equal to selectedKey shows sb_selected; every other row gets sb_unselected, so
		// reused rows never keep a stale mark.
		if(selectedKey.equals(((SelectData) items.get(position)).getItemNo())){
			holder.nameText.setText(RegexUtil.newBuilder("").append(((SelectData) items.get(position)).getItemName()).append("").toString());
			holder.iconView.setBackgroundResource(R.drawable.sb_selected);
		}else{
			holder.nameText.setText(RegexUtil.newBuilder("").append(((SelectData) items.get(position)).getItemName()).append("").toString());
			holder.iconView.setBackgroundResource(R.drawable.sb_unselected);
		}
		// Names are compared exactly and getItemName must be non-null here; a name matching none
		// of the three leaves typeIconView with its previous background.
		if(((SelectData) items.get(position)).getItemName().equals("一盒宝")){
			holder.typeIconView.setBackgroundResource(R.drawable.yhb);
		}else if(((SelectData) items.get(position)).getItemName().equals("音频读卡器")){
			holder.typeIconView.setBackgroundResource(R.drawable.ydduka);
		}else if(((SelectData) items.get(position)).getItemName().equals("蓝牙读卡器")){
			holder.typeIconView.setBackgroundResource(R.drawable.lyduqi);
		}else{
			return convertView;
		}
		return convertView;
	}
}
