/*
 * Adds two-pointer geometry to a_2. b(MotionEvent) stores the vector from pointer 0 to pointer 1
 * of the start event c in h,i and of the current event in j,k. c() computes the current span
 * lazily from j,k. d(MotionEvent) reports whether either of the first two pointers lies within the
 * scaled edge slop of the display, using screen coordinates.
 */
package com.amap.api.mapcore.a;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class d_2 extends a_2 {

	private final float l;
	protected float h;
	protected float i;
	protected float j;
	protected float k;
	private float o;
	private float p;

	public d_2(Context context) {
		super(context);

		l = ViewConfiguration.get(context).getScaledEdgeSlop();
	}

	protected static float a(MotionEvent event, int pointerIndex) {
		// Raw coordinates exist only for the first pointer, so its raw-minus-view offset is added
		// to pointer n's view position; raw 110 and view 10 with pointer 1 at 50 give 150.
		float offset = event.getRawX() - event.getX();

		// A missing pointer yields 0, which counts as near the edge whenever the slop is positive.
		return (pointerIndex < event.getPointerCount()) ? (event
				.getX(pointerIndex) + offset) : 0f;
	}

	protected static float b(MotionEvent event, int pointerIndex) {
		float offset = event.getRawY() - event.getY();

		return (pointerIndex < event.getPointerCount()) ? (event
				.getY(pointerIndex) + offset) : 0f;
	}

	@Override
	protected void b(MotionEvent event) {
		super.b(event);

		final MotionEvent prev = c;

		// -1 marks the cached span as stale, so the next c() call recomputes it from j and k.
		o = -1;
		p = -1;

		// Both events must carry at least two pointers, because indices 0 and 1 are read
		// unchecked.
		float px0 = prev.getX(0);
		float py0 = prev.getY(0);
		float px1 = prev.getX(1);
		float py1 = prev.getY(1);
		float pvx = px1 - px0;
		float pvy = py1 - py0;
		h = pvx;
		i = pvy;

		float cx0 = event.getX(0);
		float cy0 = event.getY(0);
		float cx1 = event.getX(1);
		float cy1 = event.getY(1);
		float cvx = cx1 - cx0;
		float cvy = cy1 - cy0;
		j = cvx;
		k = cvy;
	}

	public float c() {
		if (o == -1) {
			float cvx = j;
			float cvy = k;
			o = FloatMath.sqrt(cvx * cvx + cvy * cvy);
		}
		return o;
	}

	// 增加靠近屏幕边缘的判断。以便过滤
	private float m;
	private float n;

	protected boolean d(MotionEvent event) {
		DisplayMetrics metrics = a.getResources().getDisplayMetrics();

		// m and n are the right and bottom limits, recomputed on each call from the current
		// display size.
		m = metrics.widthPixels - l;
		n = metrics.heightPixels - l;

		float pt2x = event.getRawX();
		float pt2y = event.getRawY();
		float pt3x = a(event, 1);
		float pt3y = b(event, 1);
		boolean nearEdge1 = (pt2x < l) || (pt2y < l)
				|| (pt2x > m) || (pt2y > n);
		boolean nearEdge2 = (pt3x < l) || (pt3y < l)
				|| (pt3x > m) || (pt3y > n);

		// Any single pointer near an edge is enough to return true.
		if (nearEdge1 && nearEdge2) {
			return true;
		} else if (nearEdge1) {
			return true;
		} else if (nearEdge2) {
			return true;
		}

		return false;
	}
}
