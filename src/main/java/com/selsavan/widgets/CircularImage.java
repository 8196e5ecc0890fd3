/*
 * Draws the ImageView clipped to the largest circle centred in the view, rebuilding the clip path
 * on every draw so the circle follows size changes.
 */
package com.selsavan.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按内切圆裁剪的ImageView
 */
public class CircularImage extends ImageView {
	private final Path clipPath = new Path();

	public CircularImage(Context context) {
		this(context, null);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		// A 200x120 view gives centre (100, 60) and radius 60, the half of the shorter side.
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
