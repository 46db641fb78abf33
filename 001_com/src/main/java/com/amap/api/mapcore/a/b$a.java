package com.amap.api.mapcore.a;

import android.view.MotionEvent;

/**
 * Listener of b_2's two-finger gesture: a is told the span and both pointers when the second
 * finger goes down, and each move while the gesture lasts; the move's result is b_2's result.
 */
public abstract interface b$a
{
  public abstract void a(float span, float x1, float y1, float x2, float y2);

  public abstract boolean a(MotionEvent event, float x1, float y1, float x2, float y2);
}
