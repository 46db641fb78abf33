/*
 * A ListView that reports a pull-down gesture. A touch that starts while row 0 is the first
 * visible row and ends more than PULL_DISTANCE pixels lower calls the listener once. Further pulls
 * are ignored until the caller calls onRefreshComplete.
 */
package com.welbera.payelectricitycard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新的列表：在顶部下拉松开后调用OnRefreshListener.onRefresh，刷新完成后调用onRefreshComplete。
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE = 80;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private float downY = -1;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// -1 marks a gesture that did not start at the top, so its ACTION_UP can never
				// trigger a refresh; for example, down at y 100 and up at y 190 gives 90 > 80 and
				// refreshes.
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !refreshing && refreshListener != null) {
					refreshing = true;
					refreshListener.onRefresh();
				}
				downY = -1;
				break;
		}
		// Every event still goes to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
