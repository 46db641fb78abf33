/*
 * Stand-in for the ChinaUMS box SDK's driver interface (not served by a registry): the members a
 * box driver (com.welbera.ipos.WelberaIposDriver) implements for the SDK that loads it.
 */
package com.chinaums.umsbox.api;

import android.content.Context;

public interface BoxDrvInterface {
	void initDriver(Context context);

	void register(BoxDrvCallback callback);

	boolean checkAndOpenDevice();

	boolean send(byte[] data);

	void closeDevice();

	void unregister();
}
