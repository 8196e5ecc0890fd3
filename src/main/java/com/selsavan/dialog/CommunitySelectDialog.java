/*
 * Confirmation for switching community. show(name, model) stores the target and fills in the text,
 * and confirm compares the target's id with MyApp's current community id.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CommunityModel;

/**
 * 切换当前社区确认框。确定后把所选社区设为当前社区并回调(社区, false)；
 * 所选的就是当前社区时不做切换，回调(社区, true)
 */
public class CommunitySelectDialog extends Dialog {
	private TextView contentTv;
	/**
	 * Set only by show(String, CommunityModel), and the confirm listener reads it, so the dialog
	 * must be opened through that method.
	 */
	private CommunityModel model;

	public CommunitySelectDialog(Activity activity, final SelsaVanMsgListener listener) {
		super(activity, R.style.dialogstyle);
		setContentView(R.layout.layout_dialog_confirm);
		contentTv = (TextView) findViewById(R.id.tv_content);
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (model.getCommunity_id() == MyApp.getInstance().getCommunityId()) {
					listener.retuenResult(model, true);
				} else {
					MyApp.getInstance().setCommunity(model);
					listener.retuenResult(model, false);
				}
			}
		});
	}

	public void show(String name, CommunityModel model) {
		this.model = model;
		contentTv.setText("确定切换到" + name + "吗？");
		// super.show is called because this show takes two arguments and is an overload, not an
		// override.
		super.show();
	}
}
