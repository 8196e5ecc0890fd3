/*
 * Bottom menu with three application entries and a cancel button. Every tap dismisses the dialog
 * and then starts the matching activity from the host activity. The manager and circle entries
 * start their screen only when MyApp's community-member check on the activity returns true.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.selsavan.R;
import com.selsavan.activity.ApplyCircle1Activity;
import com.selsavan.activity.ApplyCommunityActivity;
import com.selsavan.activity.ApplyManagerActivity;
import com.selsavan.app.MyApp;

/**
 * 我的申请：申请加入社区、申请成为管理员、申请创建圈子
 */
public class ApplyJoinDialog extends Dialog implements View.OnClickListener {
	private Activity activity;

	public ApplyJoinDialog(Activity activity) {
		super(activity, R.style.dialogstyle3);
		this.activity = activity;
		setContentView(R.layout.layout_dialog_apply_join);
		getWindow().setWindowAnimations(R.style.dialoganimstyle);
		findViewById(R.id.tv_apply_community).setOnClickListener(this);
		findViewById(R.id.tv_apply_manager).setOnClickListener(this);
		findViewById(R.id.tv_apply_circle).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the switch means cancel, and any id not listed, simply closes the
		// dialog.
		dismiss();
		switch (v.getId()) {
		case R.id.tv_apply_community:
			activity.startActivity(new Intent(activity, ApplyCommunityActivity.class));
			break;
		case R.id.tv_apply_manager:
			// 先验证是否是社区成员
			if (MyApp.getInstance().verificateCommunityMembers(activity)) {
				activity.startActivity(new Intent(activity, ApplyManagerActivity.class));
			}
			break;
		case R.id.tv_apply_circle:
			if (MyApp.getInstance().verificateCommunityMembers(activity)) {
				// Request code 1 sends the circle application's result back to the host activity's
				// onActivityResult.
				activity.startActivityForResult(new Intent(activity, ApplyCircle1Activity.class), 1);
			}
			break;
		default:
			break;
		}
	}
}
