/*
 * Checks that the scanner screen returns a code read from a camera frame. A back camera is
 * registered with the shadow camera, the screen is built, and a synthetic preview frame holding a
 * QR code is passed straight to the scanner view's preview callback. The screen must then finish
 * with RESULT_OK and the decoded text as SCAN_RESULT.
 */
package com.welbera.payelectricitycard.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welbera.payelectricitycard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScalingScannerActivityTest {

	@Test
	public void paymentCodeSeenByTheCameraIsReturned() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		ScalingScannerActivity screen = Robolectric.buildActivity(ScalingScannerActivity.class).setup().get();
		// Idling the main looper lets the work the screen posted during creation run before its
		// scanner view is used.
		ShadowLooper.idleMainLooper();
		ZXingScannerView view = screen.findViewById(R.id.scanner_view);
		Camera camera = Camera.open();
		// The frame is sized from the preview size the camera reports, so that it has the
		// dimensions the callback is given.
		Camera.Size size = camera.getParameters().getPreviewSize();

		view.onPreviewFrame(frame("134567890123456789", size.width, size.height), camera);
		ShadowLooper.idleMainLooper();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("134567890123456789", shadowOf(screen).getResultIntent().getStringExtra("SCAN_RESULT"));
	}

	/** A camera preview frame (YUV 4:2:0) with the QR code of text in its middle. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The code is a third of the shorter side; for a 640x480 preview that is 160 pixels
		// square.
		int side = Math.min(width, height) / 3;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// A 4:2:0 frame holds width*height luma bytes followed by half as many chroma bytes, hence
		// the 3/2 factor; filling with 255 makes a white background, and only the luma plane is
		// drawn on.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					// Dark modules set luma to 0 at an offset that centres the code: with 640x480
					// and side 160, the code's top-left lands at row 160, column 240.
					frame[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
				}
			}
		}
		return frame;
	}
}
