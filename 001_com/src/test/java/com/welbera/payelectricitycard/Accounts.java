package com.welbera.payelectricitycard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import stubs.server.BackendServer;

/** Test helpers of the account screens: the app's preferences, the stand-in's account state, waiting for replies. */
public final class Accounts {
	private Accounts() {
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.welbera.payelectricitycard.sharedpreferences", Context.MODE_PRIVATE);
	}

	static JSONObject data(BackendServer server) throws Exception {
		return server.data.root.getJSONObject("accounts");
	}

	/** Runs the main looper until the condition holds (the app's requests run on background threads), at most 30 s. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Runs the main looper, its clock going four times as fast as the real one, until the
	 * condition holds (the card readers answer in real time), at most 60 s.
	 */
	public static void untilAnswered(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		}
	}

	static List<String> broadcastActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}
}
