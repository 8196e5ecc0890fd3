/*
 * Screen for creating or editing a photo album, chosen by the "action" intent extra. In update
 * mode it preloads the name, description, cover and four 0/1 flags from the intent and sets the
 * toggles to match. The name and description are edited in child screens and copied back in
 * onActivityResult, while toggle listeners keep the flag fields current. The header's right button
 * checks the fields and posts them with the shared API client. A reply with code 0 returns result
 * code 1 to the caller and closes the screen; update mode also offers a confirmed delete.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.AlbumDeleteDialog;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.tools.MD5Util;
import com.selsavan.tools.T;
import com.zcw.togglebutton.ToggleButton;

public class UserAlbumCreateUpdateActivity extends BaseActivity {
	private String action;
	/**
	 * Stays 0 in create mode; only initUpdateUi sets it from the intent, and the update and delete
	 * requests send it.
	 */
	private long album_id = 0;
	private String album_name;
	private String album_desc;
	private Bitmap bitmap;
	private String cover;
	/**
	 * These flags hold 0 or 1. The toggle listeners in initView write them, and the post methods
	 * send them as strings.
	 */
	private int is_password = 0;
	private int is_comment = 0;
	private int is_praise = 0;
	private int is_notice = 0;
	/**
	 * Holds the plain text from the password box until a post method overwrites it with its MD5
	 * hash. It is read from the box only when is_password is 1.
	 */
	private String password = "";

	private TextView headTitle;
	private TextView headRight;
	private TextView tvAlbumName;
	private TextView tvAlbumDesc;
	private ToggleButton tbAlbumPsw;
	private ToggleButton tbAlbumComment;
	private ToggleButton tbAlbumZan;
	private ToggleButton tbAlbumRemind;
	private EditText etAlbumPsw;
	private TextView tvAlbumCancel;
	private ImageView ivAlbumCover;

	private LoadProgressDialog progressDlg;
	private AlbumDeleteDialog deleteDlg;
	private Boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_album_create_update_activity);
		// Read before toSkip and initView because both branch on it. A missing or unknown action
		// sets up neither mode, and the right button then does nothing.
		action = getIntent().getStringExtra("action");

		toSkip();
		initView();
		// Created after the views are set up; only the submit methods show it, and they run from
		// clicks.
		progressDlg = new LoadProgressDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 绑定事件
	private void toSkip() {
		// 抬头
		(findViewById(R.id.rl_back_icon))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserAlbumCreateUpdateActivity.this.finish();
					}
				});
		// 右上角事件判断
		findViewById(R.id.tv_head_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the exact strings "createAlbum" and "updateAlbum" trigger a submit;
						// any other value is ignored.
						if (action != null) {
							if (action.equals("createAlbum"))
								submitCreate();
							else if (action.equals("updateAlbum"))
								submitUpdate();
						}
					}
				});
		// 编辑相册名
		findViewById(R.id.rl_album_name).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UserAlbumCreateUpdateActivity.this,
								UserAlbumEditNameActivity.class);
						// Both editor screens use request code 1. onActivityResult tells them
						// apart by the "activityClass" extra, not by the request code.
						startActivityForResult(intent, 1);
					}
				});
		// 编辑相册描述
		findViewById(R.id.rl_album_desc).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UserAlbumCreateUpdateActivity.this,
								UserAlbumEditDescActivity.class);
						startActivityForResult(intent, 1);
					}
				});
	}

	private void initView() {
		headTitle = (TextView) this.findViewById(R.id.activity_head_title_id);
		headRight = (TextView) this.findViewById(R.id.tv_head_right);
		tvAlbumName = (TextView) this.findViewById(R.id.tv_album_name);
		tvAlbumDesc = (TextView) this.findViewById(R.id.tv_album_desc);
		ivAlbumCover = (ImageView) this.findViewById(R.id.iv_album_cover);
		tbAlbumPsw = (ToggleButton) this.findViewById(R.id.tb_album_psw);
		tbAlbumComment = (ToggleButton) this
				.findViewById(R.id.tb_album_comment);
		tbAlbumZan = (ToggleButton) this.findViewById(R.id.tb_album_zan);
		tbAlbumRemind = (ToggleButton) this.findViewById(R.id.tb_album_remind);
		etAlbumPsw = (EditText) this.findViewById(R.id.et_album_psw);
		tvAlbumCancel = (TextView) this.findViewById(R.id.tv_album_cancel);
		// 限制密码位数
		LimitWordNum(etAlbumPsw, 16);
		// initUpdateUi sets the flags and toggle states before the listeners below are attached,
		// so the fields start with the intent's values.
		if (action != null) {
			if (action.equals("createAlbum"))
				initCreateUi();
			else if (action.equals("updateAlbum"))
				initUpdateUi();
		}
		// 开关逻辑
		tbAlbumPsw.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// The password box is shown only while the flag is 1, matching the submit methods,
				// which read the box only in that case.
				if (on) {
					is_password = 1;
					etAlbumPsw.setVisibility(View.VISIBLE);
				} else {
					is_password = 0;
					etAlbumPsw.setVisibility(View.GONE);
				}
			}
		});
		tbAlbumComment.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					is_comment = 1;
				} else {
					is_comment = 0;
				}
			}
		});
		tbAlbumZan.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					is_praise = 1;
				} else {
					is_praise = 0;
				}
			}
		});
		tbAlbumRemind.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					is_notice = 1;
				} else {
					is_notice = 0;
				}
			}
		});
		// 删除相册
		deleteDlg = new AlbumDeleteDialog(this, new DialogListener() {
			@Override
			public void retuenResult(int itemId) {
				if (itemId == 1) {
					postDeleteAlbum();
				}
			}
		});
	}

	// 初始化Create页
	private void initCreateUi() {
		headTitle.setText("创建相册");
		headRight.setText("完成");
		tvAlbumCancel.setVisibility(View.GONE);
	}

	// 初始化Update页
	private void initUpdateUi() {
		headTitle.setText("编辑相册");
		headRight.setText("保存");
		tvAlbumCancel.setVisibility(View.VISIBLE);
		// A missing extra leaves the id at 0 and each flag at 0.
		album_id = getIntent().getLongExtra("album_id", 0);
		album_name = getIntent().getStringExtra("album_name");
		album_desc = getIntent().getStringExtra("album_desc");
		cover = getIntent().getStringExtra("cover");
		is_password = getIntent().getIntExtra("is_password", 0);
		is_comment = getIntent().getIntExtra("is_comment", 0);
		is_praise = getIntent().getIntExtra("is_praise", 0);
		is_notice = getIntent().getIntExtra("is_notice", 0);
		tvAlbumName.setText(album_name);
		tvAlbumDesc.setText(album_desc);
		// 如果是私密相册，则打开开关
		if (is_password == 0) {
			tbAlbumPsw.toggleOff();
			etAlbumPsw.setVisibility(View.GONE);
		} else {
			tbAlbumPsw.toggleOn();
			etAlbumPsw.setVisibility(View.VISIBLE);
		}
		// 如果评论
		if (is_comment == 0) {
			tbAlbumComment.toggleOff();
		} else {
			tbAlbumComment.toggleOn();
		}
		// 如果有赞
		if (is_praise == 0) {
			tbAlbumZan.toggleOff();
		} else {
			tbAlbumZan.toggleOn();
		}
		// 如果有提醒
		if (is_notice == 0) {
			tbAlbumRemind.toggleOff();
		} else {
			tbAlbumRemind.toggleOn();
		}
		tvAlbumCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出Dialog提示是否删除相册
				deleteDlg.show();
			}
		});
	}

	private void submitCreate() {
		// 构建相册
		album_name = tvAlbumName.getText().toString();
		// Create rejects a trimmed value that is empty or equals the literal "请输入" shown as input
		// text. Each failed check shows a toast and stops before any request is sent.
		if (album_name.trim().equals("请输入") || album_name.trim().equals("")) {
			T.ShortToast("请添加相册名称");
		} else {
			album_desc = tvAlbumDesc.getText().toString();
			if (album_desc.trim().equals("请输入") || album_desc.trim().equals("")) {
				T.ShortToast("请添加相册描述");
			} else {
				if (is_password == 1) {
					password = etAlbumPsw.getText().toString().trim();
					if (password.equals("")) {
						T.ShortToast("密码不能为空");
						return;
					}
				}
				// A new album is always posted with an empty cover.
				cover = "";
				progressDlg.setMessage("正在创建相册...");
				progressDlg.show();
				postCreateAlbum();
			}
		}
	}

	private void submitUpdate() {
		// Update rejects only an exactly empty string, with no trim and no "请输入" check. cover
		// keeps the value read from the intent.
		album_name = tvAlbumName.getText().toString();
		if (album_name.equals("")) {
			T.ShortToast("请添加相册名称");
		} else {
			album_desc = tvAlbumDesc.getText().toString();
			if (album_desc.equals("")) {
				T.ShortToast("请添加相册描述");
			} else {
				if (is_password == 1) {
					password = etAlbumPsw.getText().toString().trim();
					if (password.equals("")) {
						T.ShortToast("密码不能为空");
						return;
					}
				}
				progressDlg.setMessage("正在编辑相册...");
				progressDlg.show();
				postUpdateAlbum();
			}
		}
	}

	private void postUpdateAlbum() {
		// The hash replaces the field in place, and the hashed value is sent whether or not
		// is_password is 1.
		password = MD5Util.get32MD5(password);
		AjaxParams params = new AjaxParams();
		params.put("album_name", album_name);
		params.put("album_desc", album_desc);
		params.put("cover", cover);
		params.put("is_password", String.valueOf(is_password));
		params.put("password", password);
		params.put("is_comment", String.valueOf(is_comment));
		params.put("is_praise", String.valueOf(is_praise));
		params.put("is_notice", String.valueOf(is_notice));
		params.put("album_id", String.valueOf(album_id));

		// All three requests go through the shared client from MyApp, and each calls cancleTask on
		// it before posting.
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post(
				"http://app.albumhost.example/AppServer/album/updateAlbumInfo", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						progressDlg.dismiss();
						// The reply is parsed as a JSON object. Code 0 is success; any other code
						// shows the server's "msg" field as a toast and keeps the screen open.
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
	
						if (code == 0) {
							// 成功
							T.ShortToast("修改成功");
							
							setResult();
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						
						// The progress dialog is dismissed on failure as well as success, so it
						// never stays up after a request ends.
						progressDlg.dismiss();
						super.onFailure(t, errorNo, strMsg);
						T.ShortToast("网络异常");
					}
				});
	}

	private void postCreateAlbum() {
		password = MD5Util.get32MD5(password);
		AjaxParams params = new AjaxParams();
		params.put("album_name", album_name);
		params.put("album_desc", album_desc);
		params.put("cover", cover);
		params.put("is_password", String.valueOf(is_password));
		params.put("password", password);
		params.put("is_comment", String.valueOf(is_comment));
		params.put("is_praise", String.valueOf(is_praise));
		params.put("is_notice", String.valueOf(is_notice));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post(
				"http://app.albumhost.example/AppServer/album/createAlbum", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						progressDlg.dismiss();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
	
						if (code == 0) {
							// 成功
							T.ShortToast("创建成功");
							// 返回到相册列表Activity
							setResult();
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						
						super.onFailure(t, errorNo, strMsg);
						progressDlg.dismiss();
						T.ShortToast("网络异常");
					}
				});
	}

	private void postDeleteAlbum() {
		AjaxParams params = new AjaxParams();
		params.put("album_id", Long.toString(album_id));
		// The delete request always sends page 0 and row 20 alongside the album id.
		params.put("page", String.valueOf(0));
		params.put("row", String.valueOf(20));
		
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post(
				"http://app.albumhost.example/AppServer/album/deleteAlbum", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						// Unlike create and update, delete shows no progress dialog, so nothing
						// needs dismissing here.
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");

						if (code == 0) {
							// 成功
							T.ShortToast("删除成功");
							
							setResult();
						} else {
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						
						super.onFailure(t, errorNo, strMsg);
						T.ShortToast("网络异常");
					}
				});
	}

	// 重写启动器监听方法 （编辑名字、描述）
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with non-null data is handled. The child screen names itself in
		// "activityClass", and its edited text replaces the matching view's text, which the submit
		// methods read later.
		if (resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			if (activityClass != null
					&& activityClass.trim().equals("UserAlbumEditNameActivity")) {
				String editName = bundle.getString("editName");
				tvAlbumName.setText(editName);
			} else if (activityClass != null
					&& activityClass
							.trim()
							.equals("UserAlbumEditDescActivity")) {
				String editDesc = bundle.getString("editDesc");
				tvAlbumDesc.setText(editDesc);
			}
		}
	}

	// 密码输入框限制位数
	public void LimitWordNum(final EditText editText, final int maxword) {
		if (editText != null) {
			editText.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					temp = s;
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The selection is read after the edit, so with no selection, start and end
					// both sit just past the newly typed character.
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					// Example with maxword 16: typing a 17th character at the end leaves the
					// cursor at 17. delete(16, 17) removes that character, and the cursor is put
					// back at 16.
					if (temp.length() > maxword) {
						s.delete(selectionStart - 1, selectionEnd);
						// 删除一个字符后光标前移一位
						int tempSelection = selectionStart - 1;
						// setText replaces the content and resets the cursor, so setSelection
						// restores it one place before where it was.
						editText.setText(s);
						editText.setSelection(tempSelection);
					}
				}
			});
		}
	}

	// 设置返回数据
	private void setResult() {
		// Returns result code 1 with "activityClass" set to this screen's name, then finishes.
		// This follows the same convention onActivityResult here expects from the editor screens.
		// The create, update and delete success paths all end here.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "UserAlbumCreateUpdateActivity");
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}
}
