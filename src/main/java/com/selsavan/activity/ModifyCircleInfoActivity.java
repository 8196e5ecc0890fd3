/*
 * Lets the user edit a circle's icon, cover, name, description and centre location, then sends
 * them all in one update request. On create it reads circle_id from the intent, binds the views
 * and fetches the current circle info, which fills the text views and the params fields. Each
 * editable row opens another activity with startActivityForResult. onActivityResult picks a branch
 * from the activityClass string in the returned bundle and updates views or fields. On confirm,
 * getDatas copies the name and description from the views, then either uploads the cropped bitmap
 * first (upBitmap calls commint on success) or calls commint directly.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.Circle;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;

public class ModifyCircleInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView rctvConfirm; // 确定
	private RelativeLayout ivBackIcon; // 返回图标
	private TextView rctvCircleName;
	private TextView rctvCircleCentre;
	private TextView rctvCircleDesc;
	private LinearLayout llCircleDesc;
	private RelativeLayout rlCircleIcon;
	private RelativeLayout rlCircleBgImg;
	private RelativeLayout rlCircleCentre;
	private RelativeLayout rlCircleName;

	private ImageView circleIv;// 圈子头像图标

	/**
	 * Stays 0 until the circle info or the address picker supplies a value; commint sends it as
	 * text, so 0 becomes "0.0".
	 */
	private double latitude = 0.000000; // 纬度
	private double longitude = 0.000000; // 经度
	private String address = ""; // 地址
	/**
	 * Set only after a successful crop. On confirm it decides whether the icon is uploaded before
	 * the update request, and it is cleared once the upload reports no error.
	 */
	private Boolean ischange = false; // 图片是否被修改
	/**
	 * Stays null until getCircleInfo succeeds with non-blank data; the confirm, icon and cover
	 * clicks do nothing while it is null.
	 */
	private Circle circle; // 圈子对象

	private LoadProgressDialog progressDialog = null; // 加载圈
	/**
	 * Starts as the server's headicon and is replaced by the uploaded URL, so an icon that was
	 * never re-cropped is resent unchanged.
	 */
	private String paramsHeadicon;// 头像
	/**
	 * Holds the cover paths joined by commas, as sent in the bg field; onActivityResult builds it
	 * from the cover screen's result.
	 */
	private String paramsBg; // 封面
	private String paramsName;// 圈子名
	private String paramsDesc;// 圈子描述
	private String paramsCircle_id;// 圈子id

	/**
	 * After a crop this activity holds the bitmap: the previous one is recycled when replaced, and
	 * onDestroy recycles the last one.
	 */
	private Bitmap bitmap;// 裁剪后的头像
	private long circle_id;// 圈子ID
	private ArrayList<String> imageNetPaths;// 选中的图片集
	private String bgNetPaths;// 远程图片封面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_circle_info_activity);
		// A missing extra gives 0, and both requests then send "0" as circle_id.
		circle_id = getIntent().getLongExtra("circle_id", 0L);
		paramsCircle_id = String.valueOf(circle_id);
		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Cleared after recycling so no later code draws a recycled bitmap.
		bitmap = null;
	}

	private void initview() {
		ivBackIcon = (RelativeLayout) findViewById(R.id.rl_back_icon);
		circleIv = (ImageView) findViewById(R.id.iv_circle_icon);
		rctvConfirm = (TextView) findViewById(R.id.rctv_confirm);
		rctvCircleName = (TextView) findViewById(R.id.rctv_circle_name);
		rctvCircleCentre = (TextView) findViewById(R.id.rctv_circle_centre);
		rctvCircleDesc = (TextView) findViewById(R.id.rctv_circle_desc);
		rlCircleBgImg = (RelativeLayout) findViewById(R.id.rl_circle_bg_img);
		rlCircleCentre = (RelativeLayout) findViewById(R.id.rl_circle_centre);
		rlCircleName = (RelativeLayout) findViewById(R.id.rl_circle_name);
		llCircleDesc = (LinearLayout) findViewById(R.id.ll_circle_desc);
		rlCircleIcon = (RelativeLayout) findViewById(R.id.rl_circle_icon);
		ivBackIcon.setOnClickListener(this);
		rlCircleBgImg.setOnClickListener(this);
		rlCircleCentre.setOnClickListener(this);
		rlCircleName.setOnClickListener(this);
		llCircleDesc.setOnClickListener(this);
		rlCircleIcon.setOnClickListener(this);
		rctvConfirm.setOnClickListener(this);
		// Created before the fetch so that the upload and update callbacks can dismiss it later.
		progressDialog = new LoadProgressDialog(this);
		init();
	}

	private void init() {
		postGetData();
	}

	private void postGetData() {
		AjaxParams params = new AjaxParams();
		params.put("circle_id", String.valueOf(circle_id));
		// The request is asynchronous, and the callback fills the views and fields. Until the
		// reply arrives, circle is null and edits that depend on it are ignored.
		MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/getCircleInfo", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						JSONObject obj = JSON.parseObject(result);
						int code = obj.getIntValue("code");
						// Only code 0 counts as success; any other code passes the server's msg to
						// T.ShortToast.
						if (code == 0) {
							// The data object is turned back into text and parsed again into a
							// Circle; a blank string returns early and leaves circle null.
							String circleStr = obj.get("data").toString();
							if (circleStr == null
									|| circleStr.trim().length() == 0) {
								return;
							}
							circle = JSON.parseObject(circleStr, Circle.class);
							// A null name or description becomes "", so the fields and views never
							// hold null.
							String circleName = (circle.getName() != null ? circle
									.getName() : "");
							paramsName = circleName;
							String desc = (circle.getDesc() != null ? circle
									.getDesc() : "");
							paramsDesc = desc;
							rctvCircleName.setText(circleName);
							rctvCircleDesc.setText(desc);
							address = circle.getCircle_address();
							latitude = circle.getLatitude();
							longitude = circle.getLongitude();
							rctvCircleCentre.setText(address);
							String imgUrl = circle.getHeadicon();
							paramsHeadicon = imgUrl;
							// Non-blank URLs go through OssFileUrlParser with 200 by 200 before
							// display; a blank one leaves circleIv unchanged.
							if (imgUrl != null && !imgUrl.trim().equals("")) {
								String url = OssFileUrlParser
										.parseOssFileUrl(imgUrl, 200, 200);
								MyApp.getCCBmp().display(circleIv, url);
							}
							// Keeps the cover as the server returned it, so confirm resends it
							// unless the cover screen returns new paths.
							paramsBg = circle.getBg();
						} else {
							String msg = obj.getString("msg");
							T.ShortToast(msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						T.ShortToast("请检查网络");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are ignored. Only result code 1 with extras is handled, and the branch
		// comes from the activityClass string the child put in the bundle.
		if (resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String activityClass = bundle.getString("activityClass");
				if (activityClass != null
						&& activityClass.trim().equals(
								EditCircleDescActivity.class.getName())) {
					// Only the view changes here; getDatas copies it into paramsDesc at confirm
					// time, and the name branch below works the same way.
					String returnedData = bundle.getString("returnedData");
					rctvCircleDesc.setText(returnedData);
				} else if (activityClass != null
						&& activityClass.trim().equals(
								EditCircleNameActivity.class.getName())) {
					String returnedData = data
							.getStringExtra("returnedData");
					rctvCircleName.setText(returnedData);
				} else if (activityClass != null
						&& activityClass.trim().equals(
								CirclesSelectedAddressActivity.class
										.getSimpleName())) {
					// The new location goes into the fields that commint sends and also into
					// circle, so a cover screen opened later receives the updated location.
					latitude = bundle.getDouble("latitude");
					longitude = bundle.getDouble("longitude");
					address = bundle.getString("address");
					if (circle != null) {
						circle.setLatitude(latitude);
						circle.setLongitude(longitude);
						circle.setCircle_address(address);
					}
					rctvCircleCentre.setText(address);
				} else if (activityClass != null
						&& activityClass.trim().equals(
								LoaderImgActivity.class.getSimpleName())) {
					// 是否剪切成功
					boolean isCut = bundle.getBoolean("iscut");
					if (isCut) {
						// The crop arrives through MyApp's shared bitmap slot; clearing the slot
						// after taking it leaves this activity as its only holder.
						Bitmap corpBitmap = MyApp.getBitmap();
						circleIv.setImageBitmap(corpBitmap);
						ischange = true;
						// With two crops in a row, the first bitmap is recycled here before the
						// second replaces it.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						bitmap = corpBitmap;
						MyApp.setBitmap(null);
					}
				} else if (activityClass != null
						&& activityClass.trim().equals(
								CirclesBackgroudActivity.class.getSimpleName())) {
					imageNetPaths = bundle.getStringArrayList("imageNetPaths");
					if (imageNetPaths != null) {
						T.ShortToast("上传成功,请确定");
						StringBuffer buffer = new StringBuffer();
						// Every path except the last gets a trailing comma, then the last is
						// appended: ["a","b","c"] becomes "a,b,c".
						for (int i = 0; i < imageNetPaths.size() - 1; i++) {
							buffer.append(imageNetPaths.get(i)).append(",");
						}
						buffer.append(imageNetPaths.get(imageNetPaths.size() - 1));
						paramsBg = buffer.toString();
					} else {
						// A null list clears the cover, so confirm sends an empty bg.
						paramsBg = "";
					}
				}
			}
		}
	}

	/**
	 * Runs only when ischange is set. On error, the dialog dismissal and the message are posted
	 * with runOnUiThread; on success, a non-blank URL becomes paramsHeadicon and commint sends the
	 * update.
	 */
	private void upBitmap() {
		if (ischange) {
			OssFileManager.getInstace(this).uploadAsyncFileCache(bitmap,
					new SelsaVanMsgListener() {
						@Override
						public void retuenResult(Object data, boolean isError) {
							if (isError) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										T.ShortToast("修改失败,请重试");
									}
								});
								return;
							}
							ischange = false;
							String url = (String) data;
							if (url != null && !url.trim().equals("")) {
								paramsHeadicon = url;
								commint();
							}
						}
					});
		}
	}

	/**
	 * 提交修改
	 */
	private void commint() {
		// Every field is sent whether or not it changed, so values left alone on this screen are
		// resent as they were loaded.
		AjaxParams params = new AjaxParams();
		params.put("circle_id", paramsCircle_id);
		params.put("headicon", paramsHeadicon);
		params.put("bg", paramsBg);
		params.put("name", paramsName);
		params.put("circle_address", address);
		params.put("latitude", String.valueOf(latitude));
		params.put("longitude", String.valueOf(longitude));
		params.put("desc", paramsDesc);
		MyApp.getApiClient().post("http://app.circle-server.example/AppServer/circle/updateCircleInfo", params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						JSONObject obj = JSON.parseObject(result);
						int code = obj.getIntValue("code");
						String msg = obj.getString("msg");
						if (code == 0) {
							progressDialog.dismiss();
							T.ShortToast("修改成功");
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("activityClass",
									"ModifyCircleInfoActivity");
							intent.putExtras(bundle);
							// Result code 1 with activityClass "ModifyCircleInfoActivity" follows
							// the same convention this class reads in onActivityResult.
							setResult(1, intent);
							finish();
						} else {
							progressDialog.dismiss();
							T.ShortToast(msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						progressDialog.dismiss();
						T.ShortToast("修改失败,请重试");
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.rctv_confirm:
			if (circle != null) {
				// Must run first so that the name and description currently in the views reach the
				// params.
				getDatas();
				// The dialog is shown only on the upload path, but commint dismisses it on every
				// outcome.
				if (ischange) {
					progressDialog.setMessage("上传资料中");
					progressDialog.show();
					upBitmap();
				} else {
					commint();
				}
			}
			break;
		case R.id.rl_circle_icon: // 设置头像
			if (circle != null) {
				intent = new Intent();
				intent.setClass(this, LoaderImgActivity.class);
				// Asks the image screen to crop and to allow one image; its result comes back
				// through the LoaderImgActivity branch.
				intent.putExtra("iscut", true);
				intent.putExtra("maxcount", 1);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.rl_circle_bg_img:// 设置封面
			if (circle != null) {
				intent = new Intent();
				intent.setClass(this, CirclesBackgroudActivity.class);
				intent.putExtra("circleid", circle.getCircle_id());
				// Passes paramsBg rather than circle.getBg(), so covers chosen earlier on this
				// screen are shown there.
				intent.putExtra("bgs", paramsBg);
				intent.putExtra("headicon", circle.getHeadicon());
				intent.putExtra("name", circle.getName());
				intent.putExtra("address", circle.getCircle_address());
				intent.putExtra("latitude", circle.getLatitude());
				intent.putExtra("longitude", circle.getLongitude());
				intent.putExtra("desc", circle.getDesc());
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.rl_circle_name: // 设置圈子名
			intent = new Intent(this, EditCircleNameActivity.class);
			intent.putExtra("initValue",
					rctvCircleName.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_circle_centre://设置圈子中心
			intent = new Intent();
			intent.setClass(this, CirclesSelectedAddressActivity.class);
			// Sends 0 for both coordinates instead of the current ones; only the address text is
			// carried over.
			intent.putExtra("latitude", 0);
			intent.putExtra("longitude", 0);
			intent.putExtra("address", address);
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_circle_desc://设置描述
			intent = new Intent(this, EditCircleDescActivity.class);
			intent.putExtra("initValue",
					rctvCircleDesc.getText().toString());
			// Uses request code 2 where the other rows use 1; onActivityResult does not check it.
			startActivityForResult(intent, 2);
			break;

		default:
			break;
		}
	}

	/**
	 * Called only on confirm, just before the request parameters are built.
	 */
	private void getDatas() {
		paramsName = rctvCircleName.getText().toString();
		paramsDesc = rctvCircleDesc.getText().toString();
	}
}
