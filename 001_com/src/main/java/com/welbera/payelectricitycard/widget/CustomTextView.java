/*
 * A TextView that shrinks its font until the text's measured bounds fit between its left and right
 * padding. Each draw measures the current text at the current size, then lowers the size one pixel
 * at a time until it fits or reaches one pixel, and applies the result in pixels. The size is only
 * ever lowered, never raised again.
 */
package com.welbera.payelectricitycard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView extends TextView {
	private float cTextSize;
	private Paint testPaint;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			testPaint = new Paint();
			testPaint.set(this.getPaint());

			// With a width of 200 and padding of 10 on each side, the text must measure at most
			// 180 pixels wide.
			int availableWidth = textWidth - this.getPaddingLeft()
					- this.getPaddingRight();
			float[] widths = new float[text.length()];

			Rect rect = new Rect();

			testPaint.getTextBounds(text, 0, text.length(), rect);
			int rectLength = rect.width();

			float trySize = getTextSize();
			this.cTextSize = trySize;
			// If availableWidth is zero or less, the loop stops once the size reaches one pixel.
			while (rectLength > availableWidth && this.cTextSize > 1) {
				this.cTextSize -= 1;
				testPaint.setTextSize(this.cTextSize);
				testPaint.getTextWidths(text, widths);
				testPaint.getTextBounds(text, 0, text.length(), rect);
				rectLength = rect.width();
			}
			// A changed size causes another draw, which measures again; once the text fits, the
			// loop does not run and the size stays as it is.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.cTextSize);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		refitText(this.getText().toString(), this.getWidth());
	}
}
