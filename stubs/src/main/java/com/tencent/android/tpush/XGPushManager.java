/*
 * Stand-in for Tencent's XG push service (push messages to a registered account): a push service
 * is not rebuilt here: registration and the activity reports are accepted and go nowhere.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
	public static void registerPush(Context context, String account) {
	}

	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}
}
