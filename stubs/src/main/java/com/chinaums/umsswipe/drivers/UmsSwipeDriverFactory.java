/*
 * Stand-in for the ChinaUMS card swiper SDK's driver factory: every driver type gives the
 * simulated swiper of UMSSwipeBasic.
 */
package com.chinaums.umsswipe.drivers;

import android.content.Context;

import com.chinaums.umsswipe.api.UMSSwipeBasic;

public class UmsSwipeDriverFactory {
	public static UMSSwipeBasic newDriverInstance(int driverType, Context context) {
		return new UMSSwipeBasic();
	}
}
