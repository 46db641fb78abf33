package com.lanvilio.umspay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanvilio.umspay.activity.Initialize;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.util.Utils;
import com.welbera.payelectricitycard.Backend;
import com.welbera.payelectricitycard.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** Drives the plug-in as the main app starts it: a merchant order from the back-end, then its screens. */
final class Ums {
	/** the merchant id the main app sends with an order of Xi'an (its area list) */
	static final String MER_ID = "898610149000156";
	static BackendServer server;

	private Ums() {
	}

	/** Starts the back-end and places a merchant order; returns the plug-in's "f0|f1|f2|f3". */
	static String order(String payOrderNo, String fen) throws Exception {
		server = Backend.start();
		AppState.countdownStopped = true;
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "unify/getUmsPayData.do").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("payOrderNo=" + payOrderNo + "&payAmt=" + fen + "&merId=" + MER_ID).getBytes("UTF-8"));
		out.close();
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("data");
	}

	/** Starts the plug-in as the main app does; xml null starts it without a merchant order. */
	static Initialize start(String xml) throws Exception {
		if (xml == null) {
			server = Backend.start();
			AppState.countdownStopped = true;
		}
		Application app = RuntimeEnvironment.getApplication();
		Utils.setPackageName(app.getPackageName());
		Intent intent = new Intent(app, Initialize.class);
		if (xml != null) {
			intent.putExtra("xml", xml).putExtra("istest", "0");
		}
		return Robolectric.buildActivity(Initialize.class, intent).setup().get();
	}

	/** Waits for the plug-in to start the given screen, then creates it. */
	static <T extends Activity> T next(Class<T> type) throws Exception {
		return nextController(type).get();
	}

	static <T extends Activity> ActivityController<T> nextController(final Class<T> type) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Intent intent = until(new Callable<Intent>() {
			public Intent call() {
				Intent next = shadowOf(app).getNextStartedActivity();
				while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
					next = shadowOf(app).getNextStartedActivity();
				}
				return next;
			}
		});
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Ends a get-code countdown, whose thread would tick into the next test's main looper. */
	static void stopCountdown() throws Exception {
		AppState.countdownStopped = true;
		Thread.sleep(1100);
	}

	/** Waits until the call gives a value, running the main looper meanwhile. */
	static <V> V until(Callable<V> call) throws Exception {
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			V value = call.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for a message dialog of the plug-in (not its progress dialog) and returns its message. */
	static String dialog() throws Exception {
		return until(new Callable<String>() {
			public String call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				boolean message = dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dan) != null;
				TextView tip = message ? (TextView) dialog.findViewById(R.id.tv_tishi) : null;
				return tip == null ? null : tip.getText().toString();
			}
		});
	}

	static String text(Activity activity, int id) {
		return text(activity, activity.getWindow().getDecorView(), id);
	}

	static String text(Activity activity, android.view.View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		assertNotNull(view);
		return view.getText().toString();
	}
}
