/*
 * Lets the user apply for a role in the current community by writing an explanation and attaching
 * an ID photo. On creation a loading overlay is shown while a request fetches the community's
 * name, description, member count and member icons into the header and grid. Picking a photo goes
 * through LoaderImgActivity, and onActivityResult decodes the returned path into bgBitmap and
 * bgFilePath. Commit first uploads that file through OssFileManager, stores the returned address
 * in img, and only then calls postData, so img is set before the application is sent.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.ApplyManagerDialog;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;
import com.selsavan.widgets.FollowGridView;
import com.selsavan.widgets.SelsaVanTextView;

public class ApplyDataIdentificationActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Full-screen loading overlay shown in initView and dismissed by either callback of the
	 * initData request.
	 */
	private FirstLoadingDialog dialog;
	private SelsaVanTextView tv_member_num;
	private SelsaVanTextView tv_desc;
	private SelsaVanTextView tv_community_name;
	private MyGvAdapter adapter;
	private EditText et_content;
	private ImageView iv_identification;
	private RelativeLayout rl_take_photo;
	private RelativeLayout rl_set_gone;
	private RelativeLayout rl_set_visible;
	/**
	 * Decodes the picked photo for preview and is also handed to the upload call.
	 */
	private LoadImgsUtils utils;
	private Bitmap bgBitmap; //证件照Bitmap
   	private String bgFilePath; //证件照文件路径
   	/**
   	 * Stays null until uploadPic succeeds; postData sends it.
   	 */
   	private String img; //证件照上传后的地址
   	private int displayWidth;
   	/**
   	 * Created anew on each valid commit and dismissed on upload error or when postData's request
   	 * ends.
   	 */
   	private LoadProgressDialog loadProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_data_identification);
		init();
	}
	
	private void init(){
		utils = new LoadImgsUtils(getApplicationContext());
		// initView must run first: initData reads et_content and its callbacks use dialog, adapter
		// and the text views, which would all still be null otherwise.
		initView();
		initData();
	}

	private void initData() {
		final String url = "http://app.server.example/AppServer/community/getCommunityByID";
		final long community_id = MyApp.getInstance().getCommunityId();
		AjaxParams params = new AjaxParams();
		int type = 1;
		// At creation the field is still empty and img is null, so this request sends content ""
		// and img as the text "null" from String.valueOf; only community_id selects the community.
		String content = et_content.getText().toString();
		params.put("type", new StringBuilder(String.valueOf(type)).toString());
		params.put("img", new StringBuilder(String.valueOf(img)).toString());
		params.put("content", new StringBuilder(String.valueOf(content)).toString());
		params.put("community_id", new StringBuilder(String.valueOf(community_id)).toString());
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			
			@Override
			protected void onMySuccess(String result) {
				// Dismissed before parsing so the overlay also goes away when parsing throws
				// below.
				dialog.dismiss();
				try {
					final JSONObject object = JSON.parseObject(result);
					int code = object.getIntValue("code");
					String msg = object.getString("msg");
					// Code 0 means success; any other code shows the server's msg as a toast.
					if(code == 0){
						final JSONObject data = object.getJSONObject("data");
						if(data != null){
							long community_id = data.getLongValue("community_id");
							int member_count = data.getIntValue("member_count");
							
							if(data.getString("users_icon") != null){
								final String users_icon = data.getString("users_icon");
								// The icons arrive as one comma-separated string, e.g.
								// "a.jpg,b.jpg" yields two grid cells.
								String[] users_icon_array = users_icon.split(",");
								adapter.setPicList(users_icon_array);
								adapter.notifyDataSetChanged();
							}
							
							if(data.getString("community_name") != null){
								final String community_name = data.getString("community_name");
								tv_community_name.setText(community_name);
							}
							
							if(data.getString("desc") != null){
								final String desc = data.getString("desc");
								tv_desc.setText(desc);
							}
							
							// fastjson's getIntValue gives 0 for a missing key, so a response
							// without member_count still shows "成员:0".
							if(member_count >= 0){
								tv_member_num.setText("成员:"+member_count);
							}
							
						}
					}else{
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					// Any exception from parsing or updating the views is reported as a toast of
					// its message.
					T.ShortToast(e.getMessage());	
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请您稍后再试");
				dialog.dismiss();
			}
		});
	}

	private void initView() {
		RelativeLayout rl_root = (RelativeLayout)findViewById(R.id.rl_root);
		findViewById(R.id.tv_show).setOnClickListener(this);
		dialog = new FirstLoadingDialog(this, rl_root);
		dialog.show();
		tv_member_num = (SelsaVanTextView)findViewById(R.id.tv_member_num);
		tv_desc = (SelsaVanTextView)findViewById(R.id.rtv_desc);
		tv_community_name = (SelsaVanTextView)findViewById(R.id.rtv_community_name);
		FollowGridView gv_picture = (FollowGridView)findViewById(R.id.gv_picture);
		adapter = new MyGvAdapter();
		gv_picture.setAdapter(adapter);
		
		RelativeLayout iv_back = (RelativeLayout)findViewById(R.id.rl_back_icon);	
		iv_back.setOnClickListener(this);
		SelsaVanTextView tv_commit = (SelsaVanTextView)findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
		et_content = (EditText)findViewById(R.id.et_content);
		rl_take_photo = (RelativeLayout)findViewById(R.id.rl_take_photo);
		rl_take_photo.setOnClickListener(this);
		rl_set_gone = (RelativeLayout)findViewById(R.id.rl_set_gone);
		rl_set_gone.setOnClickListener(this);
		rl_set_visible = (RelativeLayout)findViewById(R.id.rl_set_visible);
		rl_set_visible.setOnClickListener(this);
		iv_identification = (ImageView)findViewById(R.id.iv_identification);
		
	}


	
	/**
	 * Grid adapter over the member icon strings; it holds nothing until setPicList, and the caller
	 * must call notifyDataSetChanged afterwards.
	 */
	private class MyGvAdapter extends BaseAdapter{
		
		String[] picList;

		public void setPicList(String[] picList) {
			this.picList = picList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid draws no cells before the response arrives.
			return picList == null ? 0 : picList.length;
		}

		@Override
		public Object getItem(int position) {
			return picList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImgViewHolder imgViewHolder;
			// Inflates a cell only when no recycled view is given; recycled views reuse the holder
			// stored in their tag.
			if(convertView == null){
				imgViewHolder = new ImgViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_image_apply_gv, null);
				imgViewHolder.iv_pic = (ImageView)convertView.findViewById(R.id.iv_pic);
				convertView.setTag(imgViewHolder);
			}else{
				imgViewHolder =	(ImgViewHolder)convertView.getTag();
			}
			
			// Hands the cell's ImageView and its icon string to the shared image loader from
			// MyApp.
			MyApp.getCCBmp().display(imgViewHolder.iv_pic, picList[position]);
			return convertView;
		}
		
	}
	
	private class ImgViewHolder{
		
		ImageView iv_pic;
		
	}

	
	/**
	 * Accepts only resultCode 1 with data, whatever the requestCode; the bundle must carry
	 * "activityClass" equal to "LoaderImgActivity", and only the first path in "imgs" is used.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 1 && data != null){
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			
			if(activityClass.trim().equals("LoaderImgActivity")){
				
				String[] imgs = bundle.getStringArray("imgs");
				
				if(imgs!=null&&imgs.length>0){
					
					final String filePath = imgs[0];
					
					utils.imgExcute(iv_identification, new ImgCallBack() {
						
						@Override
						public void resultImgCall(ImageView img, Bitmap bmp, String filePath) {
							
							// A null bitmap leaves the previous photo and the view states
							// unchanged.
							if(bmp!=null){
								
								iv_identification.setImageBitmap(bmp);
								
								// After a successful pick, the placeholder and take-photo rows are
								// hidden and the row with the photo is shown.
								rl_set_gone.setVisibility(View.GONE);
								rl_take_photo.setVisibility(View.GONE);
								rl_set_visible.setVisibility(View.VISIBLE);
								
								// The previous bitmap is recycled before being replaced, so
								// picking again releases its pixels.
								if(bgBitmap !=null&&!bgBitmap.isRecycled()){
									
									bgBitmap.recycle();
								}
								bgBitmap = bmp;
								// This is the callback's filePath, not the outer one; commit
								// checks it to decide whether a photo is attached.
								bgFilePath = filePath;
							
							}
							
						}
					},200, 200,filePath);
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
		case R.id.tv_commit:
			// The text is not trimmed, so whitespace alone passes this check; a photo must have
			// been picked.
			if(et_content != null && !et_content.getText().toString().equals("") && bgFilePath!= null){
				loadProgressDialog = new LoadProgressDialog(this);
				loadProgressDialog.setMessage("正在上传相片");
				loadProgressDialog.show();
				uploadPic();
			}else {
				T.ShortToast("请填写申请说明和上传身份证相片");
			}
			
			break;
		case R.id.tv_show:
			ApplyManagerDialog dialog = new ApplyManagerDialog(this);
			dialog.show();
			break;
		case R.id.rl_take_photo:
			Intent intent = new Intent();
			intent.setClass(this, LoaderImgActivity.class);
			
			// Limits LoaderImgActivity to a single image; the result comes back through
			// onActivityResult.
			intent.putExtra("isSingle", true); //单选或者多选
			intent.putExtra("maxcount", 1);
			
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uploads the picked file, passing 900 and 900 to OssFileManager; the progress dialog stays
	 * open across the upload and the following postData request.
	 */
	private void uploadPic(){
		
		OssFileManager ofm = OssFileManager.getInstace(getApplicationContext());
		ofm.uploadAsyncFileCache(bgFilePath,utils,900,900, new SelsaVanMsgListener() {

			@Override
			public void retuenResult(Object data, boolean isError) {

				if (isError) {
					loadProgressDialog.dismiss();
					T.ShortToast("上传失败!!!");
				} else {

					// The returned address is trimmed and kept in img, which postData reads next.
					img = data.toString().trim();

					postData();
				}

			}
		});
		
		
	}
	
	/**
	 * Sends the application with the uploaded img and the current text; the community id is read
	 * again from MyApp and sent as join_community_id.
	 */
	private void postData(){
		final String url = "http://app.server.example/AppServer/apply/applyPowerOfCommunity";
		int type = 1;
		String content = et_content.getText().toString();
		long community_id = MyApp.getInstance().getCommunityId();
		AjaxParams params = new AjaxParams();
		params.put("type", new StringBuilder(String.valueOf(type)).toString());
		params.put("img", new StringBuilder(String.valueOf(img)).toString());
		params.put("content", new StringBuilder(String.valueOf(content)).toString());
		params.put("join_community_id", new StringBuilder(String.valueOf(community_id)).toString());
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				loadProgressDialog.dismiss();
				try {
					final JSONObject object = JSON.parseObject(result);
					int code = object.getIntValue("code");
					String msg = object.getString("msg");
					if(code == 0){
						T.ShortToast("提交成功");
					
						// Closes the screen only when the server returns code 0.
						finish();
						
					}else{
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());	
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请您稍后再试");
				loadProgressDialog.dismiss();
			}
		});
		
	}

	
}
