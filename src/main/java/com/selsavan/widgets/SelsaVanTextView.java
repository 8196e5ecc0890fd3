/*
 * TextView that takes the application font from MyApp when there is one; both constructors run the
 * two-argument one, so views built in code get it too.
 */
package com.selsavan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selsavan.app.MyApp;

/**
 * 使用应用字体的TextView
 */
public class SelsaVanTextView extends TextView {

	public SelsaVanTextView(Context context) {
		this(context, null);
	}

	public SelsaVanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (MyApp.getFont() != null) {
			setTypeface(MyApp.getFont());
		}
	}
}
