/*
 * Edits an album description: a text watcher caps input at 20 characters, a counter shows "n/20"
 * as the user types, and confirming returns the trimmed text to the caller with result code 1 and
 * the extras "activityClass" and "editDesc".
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.tools.T;

/**
 * 编辑简介
 */
public class UserAlbumEditDescActivity extends BaseActivity {	
   private EditText etAlbumDesc;
   private TextView tvWorknum;
   private  SpannableString ss;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_album_edit_desc);
		toSkip();
		etAlbumDesc = (EditText) findViewById(R.id.et_album_desc);
		tvWorknum = (TextView) findViewById(R.id.tv_worknum);
		// The limit of 20 must match the "/20" written into showCount's counter text.
		LimitWordNum(etAlbumDesc, 20);
		showCount(0);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void toSkip() {
		findViewById(R.id.rl_back_icon).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.tv_head_right).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						submit();
					}
				});
	}
	
	/**
	 * 确定
	 */
	private void submit() {
		// Whitespace-only input trims to empty and is rejected, so the screen stays open.
		String text = etAlbumDesc.getText().toString().trim();
		if(text ==null || text.equals("")){
			T.ShortToast("请输入描述");
			return;
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("activityClass", "UserAlbumEditDescActivity");
			bundle.putString("editDesc", text);
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
		}		
	}
	
	/**
	 * After each edit, if the text is longer than maxWords, the character just before the cursor
	 * through the selection end is deleted and the cursor is put back, then the counter is updated
	 * with the resulting length.
	 */
	public void LimitWordNum(final EditText editText,final int maxWords) {
		if (editText != null) {
			editText.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					temp = s;
				}
				@Override
				public void afterTextChanged(Editable s) {
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					if (temp.length() > maxWords) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						editText.setText(s);
						editText.setSelection(tempSelection);
					}
					int i = s.length();
					showCount(i);
				}
			});
		}
	}
	
	/**
	 * 显示输入了文字数
	 * @param count 输入了多少字符
	 */
	public void showCount(int count){
		// The counter text is always five characters long, so the fixed span ranges fit: 0 gives "
		// 0/20", 7 gives " 7/20" (7/10 is 0, so it gets a leading space), and 15 gives "15/20".
		if(count==0){
			  ss = new SpannableString(" 0/20");
		}
		else{
			  int i = count/10;
			  if(i==0){
				  ss = new SpannableString(" "+count+"/20");
			  }else{
				  ss = new SpannableString(count+"/20");
			  }			 
		}	
		// Characters 2 to 5 are "/20", in font_color2 at 10sp; characters 0 to 2 are the padded
		// count, in deep_bule_color at 14sp.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color2)), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置颜色  
		ss.setSpan(new AbsoluteSizeSpan(14, true), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.deep_bule_color)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置颜色
        ss.setSpan(new AbsoluteSizeSpan(10, true), 2,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvWorknum.setText(ss);
	}

}
