/*
 * Builds rows for bound account numbers, each with a text part and a button on the right. Button
 * taps are reported through onRightItemClickListener with the row position. The default account is
 * marked by comparing each number with the defConsNo given at construction.
 */
package com.welbera.payelectricitycard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbera.payelectricitycard.R;
import com.welbera.payelectricitycard.entity.ConsData;

import java.util.List;

/**
 * 绑定户号列表：户号、户名、地址，默认户号标"默认"；行右侧(宽rightWidth)为解绑按钮，点击回调onRightItemClickListener。
 */
public class ConsAdapter extends BaseAdapter {

	/**
	 * Callback for the right-hand button; position is the index into the items list.
	 */
	public interface onRightItemClickListener {
		void onItemClick(View v, int position);
	}

	private static class ViewHolder {
		View leftView;
		TextView consNoText;
		TextView consNameText;
		TextView addressText;
		TextView defaultText;
		Button rightButton;
	}

	private LayoutInflater inflater;
	private List<ConsData> items;
	private String defConsNo;
	private int rightWidth;
	private onRightItemClickListener rightListener;

	public ConsAdapter(Context context, List<ConsData> items, String defConsNo, int rightWidth) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.defConsNo = defConsNo;
		this.rightWidth = rightWidth;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		rightListener = listener;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cons, null);
			holder = new ViewHolder();
			holder.leftView = convertView.findViewById(R.id.item_cons_left);
			holder.consNoText = (TextView) convertView.findViewById(R.id.item_cons_no);
			holder.consNameText = (TextView) convertView.findViewById(R.id.item_cons_name);
			holder.addressText = (TextView) convertView.findViewById(R.id.item_cons_address);
			holder.defaultText = (TextView) convertView.findViewById(R.id.item_cons_default);
			holder.rightButton = (Button) convertView.findViewById(R.id.item_cons_right);
			// Sizes are set once per inflated row. The text part takes the full row width, and the
			// button gets rightWidth pixels and the full row height.
			holder.leftView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.rightButton.setLayoutParams(new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still be scrolled from its earlier use; resetting it shows every row
		// in its unscrolled position.
		convertView.scrollTo(0, 0);
		ConsData cons = items.get(position);
		holder.consNoText.setText(cons.getConsNo());
		holder.consNameText.setText(cons.getConsName());
		holder.addressText.setText(cons.getElecAddr());
		// When defConsNo is null, no row shows the mark.
		holder.defaultText.setVisibility(cons.getConsNo().equals(defConsNo) ? View.VISIBLE : View.GONE);
		// A new listener is bound on each call, so a recycled button reports the position it now
		// shows, not the one it was inflated for.
		holder.rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked at tap time, so the listener may be set after the adapter is attached.
				if (rightListener != null) {
					rightListener.onItemClick(v, position);
				}
			}
		});
		return convertView;
	}
}
