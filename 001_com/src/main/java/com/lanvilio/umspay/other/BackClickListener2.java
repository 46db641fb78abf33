/*
 * Click listener that makes any click on its view act like the Back key on the swipe-card
 * activity, by calling its onBackPressed.
 */
package com.lanvilio.umspay.other;

import android.app.Activity;
import android.view.View;

import com.lanvilio.umspay.swipe.SwipeCardActivity;

public class BackClickListener2 implements View.OnClickListener
{
	final SwipeCardActivity activity;

	public BackClickListener2(SwipeCardActivity activity) { this.activity = activity; }

	public void onClick(View v) { ((Activity) activity).onBackPressed(); }
	
}
