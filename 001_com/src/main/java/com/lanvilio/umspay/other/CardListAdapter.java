/*
 * Shows the saved cards held in the static MainActivity.cardNumbers list, one row per entry. Each
 * row has the card label and a remove icon whose CardRemoveListener receives this adapter and the
 * row position.
 */
package com.lanvilio.umspay.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.util.Utils;

public class CardListAdapter extends BaseAdapter {
	Context context;

	public CardListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no rows appear before any cards are loaded.
		if (MainActivity.cardNumbers == null) {
			return 0;
		}
		return MainActivity.cardNumbers.size();
	}

	@Override
	public Object getItem(int position) {
		if (MainActivity.cardNumbers == null) {
			return null;
		}
		return (String) MainActivity.cardNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (MainActivity.cardNumbers == null) {
			return 0;
		}
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused. The layout and view
		// ids are looked up by name in Utils.rPackage at run time.
		View view = LayoutInflater.from(this.context).inflate(
				Utils.getConstantInt(Utils.rPackage, "layout", "umspay_card_item"),
				null);

		TextView cardInfoView = (TextView) view.findViewById(Utils
				.getConstantInt(Utils.rPackage, "id", "card_info"));

		ImageView removeView = (ImageView) view
				.findViewById(Utils.getConstantInt(Utils.rPackage, "id",
						"img_remove_card"));
		cardInfoView.setText((CharSequence) MainActivity.cardNumbers
				.get(position));
		removeView.setOnClickListener(new CardRemoveListener(this, position));
		return view;
	}
}
