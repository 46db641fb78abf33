/*
 * Runs the scanner view while in the foreground and returns the first decoded text as SCAN_RESULT
 * with RESULT_OK. The camera opens in onResume and is released in onPause, so it is freed whenever
 * the activity pauses.
 */
package com.welbera.payelectricitycard.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.welbera.payelectricitycard.R;

/**
 * 扫描付款码，以 SCAN_RESULT 返回扫到的内容。
 */
public class ScalingScannerActivity extends Activity implements ZXingScannerView.ResultHandler {

	private ZXingScannerView scannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scaling_scanner);
		scannerView = (ZXingScannerView) findViewById(R.id.scanner_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the camera starts, so the handler is in place before any frame is decoded.
		scannerView.setResultHandler(this);
		scannerView.startCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		scannerView.stopCamera();
	}

	@Override
	public void handleResult(Result rawResult) {
		setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", rawResult.getText()));
		finish();
	}
}
