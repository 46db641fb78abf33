/*
 * Adapts a list of BranchSiteInfo objects to rows showing name, address and phone. Row views are
 * reused through a ViewHolder kept in each row's tag.
 */
package com.welbera.payelectricitycard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.entity.BranchSiteInfo;

import java.util.ArrayList;

/**
 * 营业网点列表：名称、地址、电话
 */
public class BranchSiteInfoAdapter extends BaseAdapter {

	/**
	 * Caches the three text views of a row, so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView nameText;
		TextView addrText;
		TextView telText;
	}

	private LayoutInflater inflater;
	/**
	 * Raw list held as given. Each element must be a BranchSiteInfo, as getView casts it, and
	 * changes show only after notifyDataSetChanged.
	 */
	private ArrayList items;

	public BranchSiteInfoAdapter(Context context, ArrayList items) {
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
		// A row is inflated only when there is no view to recycle. Otherwise the holder saved in
		// the tag is reused, and only the texts change.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_branch_site, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.branch_site_name);
			holder.addrText = (TextView) convertView.findViewById(R.id.branch_site_addr);
			holder.telText = (TextView) convertView.findViewById(R.id.branch_site_tel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BranchSiteInfo site = (BranchSiteInfo) items.get(position);
		holder.nameText.setText(site.getBranchName());
		holder.addrText.setText(site.getBranchAddr());
		holder.telText.setText(site.getBranchTel());
		return convertView;
	}
}
