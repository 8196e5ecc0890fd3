/*
 * Asks for a short text reason and hands it to the listener when confirm is tapped. The input is
 * trimmed, and UIUtil.LimitWordNum is applied to the field with a limit of 20. Blank input is
 * reported as ("", true); any other input is reported as (text, false).
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.util.UIUtil;

public class ActivityJoinRefuseDialog extends Dialog {

	private SelsaVanMsgListener mListener;
	private Activity act;
	private TextView tvDesc;
	public ActivityJoinRefuseDialog(Context context,SelsaVanMsgListener mListener) {
		super(context, R.style.dialogstyle);
		act=(Activity)context;
		this.mListener=mListener;
		setContentView(R.layout.layout_dialog_activity_join_refuse);
		
		tvDesc=(TextView) findViewById(R.id.tv1);
		findViewById(R.id.tv_cencel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// et_content is assigned further down in the constructor, but the listener reads
				// it only on a click, which always comes after construction.
				String content=et_content.getText().toString().trim();
				if(content.length()>0)
				    ActivityJoinRefuseDialog.this.mListener.retuenResult(content, false);
				else ActivityJoinRefuseDialog.this.mListener.retuenResult("", true);
				dismiss();
			}
		});
		et_content = (EditText)findViewById(R.id.et_content);
		UIUtil.LimitWordNum(et_content, 20);
	}

	private int type=0;
	private EditText et_content;

	/**
	 * A type of 1 changes the prompt to the cancel-reason text. The change persists for later show
	 * calls on the same dialog; other values keep whatever text is already there.
	 */
	public void show(int type) {
		if(type==1){
			tvDesc.setText("请填写取消理由");
		}
		super.show();
	}

	
}
