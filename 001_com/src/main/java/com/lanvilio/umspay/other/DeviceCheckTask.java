/*
 * Timer job for the swipe-card screen. If the activity is still waiting for a card or the swipe
 * driver reports no device, the job cancels the timeout timer. Otherwise it opens the
 * driver-selection screen and closes the swipe screen.
 */
package com.lanvilio.umspay.other;

import android.app.Activity;
import android.content.Intent;

import com.lanvilio.umspay.swipe.SelectDriverActivity;
import com.lanvilio.umspay.swipe.SwipeCardActivity;

import java.util.TimerTask;

public class DeviceCheckTask extends TimerTask
{
	final SwipeCardActivity activity;
	
	public DeviceCheckTask(SwipeCardActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		if (activity.waitingForCard || !SwipeCardActivity.getSwipeDriver(activity).isDevicePresent())
			SwipeCardActivity.getTimeoutTimer(activity).cancel();
		else
		{
	        Intent intent = new Intent(activity, SelectDriverActivity.class);
	        ((Activity) activity).startActivity(intent);
	        ((Activity) activity).finish();
		}
	}
}
