/*
 * Listener for c_2: b when a gesture may start, a on each move, c at its end.
 */
package com.amap.api.mapcore.a;

public abstract interface c$a
{
  public abstract boolean a(c_2 gestureDetector);

  public abstract boolean b(c_2 gestureDetector);

  public abstract void c(c_2 gestureDetector);
}
