// Stand-in for the zcw ToggleButton library (com.zcw.togglebutton): an on/off switch view.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A click flips the switch and tells the listener; toggleOn/toggleOff set it and tell the listener;
 * setToggleOn/setToggleOff set it quietly.
 */
public class ToggleButton extends View {
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean toggleOn;
	private OnToggleChanged listener;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public void toggle() {
		set(!toggleOn, true);
	}

	public void toggleOn() {
		set(true, true);
	}

	public void toggleOff() {
		set(false, true);
	}

	public void setToggleOn() {
		set(true, false);
	}

	public void setToggleOn(boolean on) {
		set(on, false);
	}

	public void setToggleOff() {
		set(false, false);
	}

	private void set(boolean on, boolean notify) {
		toggleOn = on;
		invalidate();
		if (notify && listener != null) {
			listener.onToggle(on);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float r = h / 2;
		// Fixed colors and no knob animation here; the library animates the switch and takes its
		// colors from view attributes.
		paint.setColor(toggleOn ? Color.rgb(76, 217, 100) : Color.rgb(220, 220, 220));
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(toggleOn ? getWidth() - r : r, r, r - 2, paint);
	}
}
