/*
 * Draws a stroked ring centred in the view, either whole or as one segment of a circle split into
 * equal parts. Radius, stroke width and colour come from styled attributes at construction.
 * setCircleArc stores the current segment and the part count and schedules a redraw, and onDraw
 * turns them into a start angle and a sweep of 360 / total degrees.
 */
package com.selsavan.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selsavan.R;

/**
 * 圆弧
 */
@SuppressLint("DrawAllocation")
public class CircleArcView extends View {

	private Paint mRingPaint;

	// 画笔颜色
	private int mRingColor;

	// 半径
	private float mRadius;

	// 笔划宽度
	private float mStrokeWidth;

	// 环形半径
	private float mRingRadius;

	// 圆心的x和y坐标
	private int mXCenter;
	private int mYCenter;
	private float divides = 0;
	private float curDivideds = 0;

	public CircleArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVariable(context, attrs);
		initVariable();
	}

	// 初始化半径，笔划宽度，颜色
	private void initVariable(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CircleArcView, 0, 0);
		// Attributes are read by position in the styleable: radius (default 40), stroke width
		// (default 7), colour (default 0).
		mRadius = typeArray.getDimension(0, 40f);
		mStrokeWidth = typeArray.getDimension(1, 7);
		mRingColor = typeArray.getColor(2, 0);
		typeArray.recycle();
		// The ring radius sits half a stroke inside mRadius, so the outer edge of the stroke lands
		// on mRadius; with the defaults, 40 - 7 / 2 = 36.5.
		mRingRadius = mRadius - mStrokeWidth / 2;
	}

	private void initVariable() {
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;
		RectF oval = new RectF();
		oval.left = mXCenter - mRingRadius;
		oval.top = mYCenter - mRingRadius;
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
		// Both fields start at 0, so before setCircleArc is called, and whenever cur equals total,
		// the full ring is drawn.
		if (curDivideds == divides) {
			canvas.drawArc(oval, -90, 360f, false, mRingPaint);
		} else {
			// Canvas angles start at 3 o'clock and run clockwise, so -90 is 12 o'clock; for
			// example, cur 1 and total 4 give a start of 0 and a sweep of 90.
			float arc = -90 + curDivideds / divides * 360;
			if (arc > 360) {
				arc = -arc % 360;
			}
			canvas.drawArc(oval, arc, (float) (360 * (1f / divides)), false,
					mRingPaint);
		}
	}

	public void setCircleArc(int cur, int total) {
		this.divides = total;
		this.curDivideds = cur;
		// postInvalidate lets this method be called from a thread other than the UI thread.
		postInvalidate();
	}

}
