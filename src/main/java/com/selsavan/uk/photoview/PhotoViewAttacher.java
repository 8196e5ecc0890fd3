/*
 * Makes an ImageView zoomable by owning its image matrix. The drawn matrix is baseMatrix (fit and
 * center) followed by suppMatrix (user zoom and pan). Each gesture edits suppMatrix and then calls
 * apply, which rebuilds and installs the result. Zoom is read from suppMatrix alone, so 1 means
 * fitted; pinch clamps it between 1 and 3, and dragging moves the image only while zoomed. update
 * must run after the drawable or view size changes, and it discards any zoom.
 */
package com.selsavan.uk.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放：图片先居中适配视图，双指缩放或双击放大，放大后可拖动，单击报告点击
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView imageView;
	/** 居中适配的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放和拖动的矩阵 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamp the target zoom, then post-scale by its ratio to the current zoom
						// around the focus point; for example, at 2.5 with factor 1.5 the target
						// clamps to 3 and the applied factor is 1.2.
						float scale = Math.max(1f, Math.min(MAX_SCALE,
								getScale() * detector.getScaleFactor()));
						float factor = scale / getScale();
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						apply();
						return true;
					}
				});
		gestureDetector = new GestureDetector(view.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (viewTapListener != null) {
							viewTapListener.onViewTap(imageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Toggle: when zoomed, clearing suppMatrix returns to the fitted view;
						// otherwise zoom to 2 around the tapped point.
						if (getScale() > 1f) {
							suppMatrix.reset();
						} else {
							suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
						}
						apply();
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						if (getScale() > 1f) {
							// Distances are negated because GestureDetector reports them as
							// previous minus current position.
							suppMatrix.postTranslate(-dx, -dy);
							apply();
						}
						return true;
					}
				});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/**
	 * Uses the x scale of suppMatrix only, leaving out the base fit scale.
	 */
	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 图片或视图大小改变后重新居中适配
	 */
	public void update() {
		Drawable d = imageView.getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		// Without a sized drawable or a laid-out view, base stays identity and the image draws
		// unscaled.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void apply() {
		// 缩回原大小时同时去掉拖动，图片回到居中
		if (getScale() <= 1.001f) {
			// The 1.001 margin catches scales meant to be 1 that drifted after multiplying pinch
			// factors.
			suppMatrix.reset();
		}
		// Base comes first, then supp is post-concatenated, so user zoom and pan act in view
		// coordinates on top of the fit.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 放大时拖动图片，父容器（ViewPager）不要拦截
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		// Both detectors see every event; returning true keeps the rest of each gesture coming
		// after DOWN.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
