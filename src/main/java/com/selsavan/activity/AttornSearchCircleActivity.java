/*
 * Shows a single circle member passed in as a serializable extra and lets the user mark and
 * confirm them as the target of a setMemberPower request with value 3. The selected state of
 * rl_selector is the only record of the choice. tv_submit reads it together with the member's type
 * before opening the confirmation dialog. On success the screen sets result code 1 with the same
 * activityClass extra as the list screen and finishes.
 */
package com.selsavan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.model.CircleMemberModel;
import com.selsavan.tools.T;
import com.selsavan.widgets.CircularImage;

import org.json.JSONArray;

public class AttornSearchCircleActivity extends BaseActivity implements
		OnClickListener {

	private CircleMemberModel member;
	private TextView tv_power;
	private LinearLayout rl_selector;
	private TextView tv_selector_member;
	private long circle_id;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attorn_search_circle);
		initView();
	}

	private void initView() {
		// Requires a member extra whose type is a numeric string. Here type is the member's own
		// role, whereas the list screen takes it from the intent.
		member = (CircleMemberModel) this.getIntent().getExtras()
				.getSerializable("member");
		type = Integer.parseInt(member.getType());
		// Defaults to 0 when no circle_id is passed.
		circle_id = getIntent().getLongExtra("circle_id", 0);
		rl_selector = (LinearLayout) findViewById(R.id.rl_selector);
		rl_selector.setSelected(false);
		rl_selector.setOnClickListener(this);
		RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		iv_back.setOnClickListener(this);
		TextView tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		CircularImage iv_head_icon = (CircularImage) findViewById(R.id.iv_head_icon);
		MyApp.getCCBmp().display(iv_head_icon, member.getHeadicon());
		ImageView iv_quanzhu = (ImageView) findViewById(R.id.iv_quanzhu);
		LinearLayout ll_pic = (LinearLayout) this.findViewById(R.id.ll_pic);
		tv_power = (TextView) findViewById(R.id.tv_power);
		// Type 1 hides the badge area, while 2 and 3 set its label and icon. Any other value
		// leaves the layout's defaults.
		switch (type) {
		case 1:
			ll_pic.setVisibility(View.GONE);
			break;
		case 2:
			tv_power.setText("管理员");
			ll_pic.setVisibility(View.VISIBLE);
			iv_quanzhu.setImageResource(R.drawable.guanliyuan);
			break;
		case 3:
			tv_power.setText("圈主");
			ll_pic.setVisibility(View.VISIBLE);
			iv_quanzhu.setImageResource(R.drawable.quanzhu);
			break;
		}
		TextView tv_nikyname = (TextView) findViewById(R.id.tv_nikyname);
		tv_nikyname.setText(member.getNickname());
		TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
		ImageView iv_mark = (ImageView) findViewById(R.id.iv_mark);
		// A signature is preferred and shows the mark icon. A description alone hides the icon,
		// and with neither the text row is hidden.
		if (member.getSign() != null) {
			tv_desc.setText(member.getSign());
			tv_desc.setVisibility(View.VISIBLE);
			iv_mark.setVisibility(View.VISIBLE);
		} else if (member.getDesc() != null) {
			iv_mark.setVisibility(View.GONE);
			tv_desc.setText(member.getDesc());
			tv_desc.setVisibility(View.VISIBLE);
		} else {
			iv_mark.setVisibility(View.GONE);
			tv_desc.setVisibility(View.GONE);
		}
		tv_selector_member = (TextView) findViewById(R.id.tv_selector_member);
		tv_selector_member.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.tv_submit:
			// A member whose type is already 3 is treated as not selectable, so the dialog never
			// opens for them.
			if (!rl_selector.isSelected()||type==3) {
				T.ShortToast("请选择成员");
				return;
			}else{
				final Dialog atton_circle_dialog = new Dialog(AttornSearchCircleActivity.this);
				atton_circle_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.dialog_atton_circle, null);
				view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						atton_circle_dialog.dismiss();
					}
				});
				view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses right after sending; the request callbacks report the outcome.
						attornQuanzhu();
						atton_circle_dialog.dismiss();
					}
				});
				atton_circle_dialog.setContentView(view);
				atton_circle_dialog.show();
			}
			break;
		case R.id.rl_selector:
			// Toggles the row and its marker together so their selected states never diverge.
			if (rl_selector.isSelected()) {
				rl_selector.setSelected(false);
				tv_selector_member.setSelected(false);
			} else {
				rl_selector.setSelected(true);
				tv_selector_member.setSelected(true);
			}
			break;
		}
	}
	
	/**
	 * Posts the member's user id as a one-element JSON array with value 3 for this circle.
	 */
	private void attornQuanzhu() {
		JSONArray targetid = new JSONArray();
		targetid.put(member.getUser_id());
		String url = "http://api.app.example/AppServer/circle/setMemberPower";
		final AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id + "");
		params.put("targetid", targetid + "");
		params.put("value", "3");
		MyApp.getInstance();
		MyApp.getApiClient().post(url, params,
				new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						// Any reply delivered to onMySuccess closes the screen with result code 1;
						// the response body is not read.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("activityClass", "AttornCircleActivity");
						intent.putExtras(bundle);
						setResult(1, intent);
						finish();
						T.LongToast("转让圈子成功");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						T.LongToast("转让圈子失败");
					}

				});
	}

}
