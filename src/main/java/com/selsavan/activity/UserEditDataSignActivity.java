/*
 * Edits a personal signature of up to 30 characters and shows a live "n/30" counter under the
 * field. init() draws the counter at zero and attaches a TextWatcher. After every edit the watcher
 * trims any overflow and redraws the counter through showCount. The header's right button returns
 * the text to the caller with result code 1 and an activityClass tag. The back icon closes the
 * screen without setting a result.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.AppManager;

public class UserEditDataSignActivity extends BaseActivity {
	private EditText et_sign;
	private TextView tv_worknum;
	private SpannableString ss;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_dataedit_sign);
		AppManager.getAppManager().addActivity(this);
		init();
		toskip();
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
	private void toskip() {
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               finish();
            }
        });

		findViewById(R.id.tv_head_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is sent untrimmed, so leading and trailing spaces are kept.
				String content=et_sign.getText().toString();
				Intent intent=new Intent();
				Bundle temp=new Bundle();
				temp.putString("activityClass", "UserEditDataSignActivity");
				temp.putString("textcontent",content);
				intent.putExtras(temp);
				setResult(1, intent);
				finish();
			}
		});

	}
	private void init() {
		et_sign = (EditText) findViewById(R.id.et_sign);
		tv_worknum = (TextView) findViewById(R.id.tv_worknum);
		// The counter is drawn before any text exists, so " 0/30" shows as soon as the screen
		// opens.
		showCount(0);
		LimitWordNum(et_sign, 30);
	}
	// 设置备注的字数限制
		public void LimitWordNum(EditText editText, final int maxWords) {
			// A null EditText gets no watcher and therefore no limit.
			if (editText != null) {
				editText.addTextChangedListener(new TextWatcher() {
					private CharSequence temp;
					private int selectionStart;
					private int selectionEnd;


					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// The CharSequence received before the change is kept, and
						// afterTextChanged checks its length against the limit.
						temp = s;
					}
					public void afterTextChanged(Editable s) {
						selectionStart = editText.getSelectionStart();
						selectionEnd = editText.getSelectionEnd();
						// EditText中的总字数
						if (temp.length() > maxWords) {
							s.delete(selectionStart - 1, selectionEnd);
							int tempSelection = selectionStart;
							// The text is set again and the cursor is put back at the saved start
							// offset.
							editText.setText(s);
							editText.setSelection(tempSelection);
						}
						// The counter is redrawn after every change, whether or not anything was
						// deleted.
						showCount(s.length());
					}
				});
			}
		}

		/**
		 * The count is padded to two characters, so the fixed span ranges always fit. A count of 0
		 * gives " 0/30", 7 gives " 7/30" because 7/10 is 0, and 25 gives "25/30".
		 */
		public void showCount(int count){
					if(count == 0){

						ss = new SpannableString(" 0/30");
					}else{
						int i=count/10;
						if(i == 0){

							ss = new SpannableString(" "+ count + "/30");
						}else{
							ss = new SpannableString(count + "/30");
						}
					}
					// Characters 2 to 5 hold "/30", drawn small at 10dp in font_color2. Characters
					// 0 to 2 hold the count, drawn at 14dp in deep_bule_color.
					ss.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.font_color2)), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new AbsoluteSizeSpan(14, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字
					ss.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.deep_bule_color)), 0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//颜色
					ss.setSpan(new AbsoluteSizeSpan(10, true), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字
					tv_worknum.setText(ss);
	}
}
