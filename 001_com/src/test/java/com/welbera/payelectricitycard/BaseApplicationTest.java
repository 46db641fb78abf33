/*
 * Checks that the app, started from its manifest, takes its service addresses from the server_url
 * string resource. The login and unify addresses are that URL plus a path, the other addresses
 * start with it, and IP is its host and port.
 */
package com.welbera.payelectricitycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbera.payelectricitycard.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

	@Test
	public void startsFromManifestWithAddressesFromTheSetting() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		String server = app.getString(R.string.server_url);
		assertTrue(server.startsWith("http://127.0.0.1:"));
		assertEquals(server + "login/", app.loginWebservicesUrl);
		assertEquals(server + "unify/", app.newPayUnifyWebservicesUrl);
		assertTrue(app.umsPayWebservicesUrl.startsWith(server));
		assertTrue(BaseApplication.resources.startsWith(server));
		assertEquals(server, "http://" + BaseApplication.IP + "/");
		assertEquals(BaseApplication.IP, app.uctipServer);
	}
}
