/*
 * Binds SelectData items to single-choice rows that show the item name and a selection icon. Each
 * row reuses the ViewHolder kept in its view tag.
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

/**
 * Single-choice list: the row whose itemNo equals selectedKey shows the selected icon, all
 * others the unselected one.
 */
public class SelectAdapter extends BaseAdapter {

	/**
	 * Caches the name text and selection icon of one row.
	 */
	private static class ViewHolder {
		TextView nameText;
		ImageView iconView;
	}

	private LayoutInflater inflater;
	/**
	 * Fixed at construction with no setter, so changing the choice means building a new adapter.
	 */
	private String selectedKey;
	private List items;

	public SelectAdapter(Context context, List items, String selectedKey) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.selectedKey = selectedKey;
	}

	/**
	 * Items must be non-null; the list is read by reference, not copied.
	 */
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
			convertView = inflater.inflate(R.layout.item_yunfu, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.item_text_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.item_img_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// selectedKey must be non-null; an item whose itemNo is null simply counts as unselected.
		if(selectedKey.equals(((SelectData) items.get(position)).getItemNo())){
			holder.nameText.setText(RegexUtil.newBuilder("").append(((SelectData) items.get(position)).getItemName()).append("").toString());
			// Setting the icon in both branches keeps a recycled row from showing another row's
			// selection state.
			holder.iconView.setBackgroundResource(R.drawable.sb_selected);
		}else{
			holder.nameText.setText(RegexUtil.newBuilder("").append(((SelectData) items.get(position)).getItemName()).append("").toString());
			holder.iconView.setBackgroundResource(R.drawable.sb_unselected);
		}
		return convertView;
	}
}
