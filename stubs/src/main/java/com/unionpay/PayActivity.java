/*
 * Stand-in for the UnionPay plug-in's payment screen (see UPPayAssistEx). It answers at once, as the
 * payer's choice would end: "success" only when the order behind the transaction number was paid
 * (a test's own stubs.server.UnifyService.markPaid), "cancel" (the payer left the plug-in) while it
 * is unpaid, "fail" for a number UnionPay does not know.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import stubs.server.BillService;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String state = BillService.ysfState(getIntent().getStringExtra("tn"));
		String result = state == null ? "fail" : "8".equals(state) ? "success" : "cancel";
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
