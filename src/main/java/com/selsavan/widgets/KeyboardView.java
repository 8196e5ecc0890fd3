/*
 * Comment input bar built from an inflated layout: a text field, an emoji button that swaps
 * between the emoji panel and the soft keyboard, and a send button that hands non-blank text to
 * the listener. The caller fills the exposed ViewPager with emoji pages. Sending does not empty
 * the field; that is left to clear().
 */
package com.selsavan.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.SelsaVanMsgListener;

/**
 * 评论输入栏：输入框、表情按钮、发送按钮，以及表情面板（由调用者给ViewPager设置表情页）
 */
public class KeyboardView extends LinearLayout {
	private LinearLayout llExpression; //表情面板
	private ViewPager viewPager;
	private PasteEditText contentPasteEt;
	private ImageView emojBtnIv;
	private InputMethodManager manager;
	private SelsaVanMsgListener listener;

	public KeyboardView(Context context) {
		this(context, null);
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflates into this view itself, so the findViewById calls below search the layout's
		// children.
		LayoutInflater.from(context).inflate(R.layout.layout_keyboard_view, this);
		llExpression = (LinearLayout) findViewById(R.id.ll_expression_id);
		viewPager = (ViewPager) findViewById(R.id.vpager);
		contentPasteEt = (PasteEditText) findViewById(R.id.chat_content_et);
		emojBtnIv = (ImageView) findViewById(R.id.emoj_board_id);
		manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		contentPasteEt.setTypeface(MyApp.getFont());

		// 点击输入框时收起表情面板，回到文字输入
		contentPasteEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& llExpression.getVisibility() == View.VISIBLE) {
					hideFaceView();
				}
				// Returning false lets the field still handle the touch, placing the cursor and
				// opening the keyboard.
				return false;
			}
		});
		/**
		 * 表情按钮：显示表情面板，再点一次回到键盘
		 */
		emojBtnIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (llExpression.getVisibility() == View.VISIBLE) {
					hideFaceView();
					// The field takes focus first, so the keyboard opens for it.
					contentPasteEt.requestFocus();
					manager.showSoftInput(contentPasteEt, 0);
				} else {
					showFaceView();
				}
			}
		});
		findViewById(R.id.rl_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentPasteEt.getEditableText().toString();
				// Whitespace-only text is dropped, but non-blank text is sent untrimmed.
				if (!content.trim().equals("") && listener != null) {
					listener.retuenResult(content, false);
				}
			}
		});
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public PasteEditText getPasteEditText() {
		return contentPasteEt;
	}

	public void setOnSelsavanListener(SelsaVanMsgListener l) {
		this.listener = l;
	}

	// 清空内容
	public void clear() {
		contentPasteEt.setText("");
	}

	/**
	 * 回复某人时的输入框提示
	 */
	public void setEditTextHint(String nickName) {
		contentPasteEt.setHint("回复" + nickName);
	}

	private void showFaceView() {
		// Hides the keyboard so only the panel is shown; the button icon then marks the panel as
		// open.
		manager.hideSoftInputFromWindow(contentPasteEt.getWindowToken(), 0);
		llExpression.setVisibility(View.VISIBLE);
		emojBtnIv.setImageResource(R.drawable.sr_bq_s);
	}

	private void hideFaceView() {
		// Only swaps the panel and icon; where typing should resume, the caller reopens the
		// keyboard itself, as the emoji button does.
		llExpression.setVisibility(View.GONE);
		emojBtnIv.setImageResource(R.drawable.sr_bq);
	}
}
