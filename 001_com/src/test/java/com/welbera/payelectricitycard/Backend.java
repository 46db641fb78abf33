package com.welbera.payelectricitycard;

import com.welbera.payelectricitycard.base.BaseApplication;

import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** Starts the back-end stand-in on a free port and points the app's server setting at it. */
public final class Backend {
	private Backend() {
	}

	public static BackendServer start() throws Exception {
		BackendServer server = BackendServer.start(0);
		((BaseApplication) RuntimeEnvironment.getApplication()).setServerUrl(server.getUrl());
		return server;
	}
}
