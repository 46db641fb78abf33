/*
 * A ListView with a fixed text header row that handles pull-to-refresh like MyListView and also
 * asks for the next page when the user scrolls to the end. The refreshing and loadingNextPage
 * flags each block their callback until onRefreshComplete or onNextPageComplete clears them. The
 * footer text row is attached only when a next-page load starts, and removeFooterView takes it off
 * again.
 */
package com.welbera.payelectricitycard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载下一页的列表。列表头部占第0行，数据从第1行开始。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onNextPage();
	}

	private static final int PULL_DISTANCE = 80;
	private OnRefreshListener refreshListener;
	private TextView headerView;
	private TextView footerView;
	private boolean refreshing;
	private boolean loadingNextPage;
	private int scrollState = SCROLL_STATE_IDLE;
	private float downY = -1;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new TextView(context);
		headerView.setPadding(0, 12, 0, 12);
		headerView.setGravity(android.view.Gravity.CENTER);
		headerView.setText("下拉刷新");
		// Added with isSelectable false, so the header row cannot be selected; it counts in
		// getHeaderViewsCount, which onScroll uses.
		addHeaderView(headerView, null, false);
		footerView = new TextView(context);
		footerView.setPadding(0, 12, 0, 12);
		footerView.setGravity(android.view.Gravity.CENTER);
		// The footer is built here but not attached; onScroll adds it on demand.
		footerView.setText("正在加载...");
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerView.setText("下拉刷新");
	}

	public void onNextPageComplete() {
		loadingNextPage = false;
	}

	/** 去掉加载下一页时显示的底部 */
	public void removeFooterView() {
		removeFooterView(footerView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !refreshing && refreshListener != null) {
					refreshing = true;
					// onRefreshComplete switches the header text back.
					headerView.setText("正在刷新...");
					refreshListener.onRefresh();
				}
				downY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 只在用户滑动时加载下一页：布局时的回调不算，否则列表装得下时会一页接一页地加载
		if (scrollState != SCROLL_STATE_IDLE && totalItemCount > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount
				&& visibleItemCount < totalItemCount && !loadingNextPage && refreshListener != null) {
			// Example: one header and ten data rows give totalItemCount 11. With rows 4 to 10 on
			// screen, 4 + 7 >= 11 and 7 < 11, so one load starts, and the flag stops later scroll
			// callbacks from starting another until onNextPageComplete.
			loadingNextPage = true;
			// The footer is added at most once. Once attached, it adds one to totalItemCount, so
			// the end check counts it too.
			if (getFooterViewsCount() == 0) {
				addFooterView(footerView, null, false);
			}
			refreshListener.onNextPage();
		}
	}
}
