// Stand-in for the Etsy StaggeredGrid library (com.etsy.android.grid.util): an image view whose height follows its width.
package com.etsy.android.grid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DynamicHeightImageView extends ImageView {
	private double heightRatio;

	public DynamicHeightImageView(Context context) {
		super(context);
	}

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** height = width * ratio; 0 or less measures as a plain ImageView. */
	public void setHeightRatio(double ratio) {
		if (ratio != heightRatio) {
			heightRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (heightRatio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, (int) (width * heightRatio));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
