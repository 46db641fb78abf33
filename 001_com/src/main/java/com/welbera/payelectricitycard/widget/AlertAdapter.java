/*
 * Renders the rows currently chosen by Alert as a list, each row showing its "name". Tapping a row
 * first calls Alert.setlist with the row's value. If that finds children, the list refreshes in
 * place. Otherwise the row is a leaf: its name and value are written to the target button and the
 * dialog closes. The adapter holds the same list object as Alert.list_item, so every in-place
 * change made by Alert appears after notifyDataSetChanged.
 */
package com.welbera.payelectricitycard.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbera.payelectricitycard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AlertAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	List list;
	Dialog dlg;
	Button button;
	String title;

	public AlertAdapter(Context context, List list, Dialog dlg, Button button,
			String title) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.dlg = dlg;
		this.button = button;
		this.title = title;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		ViewHolder holder;
		if (arg1 == null) {
			arg1 = layoutInflater.inflate(R.layout.show_alert_item, null);
			holder = new ViewHolder();

			holder.relativeLayout = (RelativeLayout) arg1
					.findViewById(R.id.muban_muban_relative);

			holder.text = (TextView) arg1.findViewById(R.id.muban_name_item);

			holder.imageView = (android.widget.ImageView) arg1
					.findViewById(R.id.muban_image_item);

			arg1.setTag(holder);

		} else {
			holder = (ViewHolder) arg1.getTag();
		}

		// Row views are recycled, so the image is reset here; it is shown only once a row has been
		// tapped.
		holder.imageView.setVisibility(View.GONE);

		holder.text.setText((CharSequence) ((HashMap) list.get(arg0)).get("name"));

		final android.widget.ImageView imageView = holder.imageView;

		// The position is stored on the row layout so the shared listener reads the tapped row's
		// position at click time.
		holder.relativeLayout.setTag(Integer.valueOf(arg0));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final int pos = (Integer) v.getTag();
				imageView.setVisibility(View.VISIBLE);
				// The copy is taken before setlist clears and refills the shared list; on a leaf
				// the same rows are restored, so l.get(pos) still refers to the tapped row.
				List l = new ArrayList();
				l.addAll(list);
				if (!(null == list) && !"".equals(list) && list.size() > 0) {

					boolean flag = Alert
							.setlist((String) ((HashMap) list.get(pos))
									.get("value"));

					if (flag) {
						Alert.returnbut.setVisibility(View.VISIBLE);
						AlertAdapter.this.notifyDataSetChanged();
						return;
					}

				}

				if (!"".equals(l) && l.size() > 0) {
					// The button text becomes the title followed by the row name, so title "Area:
					// " with name "North" gives "Area: North". The row's value is placed in the
					// button's tag for later reading.
					button.setText(title
							+ (String) ((HashMap) l.get(pos)).get("name"));
					button.setTag(((HashMap) l.get(pos)).get("value"));
				}

				l.clear();
				// Clearing the shared list also empties Alert.list_item, so the next showAlert
				// starts from an empty list before setlist fills it.
				list.clear();
				dlg.dismiss();

			}
		};

		holder.relativeLayout.setOnClickListener(listener);
		return arg1;
	}

	class ViewHolder {
		RelativeLayout relativeLayout;
		android.widget.TextView text;
		android.widget.ImageView imageView;
	}

}
