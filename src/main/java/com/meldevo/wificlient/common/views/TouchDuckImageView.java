/*
 * ImageView that tints itself while pressed. A touch down sets a fixed overlay color and redraws,
 * and up or cancel returns the color to transparent. onDraw paints that color over the image.
 */
package com.meldevo.wificlient.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TouchDuckImageView extends ImageView {
	private int touchColor;

	public TouchDuckImageView(Context context) {
		this(context, null);
	}

	public TouchDuckImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchDuckImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Being clickable makes super.onTouchEvent return true on ACTION_DOWN, so the view keeps
		// receiving the later move, up and cancel events.
		setClickable(true);
		touchColor = Color.TRANSPARENT;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchColor = Color.parseColor("#60000000");
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchColor = Color.TRANSPARENT;
			invalidate();
			break;

		default:
			break;
		}
		// Calling super keeps normal click handling. ACTION_MOVE leaves the tint in place, so the
		// view stays tinted until up or cancel.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after the image so the tint covers it; while the color is transparent, nothing
		// visible changes.
		canvas.drawColor(touchColor);
	}
}
