/*
 * Detects two-finger pinches by calling the MotionEvent multi-touch methods through reflection,
 * looked up once by d() in the constructor. a(MotionEvent) measures the span between pointers 0
 * and 1. A pointer-down starts tracking and gives the span and positions to the listener g; moves
 * made while tracking are passed to g; a pointer-up stops tracking and records its time for c().
 * If any lookup failed, a() is false and every event returns false.
 */
package com.amap.api.mapcore.a;

import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class b_2 {

	private boolean f = false;
	protected final Context a;
	private final b$a g;

	public b_2(Context context,
			b$a listener) {
		this.a = context;
		this.g = listener;
		d();
	}

	private void d() {
		Method method = null;
		Class[] arrayOfClass = null;
		try {

			arrayOfClass = new Class[0];
			method = MotionEvent.class.getMethod("getPointerCount",
					arrayOfClass);
			b = method;
			arrayOfClass = new Class[1];
			arrayOfClass[0] = Integer.TYPE;// 申明参数类型
			method = MotionEvent.class.getMethod("getPointerId", arrayOfClass);
			e = method;
			arrayOfClass = new Class[1];
			arrayOfClass[0] = Integer.TYPE;
			method = MotionEvent.class.getMethod("getX", arrayOfClass);
			c = method;

			arrayOfClass = new Class[1];
			arrayOfClass[0] = Integer.TYPE;
			method = MotionEvent.class.getMethod("getY", arrayOfClass);
			d = method;

			// Reached only after all four lookups succeed, so a true flag means b, c and d can be
			// invoked.
			f = true;

		} catch (Exception localException) {
			f = false;
			localException.printStackTrace();
		}
	}

	public boolean a() {
		return f;
	}

	protected Method b;
	protected Method e;
	protected Method c;// public float getX (int pointerIndex)
	protected Method d;

	public boolean a(MotionEvent event) {
		if (!a()) {
			return false;
		}
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		try {

			Object result = b.invoke(event);
			int numFinger = ((Integer) result).intValue();
			// With fewer than two pointers this is no pinch, so it returns false without touching
			// the tracking state.
			if (numFinger < 2)
				return false;

			Float x1 = (Float) c.invoke(event, 0);
			Float x2 = (Float) c.invoke(event, 1);
			Float y1 = (Float) d.invoke(event, 0);
			Float y2 = (Float) d.invoke(event, 1);
			// Euclidean distance between the two fingers; pointers at (0,0) and (3,4) give 5.
			final float eventSpan = FloatMath.sqrt((x2 - x1) * (x2 - x1)
					+ (y2 - y1) * (y2 - y1));
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				g.a(eventSpan, x1, y1, x2, y2);
				i = true;
				return true;
			} else if (action == MotionEvent.ACTION_POINTER_UP) {
				h = event.getEventTime();
				if (i) {
					i = false;
				}
				// A pointer-up always returns false, even though it ends tracking.
				return false;
			}else if(i && action == MotionEvent.ACTION_MOVE){
				return g.a(event, x1, y1, x2, y2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reflection failures are printed and end in false, the same as an unhandled action.
		return false;
	}

	/**
	 * h holds the event time of the last pointer-up; i is true from a pointer-down until the next
	 * pointer-up.
	 */
	private long h = 0L;
	private boolean i = false;

	public boolean b() {
		return i;
	}

	public long c() {
		return h;
	}

}
