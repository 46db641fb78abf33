/*
 * A Button whose background darkens while it is pressed. Each constructor installs the same touch
 * listener. On press, the listener applies a colour matrix that subtracts 63 from red, green and
 * blue. On release, an identity matrix restores the original colours. The listener returns false,
 * so the button's normal press and click handling still runs.
 */
package com.welbera.payelectricitycard.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class DarkenButton extends Button {

	public DarkenButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(ontouchlistener);
	}

	public DarkenButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(ontouchlistener);
	}

	public DarkenButton(Context context) {
		super(context);
		this.setOnTouchListener(ontouchlistener);
	}

	/**
	 * Field initializers run before the constructor bodies, so this listener already exists when
	 * setOnTouchListener is called.
	 */
	private OnTouchListener ontouchlistener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ColorMatrix cm = new ColorMatrix();
				// The fifth value in each matrix row is added to that channel, so a pixel (200,
				// 150, 100) becomes (137, 87, 37); channels below 63 clamp to 0, and alpha is
				// unchanged.
				cm.set(new float[] { 1, 0, 0, 0, -63, 0, 1, 0, 0, -63, 0, 0, 1,
						0, -63, 0, 0, 0, 1, 0 });
				getBackground()
						.setColorFilter(new ColorMatrixColorFilter(cm));
				invalidate();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ColorMatrix cm1 = new ColorMatrix();
				cm1.set(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0,
						0, 0, 0, 0, 1, 0 });
				getBackground().setColorFilter(
						new ColorMatrixColorFilter(cm1));
				invalidate();
			}
			return false;
		}
	};

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
	}

}
