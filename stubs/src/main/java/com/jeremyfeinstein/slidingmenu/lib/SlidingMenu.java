/*
 * Stand-in for the SlidingMenu library (a side menu that slides over an activity's content):
 * only what the app calls. The menu view is laid over the activity's content at the chosen side
 * and toggle() shows or hides it; touch modes, shadows and fading are accepted and not drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View menu;
	private int mode = LEFT;
	private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;

	public SlidingMenu(Context context) {
		this(context, null, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVisibility(View.GONE);
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutMenu();
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		layoutMenu();
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addView(view);
		layoutMenu();
	}

	public View getMenu() {
		return menu;
	}

	/** Lays the menu over the activity's content. */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() == null) {
			ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
			content.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	public void showContent() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void layoutMenu() {
		if (menu != null) {
			menu.setLayoutParams(new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT,
					mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
		}
	}
}
