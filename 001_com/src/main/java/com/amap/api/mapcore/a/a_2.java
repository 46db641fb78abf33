/*
 * Two-state tracking for touch gestures. a(MotionEvent) sends each masked action to a(int,
 * MotionEvent) while no gesture is running (b false) and to b(int, MotionEvent) once one is.
 * Subclasses keep the gesture's start event in c. b(MotionEvent) copies the current event into d
 * and takes the elapsed time and both pressures from c, so c must be set before it runs. a()
 * recycles both events and clears b.
 */
package com.amap.api.mapcore.a;

import android.content.Context;
import android.view.MotionEvent;

public abstract class a_2 {
	protected final Context a;
	protected boolean b;
	protected MotionEvent c;
	protected MotionEvent d;
	protected float e;
	protected float f;
	protected long g;

	public a_2(Context context) {
		this.a = context;
	}

	protected void a() {
		if (c != null) {
			c.recycle();
			c = null;
		}
		if (d != null) {
			d.recycle();
			d = null;
		}
		b = false;
	}

	abstract protected void a(int action,
			MotionEvent event);

	public boolean a(MotionEvent event) {
		// The mask strips the pointer-index bits, so a pointer-down or pointer-up from any finger
		// matches the plain action constant.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		if (!b) {
			a(action, event);
		} else {
			b(action, event);
		}

		return true;
	}

	abstract protected void b(int action,
			MotionEvent event);

	protected void b(MotionEvent event) {
		MotionEvent prev = c;
		if (d != null) {
			d.recycle();
			d = null;
		}
		d = MotionEvent.obtain(event);
		g = event.getEventTime() - prev.getEventTime();
		e = event.getPressure(c(event));
		f = prev.getPressure(c(prev));
	}

	/**
	 * Index of the pointer the action refers to; for example, ACTION_POINTER_UP for the second
	 * finger gives 1.
	 */
	public final int c(MotionEvent event) {
		return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
				>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

}
