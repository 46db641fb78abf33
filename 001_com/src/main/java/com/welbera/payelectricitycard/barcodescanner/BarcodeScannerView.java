/*
 * Stacks a SurfaceView for the camera preview under a ViewFinderView that draws the scan frame.
 * Preview frames go to the subclass's onPreviewFrame one at a time. Preview starts only when the
 * camera is open and the surface exists, so whichever of startCamera and surfaceCreated comes
 * second starts it. Each start arms a one-shot callback, so the subclass must call
 * resumeCameraPreview to get the next frame. The rotation and framing helpers let a decoder turn a
 * frame upright and crop it to the scan frame.
 */
package com.welbera.payelectricitycard.barcodescanner;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 相机预览加扫描框；每一帧预览交给子类解码。
 */
public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera camera;
	private SurfaceView preview;
	private boolean surfaceReady;
	private IViewFinder viewFinder;

	public BarcodeScannerView(Context context) {
		super(context);
		init();
	}

	public BarcodeScannerView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	private void init() {
		preview = new SurfaceView(getContext());
		preview.getHolder().addCallback(this);
		// Added before the finder, so the finder draws on top of the preview.
		addView(preview);
		ViewFinderView finder = new ViewFinderView(getContext());
		viewFinder = finder;
		addView(finder);
	}

	/** 打开后置相机并开始预览 */
	public void startCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				e.printStackTrace();
				return;
			}
		}
		viewFinder.setupViewFinder();
		resumeCameraPreview();
	}

	public void stopCamera() {
		if (camera != null) {
			stopCameraPreview();
			camera.release();
			camera = null;
		}
	}

	public void stopCameraPreview() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
		}
	}

	/** 预览下一帧；每帧只回调一次 */
	public void resumeCameraPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(preview.getHolder());
			camera.setDisplayOrientation(getRotationCount() * 90);
			camera.startPreview();
			// Armed after startPreview; it fires for a single frame and then clears itself.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 预览图需顺时针转几个 90 度才与屏幕同向 */
	public int getRotationCount() {
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
		// Example: a back camera mounted at 90 with the screen upright gives (90 - 0 + 360) % 360
		// / 90 = 1 turn. With the screen at ROTATION_90 it gives (90 - 90 + 360) % 360 / 90 = 0.
		return ((info.orientation - degrees + 360) % 360) / 90;
	}

	/** 把 YUV 预览数据的亮度部分顺时针转 getRotationCount() 次 */
	public byte[] getRotatedData(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;
		for (int n = getRotationCount(); n > 0; n--) {
			byte[] rotated = new byte[data.length];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixel (x, y) goes to row x, column height - 1 - y of the turned image. For a
					// frame 4 wide and 2 high, (0, 0) lands at index 1 and (3, 1) at index 6. Only
					// the first width * height bytes move; the rest of the new array stays zero.
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			// Each pass swaps the dimensions, so the next turn reads the already turned image.
			height = tmp;
		}
		return data;
	}

	/** 扫描框换算到预览图上的位置 */
	public synchronized Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
		Rect framingRect = viewFinder.getFramingRect();
		int viewWidth = ((View) viewFinder).getWidth();
		int viewHeight = ((View) viewFinder).getHeight();
		if (framingRect == null || viewWidth == 0 || viewHeight == 0) {
			return null;
		}
		// Scales each edge by preview size over view size with integer division. Example: left 100
		// in a 1080-wide view over a 1920-wide preview gives 100 * 1920 / 1080 = 177.
		return new Rect(framingRect.left * previewWidth / viewWidth, framingRect.top * previewHeight / viewHeight,
				framingRect.right * previewWidth / viewWidth, framingRect.bottom * previewHeight / viewHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		resumeCameraPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays open, so surfaceCreated restarts the preview if the surface comes back.
		surfaceReady = false;
		stopCameraPreview();
	}
}
