/*
 * Two-finger rotation detector built on d_2. While idle, a pointer-down takes that event as the
 * start unless a finger is near the screen edge. The listener's b() then decides whether the
 * gesture is running. During the gesture, moves call listener a(); when it returns true, c is
 * rebased on the current event, so b() gives the angle since the last accepted move. A pointer-up
 * or cancel ends the gesture.
 */
package com.amap.api.mapcore.a;

import android.content.Context;
import android.view.MotionEvent;

public class c_2 extends d_2 {

	private final c$a l;
	/**
	 * True when the last edge check found a finger near the screen edge; while it stays true, no
	 * start is offered to the listener.
	 */
	private boolean m;

	public c_2(Context context, c$a listener) {
		super(context);
		this.l = listener;
	}

	@Override
	protected void a() {
		super.a();
		m = false;
	}

	@Override
	protected void a(int action, MotionEvent event) {
		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN: {
			a();

			c = MotionEvent.obtain(event);
			g = 0;

			b(event);

			m = d(event);

			if (m) {
				return;
			}

			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			return;
		}

		case MotionEvent.ACTION_MOVE: {
			// A move only retries the start when the last check hit an edge; once both fingers are
			// clear, it falls through to the listener.
			if (m) {
				m = d(event);

				if (m) {
					return;
				}
			} else {
				return;
			}
			break;
		}

		default:
			return;
		}

		b = l.b(this);
	}

	public float b() {
		// Angle in degrees between the start vector and the current vector; a start vector of
		// (1,0) and a current one of (0,1) give 0 - 90 = -90.
		return (float) (180 * (Math.atan2(i, h) - Math
				.atan2(k, j)) / Math.PI);
	}

	@Override
	protected void b(int action, MotionEvent event) {
		switch (action) {
		case MotionEvent.ACTION_POINTER_UP: {
			b(event);

			if (!m) {
				l.c(this);
			}

			a();

			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			if (!m) {
				l.c(this);
			}

			a();

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			b(event);

			// Moves whose pressure drops below 0.67 of the baseline's pressure are skipped, which
			// leaves c unchanged.
			if ((e / f) > 0.67f) {
				if (l.a(this)) {
					c.recycle();
					c = MotionEvent.obtain(event);
				}
			}

			break;
		}
		}
	}
}
