package com.welbera.payelectricitycard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;


import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Orders placed at the back-end stand-in as the pay screens place them, and the app's login. */
public final class Orders {
	private Orders() {
	}

	static void logIn(String defConsNo) {
		Accounts.prefs().edit()
				.putString("phonenum", "13800138000").putString("areacodetype", "610100").putString("defconsno", defConsNo).commit();
	}

	/** An unpaid cashier order of this consumer; returns its number. */
	static String place(String consNo, String fen) throws Exception {
		String payOrderNo = consNo + "-" + System.nanoTime();
		post("umspay/getUmsPayData.do", "payOrderNo=" + payOrderNo + "&payAmt=" + fen + "&consNo=" + consNo);
		return payOrderNo;
	}

	/** The WeChat mini program answers (extMsg), as the OpenSDK hands it to the app; returns what the app starts then. */
	public static Intent miniProgramResult(String extMsg) {
		WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
		resp.extMsg = extMsg;
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
		entry.onResp(resp);
		return shadowOf(entry).getNextStartedActivity();
	}

	static String post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BaseApplication.SERVER_URL + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
