/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity. The app's screens that extend
 * it build their own SlidingMenu, so it is a plain activity here.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;

public class SlidingFragmentActivity extends Activity {
}
