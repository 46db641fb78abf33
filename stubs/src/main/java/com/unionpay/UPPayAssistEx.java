/*
 * Stand-in for the UnionPay payment plug-in (Cloud QuickPass): the plug-in and UnionPay's payment
 * servers are not rebuilt here. startPay opens the plug-in's screen (PayActivity) for a result, as
 * the plug-in does; that screen hands "pay_result" back to the caller's onActivityResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	/** the request code the plug-in's screen answers under */
	public static final int REQUEST_CODE = 10;

	/** tn: the transaction number the merchant's server got for the order; mode "00" test, "01" release */
	public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}
}
