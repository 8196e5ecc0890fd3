/*
 * Sets only the report layout, with no listeners, intent extras or data loading.
 */
package com.selsavan.activity;

import android.os.Bundle;

import com.selsavan.R;

/**
 * 聊天之举报
 *
 */
public class MsgUserReportActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_msg_user_report_activity);
	}

}
