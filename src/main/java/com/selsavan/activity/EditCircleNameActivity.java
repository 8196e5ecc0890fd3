/*
 * Lets the user edit a circle name prefilled from the intent's "initValue", with a button that
 * clears the field. A non-blank name is returned with result code 1 under "returnedData" before
 * the screen closes. The keyboard action shows a toast and keeps the screen open when the name is
 * blank. The confirm button calls setResult directly, so a blank name there just closes the screen
 * without a result.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.tools.T;

/****
 * 编辑圈子名称
 *
 */
public class EditCircleNameActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout ivBackIcon;
	private LinearLayout llClearInput;
	private EditText etCircleName;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_edit_circle_name_activity);
		ivBackIcon = (RelativeLayout)findViewById(R.id.rl_back_icon);
		llClearInput = (LinearLayout)findViewById(R.id.ll_clear_input);
		etCircleName = (EditText)findViewById(R.id.et_circle_name);
		etCircleName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(etCircleName.getText().toString().trim().length() == 0){
					T.ShortToast("圈子名称不能为空");
				}else{
					setResult();
				}
				// Returning false lets the editor's default action run in both branches.
				return false;
			}
		});
		TextView confirmTv = (TextView)findViewById(R.id.rctv_confirm);
		ivBackIcon.setOnClickListener(this);
		llClearInput.setOnClickListener(this);
		confirmTv.setOnClickListener(this);
		String initValue = getIntent().getStringExtra("initValue");
		etCircleName.setText(initValue);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.rctv_confirm:
			setResult();
			break;
		case R.id.ll_clear_input:
			// Clears the field only; nothing is returned until the user confirms.
			etCircleName.setText("");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The name is returned untrimmed even though the blank check trims it, so leading and trailing
	 * spaces reach the caller.
	 */
	private void setResult(){
		String name = etCircleName.getText().toString();
		if(name != null && !name.trim().equals("")){
			Intent intent =new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("returnedData", name);
			bundle.putString("activityClass", EditCircleNameActivity.class.getName());
			intent.putExtras(bundle);
			setResult(1, intent);
		}
		finish();
	}
}
