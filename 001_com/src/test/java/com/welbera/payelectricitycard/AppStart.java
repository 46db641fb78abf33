/*
 * Starts the app the way a launcher would and prints its first screen as text. The stub back end
 * listens on the port taken from BaseApplication.IP, and the launcher activity is looked up from
 * the manifest and run through setup. After about two seconds of looper idling, a recursive walk
 * prints every visible text on the window and on each dialog still showing.
 */
package com.welbera.payelectricitycard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbera.payelectricitycard.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubs.server.BackendServer;

/**
 * The start command (README): starts the back-end stand-in on the setting's port, creates
 * BaseApplication and the launcher the manifest names under Robolectric, and prints what the
 * screen shows. Not part of the test run (surefire's default names leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// IP holds host and port, so the port is whatever follows the colon, as with host:8080
		// giving 8080.
		int port = Integer.parseInt(BaseApplication.IP.substring(BaseApplication.IP.indexOf(':') + 1));
		BackendServer server = BackendServer.start(port);
		System.out.println("back-end stand-in: " + server.getUrl());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Takes the first match, and get(0) throws if the manifest names no launcher activity.
		String launcher = found.get(0).activityInfo.name;
		System.out.println("launcher: " + launcher);
		Class<? extends Activity> type = Class.forName(launcher).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		// Twenty rounds of 100 ms give background requests about two seconds to answer, running
		// any posted work after each round.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("screen " + activity.getClass().getSimpleName() + " shows:");
		print(activity.getWindow().getDecorView());
		// Dismissed dialogs stay in the shown list, so only those still showing are printed.
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("dialog shows:");
				print(dialog.getWindow().getDecorView());
			}
		}
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so the walk stops there.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped so the dump lists only readable text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
