/*
 * Bottom dialog for choosing who may chat or post in a circle. The title follows settingType.
 * Tapping an option dismisses the dialog and reports ALL_MEMBER or MASTER_AND_ADMIN with isError
 * false.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.interfaces.SelsaVanMsgListener;

/**
 * 圈子聊天/发布权限选择，回调所选权限值
 */
public class ChatPostPermissionSelectDialog extends Dialog implements View.OnClickListener {
	public static final int ALL_MEMBER = 0; // 所有成员
	public static final int MASTER_AND_ADMIN = 1; // 圈主和管理员

	private SelsaVanMsgListener listener;

	/**
	 * @param settingType 1 发布权限设置 0 聊天权限设置
	 */
	public ChatPostPermissionSelectDialog(Activity activity, int settingType, SelsaVanMsgListener listener) {
		super(activity, R.style.dialogstyle3);
		this.listener = listener;
		setContentView(R.layout.layout_dialog_chat_post_permission);
		getWindow().setWindowAnimations(R.style.dialoganimstyle);
		((TextView) findViewById(R.id.tv_title)).setText(settingType == 1 ? "发布权限设置" : "聊天权限设置");
		findViewById(R.id.tv_all_member).setOnClickListener(this);
		findViewById(R.id.tv_master_and_admin).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// After dismissing, cancel matches neither check, so it closes the dialog without a
		// callback.
		dismiss();
		if (v.getId() == R.id.tv_all_member) {
			listener.retuenResult(ALL_MEMBER, false);
		} else if (v.getId() == R.id.tv_master_and_admin) {
			listener.retuenResult(MASTER_AND_ADMIN, false);
		}
	}
}
