/*
 * Shows a bottom-anchored dialog that lets the user walk a tree of HashMap rows, where each row
 * links to its parent through "p_code", is identified by "value", and top-level rows carry the
 * p_code "999999". The first showAlert keeps the full data in Listitems, fills list_item with the
 * top-level rows, then builds the dialog around an AlertAdapter that shares list_item. setlist
 * moves down to the children of a tapped value, and setparentlist, reached from the return button,
 * moves back up. All state is static, so a later showAlert replaces the data, list, adapter and
 * return button used by every method.
 */
package com.welbera.payelectricitycard.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbera.payelectricitycard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Alert {
	static AlertAdapter adapter;
	/**
	 * Listitems holds every row; list_item holds only the rows on screen and is the very list the
	 * adapter renders, so it is cleared and refilled in place rather than reassigned.
	 */
	static List Listitems = new ArrayList();
	static List list_item = new ArrayList();
	static ListView list;
	static Button returnbut;

	/**
	 * Replaces the visible rows with every row whose p_code equals the argument, keeping a copy of
	 * the old rows first; for example, tapping a row with value "12" shows the rows whose p_code
	 * is "12". When no row matches, the old rows are restored and false is returned, which callers
	 * read as "the tapped row is a leaf".
	 */
	public static boolean setlist(String p_code) { // 此处搜索将要显示的非树根数据
		int count = Listitems.size();
		List list_item0 = new ArrayList();
		if (!(null == list_item) && !list_item.isEmpty()) {
			list_item0.addAll(list_item);
			list_item.clear();
		}
		for (int i = 0; i < count; i++) {
			HashMap map0 = (HashMap) Listitems.get(i);
			Object p = map0.get("p_code");
			if (p_code.equals(p)) {
				list_item.add(Listitems.get(i));
			}
		}
		if ((null == list_item) || list_item.isEmpty()) {
			list_item.addAll(list_item0);
			// The first call comes from showAlert before the list view and adapter exist, so the
			// refresh is skipped then.
			if (null != list && null != adapter) {
				list.getAdapter();
				adapter.notifyDataSetChanged();
			}
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Takes a p_code, finds the first row whose value equals it, and shows all rows sharing that
	 * row's own p_code, which means that row and its siblings. If no row matches, p_code stays
	 * "999999" and the top-level rows are shown.
	 */
	public static boolean setparentlist(String value) { // 此处搜索当前所显示内容里面value的根
		int count = Listitems.size();
		List list_item0 = new ArrayList();
		if (!(null == list_item) && !list_item.isEmpty()) {
			list_item0.addAll(list_item);
			list_item.clear();
		}
		String p_code = "999999";
		for (int i = 0; i < count; i++) {
			HashMap map0 = (HashMap) Listitems.get(i);
			Object value2 = map0.get("value");
			if (value.equals(value2)) {
				p_code = (String) map0.get("p_code");
				break;
			}
		}
		for (int j = 0; j < count; j++) {
			HashMap map0 = (HashMap) Listitems.get(j);
			Object p = map0.get("p_code");
			if (p_code.equals(p)) {
				list_item.add(Listitems.get(j));
			}
		}

		if ((null == list_item) || list_item.isEmpty()) {
			list_item.addAll(list_item0);
			// Unlike setlist, these calls are not guarded, so this method relies on showAlert
			// having already set list, adapter and returnbut.
			list.getAdapter();
			adapter.notifyDataSetChanged();
			return false;
		} else {
			// At the top level there is nothing to go back to, so the return button is hidden
			// there.
			if ("999999".equals(p_code)) {
				returnbut.setVisibility(View.GONE);
			} else {
				returnbut.setVisibility(View.VISIBLE);
			}
			return true;
		}

	}

	public static Dialog showAlert(final Context context,
			List<HashMap<String, Object>> al, Button button, String title,
			String message) {
		// The whole data set is replaced and the top level is selected before any view is built,
		// and list_item itself is passed on so the adapter renders the shared list.
		Listitems = al;
		setlist("999999");
		return showAlert(context, list_item, button, title, message, null,
				null);
	}

	public static Dialog showAlert(final Context context,
			List<HashMap<String, Object>> al, final Button button,
			final String title, String message,
			final OnAlertSelectId onAlertSelect,
			DialogInterface.OnCancelListener onCancelListener) {

		final Dialog dlg = new Dialog(context, R.style.MyDialogStyleBottom);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.show_alert, null);
		// A minimum width far larger than any screen lets the layout fill the full width the
		// dialog window gives it.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		Button closeButton = (Button) layout
				.findViewById(R.id.show_alert_close);
		TextView mes = (TextView) layout.findViewById(R.id.show_alert_message);
		mes.setText(message);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// Stored in the static field so that setparentlist and AlertAdapter can show or hide it.
		returnbut = (Button) layout.findViewById(R.id.show_alert_return);

		returnbut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// All visible rows share one p_code, so the first row's p_code names the current
				// level, and setparentlist uses it to show that level's parent row together with
				// its siblings.
				if (list_item != null && !"".equals(list_item)) {
					HashMap map0 = (HashMap) list_item.get(0);
					String p_code = (String) map0.get("p_code");
					setparentlist(p_code);
					list.getAdapter();
					adapter.notifyDataSetChanged();
				}

			}
		});

		list = (ListView) layout.findViewById(R.id.show_alert_listview);
		adapter = new AlertAdapter(context, list_item, dlg, button, title);
		list.setAdapter(adapter);
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = -1000;
		// The window is anchored to the bottom edge of the screen.
		wl.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(wl);

		dlg.setCanceledOnTouchOutside(true); // outside

		if (onCancelListener != null)
			dlg.setOnCancelListener(onCancelListener);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	public interface OnAlertSelectId {
		void onClick(int which);
	}
}
