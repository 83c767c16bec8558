/*
 * Row of page indicator dots, one ImageView per page, with the selected dot showing the checked
 * drawable and the rest showing the normal one. The constructor reads the margin, both drawables
 * and an initial count from XML attributes, falling back to built-in drawables and a 15-pixel
 * margin. setSize rebuilds the row and select moves the highlight.
 */
package com.meldevo.wificlient.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.meldevo.owificlient.R;

public class ViewPagerIntroduction extends LinearLayout {
	private Drawable normalBG, selectBG;
	private int contentMargin = 15;

	public ViewPagerIntroduction(Context context) {
		this(context, null);
	}

	public ViewPagerIntroduction(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.ViewPagerIntroduction);
		// The fallback 15 is in pixels, while an XML value is a dimension converted to pixels.
		contentMargin = t.getDimensionPixelSize(R.styleable.ViewPagerIntroduction_introduction_margin, 15);
		normalBG = t.getDrawable(R.styleable.ViewPagerIntroduction_introduction_normal);
		if (normalBG == null)
			normalBG = getResources().getDrawable(
					R.drawable.main_page_notice_point_normal);
		selectBG = t.getDrawable(R.styleable.ViewPagerIntroduction_introduction_checked);
		if (selectBG == null)
			selectBG = getResources().getDrawable(
					R.drawable.main_page_notice_point_checked);
		int size = t.getInt(R.styleable.ViewPagerIntroduction_introduction_count, 0);
		setSize(size);
		// Recycled after the last read; the TypedArray must not be used after this.
		t.recycle();
	}

	public void setSize(int size) {
		// Rebuilding resets the highlight to the first dot, whatever was selected before.
		removeAllViews();
		for (int i = 0; i < size; i++) {
			// Every dot shares the same two Drawable instances.
			ImageView imageView = new ImageView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			imageView.setScaleType(ScaleType.CENTER);
			if (i == 0) {
				imageView.setImageDrawable(selectBG);
			} else {
				// Only dots after the first get a left margin, so the spacing falls between dots
				// and none comes before the row.
				params.leftMargin = contentMargin;
				imageView.setImageDrawable(normalBG);
			}
			addView(imageView, params);
		}
	}

	public void select(int index) {
		// An index at or past the count leaves the highlight unchanged. A negative index matches
		// no child, so every dot turns normal.
		if (index >= getChildCount())
			return;
		for (int i = 0; i < getChildCount(); i++) {
			if (i == index) {
				ImageView cur = (ImageView) getChildAt(index);
				if (cur != null)
					cur.setImageDrawable(selectBG);
			} else {
				ImageView pre = (ImageView) getChildAt(i);
				if (pre != null)
					pre.setImageDrawable(normalBG);
			}
		}
	}
}
