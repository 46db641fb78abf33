/*
 * Loads the next page of orders when a drag on the order-list ScrollView ends at the bottom and
 * fewer rows are shown than the summary's total count.
 */
package com.lanvilio.umspay.other;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.lanvilio.umspay.order.adpater.UmsOrderListActivity;

public class OrderListScrollListener implements View.OnTouchListener {
	final UmsOrderListActivity activity;

	public OrderListScrollListener(UmsOrderListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			activity.moveCount++;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only a touch-up that follows at least one move counts, so a plain tap loads nothing.
			if (activity.moveCount > 0) {  //avoid multiple trigger when slide
				activity.moveCount = 0;
				int n = 0;
				if(UmsOrderListActivity.getListLayout(activity) != null &&
						UmsOrderListActivity.getListLayout(activity).getChildCount() > 0){
					n = UmsOrderListActivity.getListLayout(activity).getChildCount();
				}
				int limitNum = 0;
				// A missing or empty total leaves limitNum at 0, so no page is requested.
				if(Session.summary.getTotalCount()!=null && !Session.summary.getTotalCount().equals(""))
					limitNum = Integer.parseInt(Session.summary.getTotalCount());
				if(n < limitNum){   //here to judge trans num
					ScrollView sv = (ScrollView) v;
					int h = sv.getChildAt(0).getMeasuredHeight();
					int y = sv.getScrollY();
					int height = sv.getHeight();
					// Bottom reached, e.g. h 2000, y 1200, height 800: 2000 <= 2000, so pageNo
					// advances and a page is fetched.
					if (h <= y + height) {
						//to get data for scroll
						AppContext.pageNo++;
						AppContext.pageNumText = AppContext.pageNo+"";
						OrderPageTask opt = new OrderPageTask(Session.loginData.getLoginNum(), AppContext.pageNumText);
						opt.listener = activity;
						opt.execute(new Integer[0]);
					}

				}
			}
				
		}
		// Returning false lets the ScrollView still scroll on this touch.
		return false;
	}
}
