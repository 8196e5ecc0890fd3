/*
 * Lays children out as three columns of square cells. A GestureDetector turns a tap into an item
 * click and a long press into picking up the child under the finger. That child then follows the
 * finger by translation and, when lifted over another non-clickable cell, is moved to that index
 * and the rearrange listener is told. onMeasure sets the cell size that onLayout and indexAt both
 * rely on.
 */
package com.selsavan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsavan.interfaces.OnRearrangeListener;

/**
 * 可拖动排序的方格：子View排成三列正方形，点击报告位置，长按后拖到另一格松开即换位
 */
public class DraggableGridView extends ViewGroup {
	private static final int COLUMNS = 3;
	private int cell, gap;
	/** 正在拖动的子View位置，-1表示没有拖动 */
	private int dragged = -1;
	private float downX, downY;
	private final GestureDetector detector;
	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (getResources().getDisplayMetrics().density * 5);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = indexAt(e.getX(), e.getY());
				if (index != -1 && onItemClickListener != null) {
					// No AdapterView exists here, so the parent argument is null and the index
					// serves as both position and id.
					onItemClickListener.onItemClick(null, getChildAt(index), index, index);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				dragged = indexAt(e.getX(), e.getY());
				if (dragged != -1) {
					downX = e.getX();
					downY = e.getY();
					// Keeps a scrolling parent from taking over the move events that drag the
					// child.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		});
	}

	public void setOnRearrangeListener(OnRearrangeListener l) {
		this.onRearrangeListener = l;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		this.onItemClickListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width minus four gaps, split in three: 1080 px with a 15 px gap gives cells of 340 px.
		cell = (width - gap * (COLUMNS + 1)) / COLUMNS;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		measureChildren(spec, spec);
		// Rounds up, so seven children take three rows; with the numbers above the height is 3 *
		// 355 + 15 = 1080.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, resolveSize(rows * (cell + gap) + gap, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int left = gap + (i % COLUMNS) * (cell + gap);
			int top = gap + (i / COLUMNS) * (cell + gap);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		if (dragged == -1) {
			return true;
		}
		View view = getChildAt(dragged);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			view.setTranslationX(event.getX() - downX);
			view.setTranslationY(event.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			view.setTranslationX(0);
			view.setTranslationY(0);
			int target = indexAt(event.getX(), event.getY());
			// 自己处理点击的子View（如添加按钮）不参与换位
			if (event.getActionMasked() == MotionEvent.ACTION_UP && target != -1
					&& target != dragged && !getChildAt(target).isClickable()) {
				// Remove then insert moves the child rather than swapping two: dragging index 0
				// onto 2 turns A B C D into B C A D.
				removeViewAt(dragged);
				addView(view, target);
				if (onRearrangeListener != null) {
					onRearrangeListener.onRearrange(dragged, target);
				}
			}
			dragged = -1;
			break;
		}
		return true;
	}

	private int indexAt(float x, float y) {
		int col = (int) x / (cell + gap);
		int index = (int) y / (cell + gap) * COLUMNS + col;
		// The sign checks matter because the int cast truncates, so x = -3 would land in column 0;
		// any other point maps to the cell whose band of left gap plus cell holds it.
		return x < 0 || y < 0 || col >= COLUMNS || index >= getChildCount() ? -1 : index;
	}
}
