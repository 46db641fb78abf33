/*
 * Stand-in for Tencent's XG push service (push messages to a registered account): a push service
 * is not rebuilt here. It keeps the account the app registers and the activity it reports started.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
	/** the account last registered ("*" after logging out) */
	public static String account;
	public static Activity startedActivity;

	public static void registerPush(Context context, String account) {
		XGPushManager.account = account;
	}

	public static void onActivityStarted(Activity activity) {
		startedActivity = activity;
	}

	public static void onActivityStoped(Activity activity) {
		if (startedActivity == activity) {
			startedActivity = null;
		}
	}
}
