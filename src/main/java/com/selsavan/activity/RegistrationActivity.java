/*
 * Lets the user join an activity by entering a description of at most 50 characters and picking
 * one photo, then uploads the photo and posts both to the server. The activity id comes from the
 * launching Intent. The photo picker returns through onActivityResult, which shows a 200x200
 * preview and stores the file path in bgFilePath. On commit, postCommit uploads that file at
 * 900x900, and its callback passes the returned value to the handler's case 1, which sends the
 * join request. MyBaseCallBack closes the screen only when the server answers with code 0.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;
import com.selsavan.widgets.SelsaVanTextView;

public class RegistrationActivity extends BaseActivity implements
		View.OnClickListener {
	private LoadProgressDialog dialog;

	/**
	 * 报名内容
	 */
	private EditText et_content;
	/**
	 * 报名内容统计
	 */
	private SelsaVanTextView rtv_content_count;

	private RelativeLayout rl_set_gone;
	private ImageView photo;
	private ImageView iv_cancel;
	private RelativeLayout rl_be_take;

	private Bitmap bgBitmap;
	private Handler handler;
	private LoadImgsUtils utils;
	private String bgFilePath = "";
	private long activity_id;
	private long ower_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rootView);

		dialog = new LoadProgressDialog(this);
		// Handles two message kinds: 0 updates the character counter from the text watcher, and 1
		// sends the join request once the upload has returned an image value.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// The count arrives under the key "nextText", which holds a length, not the
					// text itself.
					int lenth = msg.getData().getInt("nextText");
					rtv_content_count.setText(lenth + "");
					break;
				case 1:
					String img = msg.getData().getString("img");
					String url = "http://app.example/AppServer/activity/jionVote";
					String desc = et_content.getText().toString();
					AjaxParams params = new AjaxParams();
					// The id is sent as a decimal string, so an id of 42 becomes "42".
					params.put("activity_id", activity_id + "");
					params.put("desc", desc);
					params.put("img", img);
					MyApp.getApiClient().post(url, params,
							new MyBaseCallBack());
					break;

				default:
					break;
				}
			}
		};

		init();
	}

	private void init() {
		Intent intent = getIntent();
		// If the launching Intent carries no "activity_id" extra, id 1 is used.
		activity_id = intent.getLongExtra("activity_id", 1);
		initView();
	}

	private void initView() {
		// This utility is kept in a field because onActivityResult uses it for the preview
		// thumbnail.
		utils = new LoadImgsUtils(getApplicationContext());

		RelativeLayout ibt_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		ibt_back.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.content_et_id);
		et_content.addTextChangedListener(new TextChangeClickListen());
		rtv_content_count = (SelsaVanTextView) findViewById(R.id.rtv_content_count);
		Button btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);

		rl_set_gone = (RelativeLayout) findViewById(R.id.rl_set_gone);
		RelativeLayout rl_take_photo = (RelativeLayout) findViewById(R.id.rl_take_photo);
		rl_take_photo.setOnClickListener(this);
		rl_be_take = (RelativeLayout) findViewById(R.id.rl_be_take);
		photo = (ImageView) findViewById(R.id.photo);
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(this);

	}

	/**
	 * Runs only after onClick has checked that both the text and bgFilePath are non-empty, and
	 * after it has shown the progress dialog that this callback later dismisses.
	 */
	private void postCommit() {
		OssFileManager ofm = OssFileManager
				.getInstace(getApplicationContext());
		LoadImgsUtils loadImgsUtils = new LoadImgsUtils(getApplicationContext());
		// The callback dismisses the progress dialog before reading data, whatever isError is.
		// On error or null data nothing is posted; otherwise data.toString() becomes the img
		// parameter.
		ofm.uploadAsyncFileCache(bgFilePath, loadImgsUtils, 900, 900,
				new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object data, boolean isError) {
						dialog.dismiss();
						if (isError || data == null) {
							return;
						}
						String img = data.toString().trim();
						Message msg = new Message();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("img", img);
						msg.setData(bundle);
						// Calls handleMessage directly instead of sending the message, so case 1
						// runs on whichever thread delivers the upload callback.
						handler.handleMessage(msg);
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles any request code. Only a result code of 1 together with the "LoaderImgActivity"
		// tag is accepted, and only the first path in "imgs" is used.
		if (resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			if (activityClass.trim().equals("LoaderImgActivity")) {
				String[] imgs = bundle.getStringArray("imgs");
				if (imgs != null && imgs.length > 0) {
					String filePath = imgs[0];
					utils.imgExcute(photo, new ImgCallBack() {

						@Override
						public void resultImgCall(ImageView imageView,
								Bitmap bitmap, String filePath) {
							// A null bitmap leaves the preview, the stored bitmap and the path
							// unchanged.
							if (bitmap != null) {
								photo.setImageBitmap(bitmap);
								rl_set_gone.setVisibility(View.GONE);
								rl_be_take.setVisibility(View.VISIBLE);
								// The previous preview bitmap is recycled before it is replaced,
								// so only one decoded preview is held at a time.
								if (bgBitmap != null && !bgBitmap.isRecycled()) {
									bgBitmap.recycle();
								}

								bgBitmap = bitmap;
								bgFilePath = filePath;
							}
						}
					}, 200, 200, filePath);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.rl_take_photo:

			Intent intent = new Intent();
			intent.setClass(RegistrationActivity.this, LoaderImgActivity.class);
			intent.putExtra("isSingle", true);
			intent.putExtra("maxcount", 1);
			// Request code 1 and the single-image extras make the picker return one path, which
			// onActivityResult reads.
			startActivityForResult(intent, 1);

			break;
		case R.id.iv_cancel:
			// The views are swapped and bgFilePath is cleared, so the commit check needs a new
			// image. bgBitmap keeps its value.
			rl_set_gone.setVisibility(View.VISIBLE);
			rl_be_take.setVisibility(View.GONE);
			bgFilePath = "";
			break;
		case R.id.btn_commit:
			String content = et_content.getText().toString();
			// Both checks are required: typed text alone, or a photo alone, only shows the prompt
			// toast and does not upload.
			if (content == null || content.equals("") || bgFilePath == null
					|| bgFilePath.equals("")) {
				T.ShortToast("请输入内容和图片");
				return;
			} else {
				dialog.setMessage("正在上传资料");
				dialog.show();
				postCommit();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 监听文字变化
	 */
	private class TextChangeClickListen implements TextWatcher {

		/**
		 * Holds the full text from the latest onTextChanged, so afterTextChanged can read its
		 * length.
		 */
		private String nextText;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			nextText = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_content.getSelectionStart();
			editEnd = et_content.getSelectionEnd();

			Message msg = new Message();
			msg.what = 0;
			Bundle data = new Bundle();
			data.putInt("nextText", nextText.length());
			msg.setData(data);
			handler.sendMessage(msg);
			// If typing takes the text past 50 characters, the character before the cursor is
			// removed and the text is written back. For example, typing a 51st character at the
			// end gives editStart 51, which deletes range 50–51 and leaves 50 characters.
			if (nextText.length() > 50) {
				T.ShortToast("你达到最大数字");
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				et_content.setText(s);
				et_content.setSelection(tempSelection);
			}
		}

	}

	private class MyBaseCallBack extends BaseAjaxCallBack<String> {

		@Override
		protected void onMySuccess(String result) {
			JSONObject obj = JSON.parseObject(result);
			int code = obj.getIntValue("code");
			String msg = obj.getString("msg");
			// Code 0 closes the screen after showing the server message. Codes 1 to 3 only show
			// the message, and any other code does nothing.
			if (code == 0) {
				T.LongToast(msg);
				finish();
			} else if (code == 1) {
				T.LongToast(msg);

			} else if (code == 2) {
				T.LongToast(msg);
			} else if (code == 3) {
				T.LongToast(msg);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}

	}
}
