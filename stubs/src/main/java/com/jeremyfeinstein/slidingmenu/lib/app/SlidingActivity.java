/*
 * Stand-in for the SlidingMenu library's SlidingActivity: an activity with a side menu set by
 * setBehindContentView. A TabActivity, since the app's home screen hosts its tabs in it.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends TabActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this, null, 0);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	}

	/** Also finds the views of the side menu, as the library does. */
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && slidingMenu != null && slidingMenu.getMenu() != null) {
			view = slidingMenu.getMenu().findViewById(id);
		}
		return view;
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
