/*
 * A ListView where a horizontal swipe on a row scrolls that row's own content sideways by
 * rightViewWidth, revealing a button laid out past the row's right edge. openedView remembers the
 * one open row, so opening another row first closes it. A right swipe closes the swiped row.
 */
package com.welbera.payelectricitycard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welbera.payelectricitycard.R;

/**
 * 左滑显示行右侧按钮的列表。右侧宽度取属性right_width(默认80dp)，行布局右侧放此宽度的按钮。
 */
public class SwipeListView extends ListView {
	private static final int SWIPE_DISTANCE = 40;
	private int rightViewWidth;
	private float downX, downY;
	private View downView;
	private View openedView;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		// getDimension returns pixels; without the attribute the default is 80 dp scaled by
		// density, e.g. 160 pixels at density 2.
		rightViewWidth = (int) a.getDimension(R.styleable.swipelistviewstyle_right_width,
				80 * context.getResources().getDisplayMetrics().density);
		a.recycle();
	}

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				int position = pointToPosition((int) downX, (int) downY);
				// pointToPosition gives an adapter position, while getChildAt takes an index among
				// the visible children, hence the subtraction of the first visible position.
				downView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
				break;
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - downX;
				// A swipe needs more than SWIPE_DISTANCE pixels across and more horizontal than
				// vertical travel. Down at x 300 and up at x 200 gives dx -100, which opens the
				// row.
				if (downView != null && Math.abs(dx) > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					if (openedView != null && openedView != downView) {
						openedView.scrollTo(0, 0);
					}
					// 左滑打开，右滑关闭
					downView.scrollTo(dx < 0 ? rightViewWidth : 0, 0);
					openedView = dx < 0 ? downView : null;
					// Turning the up into a cancel before ListView sees it stops the swipe from
					// also counting as a row click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}
