/*
 * Chat input bar that switches among three input modes, text, emoji panel and voice panel, tracked
 * by selectedIndex as 0, 1 and 2, and hands sent text to a SelsaVanMsgListener. The mode buttons
 * call showKeyboard, showFaceView or showMic. Each of these hides or shows the emoji and mic
 * panels and swaps the three button icons so only the active mode shows its selected drawable.
 * Each mode button checks selectedIndex first, so tapping the mode already active does nothing.
 * The photo and camera buttons start activities for a result through the hosting Activity. Getters
 * expose the pager, text field and recording widgets for outside code to fill and drive.
 */
package com.selsavan.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.activity.SelectCameraActivity;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.SelsaVanMsgListener;

public class ChatKeyboardView extends LinearLayout {
	private LinearLayout llMic, llExpression;
	private ViewPager viewPager;
	private PasteEditText contentPasteEt;
	private Chronometer recordTimeTv;
	private TextView recordHintTv;
	private ImageView micIv;
	private InputMethodManager manager;
	private ImageView keyBoardBtnIv;
	private ImageView emojBtnIv;
	private ImageView micBtnIv;
	private Activity actvity;
	/**
	 * Current input mode: 0 text, 1 emoji panel, 2 voice panel; it starts at 0 and
	 * hideKeyboardFaceView sets it back to 0.
	 */
	private int selectedIndex = 0;
	/**
	 * Receives the sent text; it may stay null, and then send taps do nothing.
	 */
	private SelsaVanMsgListener listener;

	public ChatKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ChatKeyboardView(Context context) {
		this(context, null);
	}

	private void initView(Context context) {
		// Inflated with a null root, so the layout's own root params are not applied; params that
		// fill the width are set explicitly below.
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_chat_key_board_view, null);
		addView(view);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		llExpression = (LinearLayout) view.findViewById(R.id.ll_expression_id);
		llMic = (LinearLayout) view.findViewById(R.id.ll_mic);
		viewPager = (ViewPager) view.findViewById(R.id.vpager);
		contentPasteEt = (PasteEditText) view.findViewById(R.id.chat_content_et);
		recordTimeTv = (Chronometer) view.findViewById(R.id.record_time_id);
		recordHintTv = (TextView) view.findViewById(R.id.recording_hint);
		micIv = (ImageView) view.findViewById(R.id.mic_image);

		manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		keyBoardBtnIv = (ImageView) view.findViewById(R.id.key_board_id);
		emojBtnIv = (ImageView) view.findViewById(R.id.emoj_board_id);
		micBtnIv = (ImageView) view.findViewById(R.id.voice_btn_id);
		// The view must be built with an Activity context, because the photo and camera buttons
		// start activities for a result through it; any other context fails this cast.
		this.actvity = (Activity) context;

		contentPasteEt.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text field while the emoji or voice panel is open closes the panels
				// and returns to text mode.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (selectedIndex != 0) {
						showKeyboard();
						selectedIndex = 0;
					}
				}
				// Returning false lets the text field handle the touch as usual, so focus and
				// cursor placement still work.
				return false;
			}
		});

		view.findViewById(R.id.rl_send).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = contentPasteEt.getEditableText()
								.toString();
						// Text that is empty or only whitespace is not sent; otherwise the
						// untrimmed text is passed on, and the field is not emptied here, since
						// clear() does that.
						if (!content.trim().equals("")){
							if(listener != null)
							listener.retuenResult(content, false);
						}
					}
				});
		view.findViewById(R.id.rl_send).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String content = contentPasteEt.getEditableText()
								.toString();
						if (!content.trim().equals("")) {
							if (listener != null) {
								listener.retuenResult(content, false);
							}
						}
					}
				});

		contentPasteEt.setTypeface(MyApp.getFont());
		/**
		 * 点击键盘以展示键盘视图
		 */
		view.findViewById(R.id.key_board_id).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedIndex != 0) {
							showKeyboard();
							selectedIndex = 0;
						}
					}
				});
		/**
		 * 点击表情以显示表情视图
		 */
		view.findViewById(R.id.emoj_board_id).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedIndex != 1) {
							showFaceView();
							selectedIndex = 1;
						}
					}
				});
		/**
		 * 点击麦克风视图
		 */
		view.findViewById(R.id.voice_btn_id).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (selectedIndex != 2) {
							showMic();
							selectedIndex = 2;
						}
					}
				});
		/**
		 * 点击照片选择
		 */
		view.findViewById(R.id.pic_btn_id).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the image picker limited to one image in chat mode; the result
						// goes to the hosting Activity's onActivityResult with request code 1, not
						// to this view.
						Intent intent = new Intent();
						intent.setClass(actvity, LoaderImgActivity.class);
						// 设置Intent的Extra
						intent.putExtra("maxcount", 1);
						intent.putExtra("isChat", true);
						actvity.startActivityForResult(intent, 1);
					}
				});
		/**
		 * 点击拍摄
		 */
		view.findViewById(R.id.vedio_btn_id).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(actvity,
								SelectCameraActivity.class);
						// Request code 23 tells the hosting Activity's onActivityResult that the
						// result came from the camera screen.
						actvity.startActivityForResult(intent, 23);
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
		if (this.contentPasteEt != null)
			this.contentPasteEt.setText("");
	}

	public ImageView getMicImageView() {
		return micIv;
	}

	public Chronometer getMicRecordTimeTv() {
		return recordTimeTv;
	}

	public TextView getMicRecordHintTv() {
		return recordHintTv;
	}

	/**
	 * Collapses every input surface: hides the soft keyboard and both panels and restores the
	 * text-mode icons, so the next mode switch starts from index 0.
	 */
	public void hideKeyboardFaceView() {
		hideKeyboard();
		llMic.setVisibility(View.GONE);
		llExpression.setVisibility(View.GONE);
		keyBoardBtnIv.setImageResource(R.drawable.sr_wz_s);
		micBtnIv.setImageResource(R.drawable.sr_yy);
		emojBtnIv.setImageResource(R.drawable.sr_bq);
		selectedIndex = 0;
	}

	private void hideKeyboard() {
		// Uses the text field's window token, so this has an effect only after the view is
		// attached to a window.
		manager.hideSoftInputFromWindow(contentPasteEt.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	/**
	 * <br>功能描述:显示表情界面
	 */
	private void showFaceView() {
		// The soft keyboard is hidden first so it does not cover the emoji panel that is shown
		// next.
		hideKeyboard();
		llMic.setVisibility(View.GONE);
		llExpression.setVisibility(View.VISIBLE);// 显示表情界面
		keyBoardBtnIv.setImageResource(R.drawable.sr_wz);
		emojBtnIv.setImageResource(R.drawable.sr_bq_s);
		micBtnIv.setImageResource(R.drawable.sr_yy);
	}

	/**
	 * <br>功能描述:显示麦克风语音输入界面-
	 */
	private void showMic() {
		hideKeyboard();
		llExpression.setVisibility(View.GONE);
		llMic.setVisibility(View.VISIBLE);
		keyBoardBtnIv.setImageResource(R.drawable.sr_wz);
		emojBtnIv.setImageResource(R.drawable.sr_bq);
		micBtnIv.setImageResource(R.drawable.sr_yy_s);
	}

	/**
	 * <br>功能描述:显示文本输入键盘-
	 */
	private void showKeyboard() {
		// Only hides both panels and swaps the icons; it does not request the soft keyboard
		// itself.
		llExpression.setVisibility(View.GONE);
		llMic.setVisibility(View.GONE);
		keyBoardBtnIv.setImageResource(R.drawable.sr_wz_s);
		emojBtnIv.setImageResource(R.drawable.sr_bq);
		micBtnIv.setImageResource(R.drawable.sr_yy);
	}
}
