/*
 * Draws the overlay that sits over the camera preview: a dimming mask around a framing rectangle,
 * an L-shaped bracket at each of its corners and, when enabled, a pulsing horizontal laser line.
 * updateFramingRect sizes and centres the rectangle from the view size, screen orientation, square
 * flag and framing offset, and it runs on every size change and from setupViewFinder. onDraw draws
 * nothing until that rectangle exists. The colour and stroke setters change the shared Paint
 * objects at once, while the square flag and the offset only take effect at the next
 * updateFramingRect.
 */
package com.welbera.payelectricitycard.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.welbera.payelectricitycard.R;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation.
 */
public class ViewFinderView extends View implements IViewFinder {

	/**
	 * Eight alpha steps rising from transparent to opaque and back down; with drawLaser's 80 ms
	 * redraw delay one full pulse takes about 640 ms.
	 */
	private static final int[] alphaValues = { 0, 64, 128, 192, 255, 192, 128,
			64 };
	private Rect framingRect;

	/**
	 * Field initialisers run after the View superclass constructor returns, so getResources() is
	 * usable here and these values are loaded before initPaints reads them.
	 */
	private final int laserColor = getResources().getColor(
			R.color.viewfinder_laser);
	private final int maskColor = getResources().getColor(
			R.color.viewfinder_mask);
	private final int borderColor = getResources().getColor(
			R.color.viewfinder_border);

	private final int borderStrokeWidth = getResources().getInteger(
			R.integer.viewfinder_border_width);
	private final int defaultCornerLength = getResources().getInteger(
			R.integer.viewfinder_corner_length);
	private int alphaIndex;

	protected Paint laserPaint;
	protected Paint maskPaint;
	protected Paint borderPaint;
	protected int cornerLength;
	protected boolean squareViewfinder;
	private boolean laserEnabled;
	/**
	 * Inset applied to every side of the framing rectangle, shrinking each dimension by twice its
	 * value; a negative value enlarges it.
	 */
	private int framingOffset = 0;

	public ViewFinderView(Context context) {
		super(context);
		initPaints();
	}

	public ViewFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		laserPaint = new Paint();
		laserPaint.setColor(laserColor);
		laserPaint.setStyle(Style.FILL);

		maskPaint = new Paint();
		maskPaint.setColor(maskColor);

		borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(borderStrokeWidth);
		borderPaint.setAntiAlias(true);
		cornerLength = defaultCornerLength;
	}

	@Override
	public void setupViewFinder() {
		updateFramingRect();
		invalidate();
	}

	/**
	 * Covers everything outside the framing rectangle with four bands: full-width strips above and
	 * below, and two side strips between them. The right and bottom bands start one pixel past
	 * rect.right and rect.bottom, so the unmasked window is one pixel wider and taller than the
	 * rect.
	 */
	public void drawViewfinderMask(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		Rect framingRect = getFramingRect();
		float widthF = width;
		canvas.drawRect(0, 0, widthF, framingRect.top, maskPaint);
		canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, maskPaint);
		canvas.drawRect(framingRect.right + 1, framingRect.top, widthF, framingRect.bottom + 1, maskPaint);
		canvas.drawRect(0, framingRect.bottom + 1, widthF, height, maskPaint);
	}

	/*	画出边框角
	 */
	public void drawBorderCorners(Canvas canvas) {
		// Each corner is one open L: from a point cornerLength along one edge, to the corner, then
		// cornerLength along the other edge. One Path collects all four contours, so each drawPath
		// call strokes every corner added so far.
		Rect rect = getFramingRect();
		Path path = new Path();
		path.moveTo(rect.left, rect.top + cornerLength);
		path.lineTo(rect.left, rect.top);
		path.lineTo(rect.left + cornerLength, rect.top);
		canvas.drawPath(path, borderPaint);
		path.moveTo(rect.right, rect.top + cornerLength);
		path.lineTo(rect.right, rect.top);
		path.lineTo(rect.right - cornerLength, rect.top);
		canvas.drawPath(path, borderPaint);
		path.moveTo(rect.right, rect.bottom - cornerLength);
		path.lineTo(rect.right, rect.bottom);
		path.lineTo(rect.right - cornerLength, rect.bottom);
		canvas.drawPath(path, borderPaint);
		path.moveTo(rect.left, rect.bottom - cornerLength);
		path.lineTo(rect.left, rect.bottom);
		path.lineTo(rect.left + cornerLength, rect.bottom);
		canvas.drawPath(path, borderPaint);
	}

	public void drawLaser(Canvas canvas) {
		Rect rect = getFramingRect();

		// Draw a blinking "laser scanner" line through the middle
		laserPaint.setAlpha(alphaValues[alphaIndex]);
		alphaIndex = (alphaIndex + 1) % alphaValues.length;
		// The bar sits at the vertical centre: for top 100 and height 300, middle is 250 and the
		// bar spans y 249 to 252, inset two pixels on the left and one on the right.
		int middle = rect.height() / 2 + rect.top;
		canvas.drawRect(rect.left + 2, middle - 1, rect.right - 1,
				middle + 2, laserPaint);

		// Asks for a redraw of the rectangle plus a 10-pixel margin 80 ms later. No other code in
		// this class schedules a redraw, so the laser keeps pulsing only while onDraw keeps
		// reaching this call with laserEnabled set.
		postInvalidateDelayed(80L, rect.left - 10, rect.top - 10,
				rect.right + 10, rect.bottom + 10);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (getFramingRect() == null) {
			return;
		}
		drawViewfinderMask(canvas);             // 绘制扫描框以外的遮罩部分
		drawBorderCorners(canvas);

		if (laserEnabled) {
			drawLaser(canvas);
		}

	}

	public void setCornerLength(int cornerLength) {
		this.cornerLength = cornerLength;
	}

	public void setSquareViewfinder(boolean squareViewfinder) {
		this.squareViewfinder = squareViewfinder;
	}

	public void setLaserEnabled(boolean laserEnabled) {
		this.laserEnabled = laserEnabled;
	}

	public void setBorderColor(int borderColor) {
		this.borderPaint.setColor(borderColor);
	}

	public void setLaserColor(int laserColor) {
		this.laserPaint.setColor(laserColor);
	}

	public void setMaskColor(int maskColor) {
		this.maskPaint.setColor(maskColor);
	}

	public void setBorderStrokeWidth(int borderStrokeWidth) {
		this.borderPaint.setStrokeWidth(borderStrokeWidth);
	}

	/**
	 * CornerPathEffect rounds the joins of each corner path with the given radius; only
	 * borderPaint gets it, so only the corner brackets change.
	 */
	public void setBorderCornerRadius(int radius) {
		this.borderPaint
				.setPathEffect(new CornerPathEffect(radius));
	}

	public void setBorderRounded(boolean isRounded) {
		this.borderPaint.setStrokeJoin(isRounded ? Paint.Join.ROUND
				: Paint.Join.BEVEL);
	}

	/*	setFramingOffset() 这个方法是用来设置扫描窗偏移效果的
	 */
	public void setFramingOffset(int offset) {
		this.framingOffset = offset;
	}

	/**
	 * Worked example, non-square with orientation 1 in a 1080x1920 view: width 810, height 607
	 * (810*0.75 truncated), leftOffset 135, topOffset 656, giving Rect(135, 656, 945, 1263) at
	 * zero offset. In the other orientation the height is 62.5% of the view height and the width
	 * is 1.4 times that, or equal to it when square.
	 */
	public synchronized void updateFramingRect() {
		Point viewResolution = new Point(getWidth(), getHeight());
		int width; // 扫描框宽度
		int height;// 扫描框高度
		int orientation = DisplayUtils.getScreenOrientation(getContext());
		if (squareViewfinder) {  //扫描窗宽高比例
			if (orientation != 1) { // ORIENTATION_LANDSCAPE
				height = (int) (getHeight() * 0.625f);
				width = height;
			} else {
				width = (int) (getWidth() * 0.625f);
				height = width;
			}
		} else {
			if (orientation != 1) { // ORIENTATION_LANDSCAPE
				height = (int) (getHeight() * 0.625f);
				width = (int) (height * 1.4f);
			} else {
				width = (int) (getWidth() * 0.75f);
				height = (int) (width * 0.75f);
			}
		}
		// A size larger than the view is cut to the view size minus 50; for example, an 800x1080
		// view outside orientation 1 gives height 675 and width 945, which becomes 750.
		if (width > getWidth()) {
			width = getWidth() - 50;
		}
		if (height > getHeight()) {
			height = getHeight() - 50;
		}
		int leftOffset = (viewResolution.x - width) / 2;
		int topOffset = (viewResolution.y - height) / 2;
		framingRect = new Rect(leftOffset + framingOffset, topOffset + framingOffset,
				leftOffset + width - framingOffset, topOffset + height - framingOffset);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateFramingRect();
	}

	@Override
	public Rect getFramingRect() {
		return framingRect;
	}

}
