/*
 * Lets the user edit a circle description, showing a live character count as they type. Tapping
 * confirm or using the keyboard's editor action hands the text back to the caller with result code
 * 1 and then closes. Blank text closes the screen without setting a result. The back icon closes
 * without returning anything.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;

/***
 * 编辑圈子介绍
 * 
 */
public class EditCircleDescActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout ivBackIcon;
	private EditText etCircleDesc;
	private TextView rctvWordCount;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_edit_circle_desc_activity);
		ivBackIcon = (RelativeLayout)findViewById(R.id.rl_back_icon);
		etCircleDesc = (EditText)findViewById(R.id.et_circle_desc);
		rctvWordCount = (TextView)findViewById(R.id.rctv_word_count);
		TextView confirmTv = (TextView)findViewById(R.id.rctv_confirm);
		confirmTv.setOnClickListener(this);
		ivBackIcon.setOnClickListener(this);

		etCircleDesc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				setResult();
				// Returning false lets the editor's default handling continue after the result is
				// set.
				return false;
			}
		});
		
		etCircleDesc.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				// The count is the number of characters, including spaces and line breaks.
				rctvWordCount.setText(""+number);
			}
		});
		
		String initValue = getIntent().getStringExtra("initValue");
		// The watcher is attached before this call, so the count already shows the length of the
		// initial text.
		etCircleDesc.setText(initValue);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			EditCircleDescActivity.this.finish();
			break;
		case R.id.rctv_confirm:
			setResult();
			break;

		default:
			break;
		}
	}

	/**
	 * The result carries the fully qualified class name under "activityClass" and the text under
	 * "returnedData". Whitespace-only input sets no result, so the caller gets the default result
	 * code.
	 */
	private void setResult(){
		String desc = etCircleDesc.getText().toString();
		if(desc != null && !desc.trim().equals("")){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("activityClass", EditCircleDescActivity.class.getName());
			bundle.putString("returnedData", desc);
			intent.putExtras(bundle);
			setResult(1, intent);
		}
		finish();
	}
}
