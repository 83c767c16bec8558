package com.meldevo.wificlient.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.meldevo.owificlient.R;

/**
 * 水平进度条，按进度裁剪绘制progressDrawable；没有设置时画纯色条
 */
public class HorizontalProgressBar extends View {
	private int progress;
	private int max;
	private Drawable progressDrawable;
	private Paint paint = new Paint();

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar);
		progress = a.getInt(R.styleable.HorizontalProgressBar_progress, 0);
		max = a.getInt(R.styleable.HorizontalProgressBar_max, 100);
		progressDrawable = a.getDrawable(R.styleable.HorizontalProgressBar_progressDrawable);
		a.recycle();
		paint.setColor(Color.parseColor("#33B5E5"));
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int right = getWidth() * progress / max;
		if (progressDrawable == null) {
			canvas.drawRect(0, 0, right, getHeight(), paint);
		} else {
			progressDrawable.setBounds(0, 0, getWidth(), getHeight());
			canvas.save();
			canvas.clipRect(0, 0, right, getHeight());
			progressDrawable.draw(canvas);
			canvas.restore();
		}
	}
}
