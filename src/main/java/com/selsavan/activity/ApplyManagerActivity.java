/*
 * Lets the user apply to manage the current community: it loads the community's name, description,
 * member count and member icons, takes one photo and an application text, and submits them.
 * onCreate runs initView before requestData, whose callbacks fill the header views and the
 * GvAdapter grid. A picked photo comes back through onActivityResult and is stored in bgBitmap and
 * bgFilePath. On commit, postCommit checks the input, uploads the photo through OssFileManager,
 * stores the returned reference in img, and only then calls post() to send the application; a
 * successful reply closes the screen.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

/**
 * 
 *
 *	类名称：ApplyManagerActivity<br>
 *	类描述：申请成为管理员界面<br>
 */
public class ApplyManagerActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rl_take_photo;
	private RelativeLayout rl_set_gone, rl_set_visible;
	/**
	 * Paging values sent with the community request; page is reset to 0 on every call, so only the
	 * first page of 20 rows is ever asked for.
	 */
	private int page, row = 20;
	private SelsaVanTextView rtv_community_name, rtv_desc, tv_member_num;
	private ImageView iv_take_photo_set;
	private ApplyManagerDialog dialog;
	private EditText et_content;
	private Bitmap bgBitmap;
	/**
	 * Local path of the picked photo; it stays empty until a pick succeeds, and postCommit refuses
	 * to submit while it is empty or blank.
	 */
	private String bgFilePath = "";
	private LoadImgsUtils utils;
	/**
	 * Set from the upload result just before post() runs and sent as the "img" parameter, so it
	 * holds the uploaded photo's reference, not a local path.
	 */
	private String img;
	private LoadProgressDialog loadProgressDialog;
	private FirstLoadingDialog firstLoadingDialog;
	private int displayWidth;
	private RelativeLayout rl_root_view;
	private ScrollView scrollview;
	private GvAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_apply_manager);
		dialog = new ApplyManagerDialog(this);
		loadProgressDialog = new LoadProgressDialog(this);
		init();
	}
	
	private void init(){
		utils = new LoadImgsUtils(getApplicationContext());
		// initView must run first, because both requestData callbacks dismiss firstLoadingDialog
		// and the success path fills adapter, and both are created in initView.
		initView();
		requestData();
	}
	
	private void requestData(){
		String url = "http://app.service.example/AppServer/community/getCommunityByID";
		AjaxParams params = new AjaxParams();
		page = 0;
		params.put("page", page+"");
		params.put("row", row+"");
		params.put("community_id", MyApp.getInstance().getCommunityId()+"");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				firstLoadingDialog.dismiss();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					String msg = obj.getString("msg");
					// A code of 0 means success; each field below is applied only when present, so
					// missing fields leave the layout's default text in place.
					if(code==0){
						JSONObject data = obj.getJSONObject("data");
						int memcount = data.getIntValue("member_count");
						if(memcount>=0)tv_member_num.setText(memcount+"");
						if(data.getString("desc")!=null)rtv_desc.setText(data.getString("desc"));
						if(data.getString("community_name")!=null)rtv_community_name.setText(data.getString("community_name"));
						if(data.getString("users_icon")!=null){
							// The icons arrive as one comma-separated string: for example
							// "a.jpg,b.jpg" splits into two entries and gives two grid cells.
							String[] users_iconList = data.getString("users_icon").split(",");
							adapter.setPicList(users_iconList);
							adapter.notifyDataSetChanged();
						}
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
				firstLoadingDialog.dismiss();
				T.ShortToast("网络信号不给力，请您稍后再试");
			}
		});
	}
	
	
	private void initView(){
		RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		firstLoadingDialog = new FirstLoadingDialog(this, rl_root);
		// This loading overlay stays up until one of requestData's callbacks, success or failure,
		// dismisses it.
		firstLoadingDialog.show();
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		rl_take_photo = (RelativeLayout) findViewById(R.id.rl_take_photo);
		rl_take_photo.setOnClickListener(this);
		rl_set_gone = (RelativeLayout) findViewById(R.id.rl_set_gone);
		rl_set_visible = (RelativeLayout) findViewById(R.id.rl_set_visible);
		iv_take_photo_set = (ImageView) findViewById(R.id.iv_take_photo_set);
		iv_take_photo_set.setOnClickListener(this);
		SelsaVanTextView tv_commit = (SelsaVanTextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
		TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_desc.setOnClickListener(this);
		rtv_community_name = (SelsaVanTextView) findViewById(R.id.rtv_community_name);
		rtv_desc = (SelsaVanTextView) findViewById(R.id.rtv_desc);
		tv_member_num = (SelsaVanTextView) findViewById(R.id.tv_member_num);
		et_content = (EditText) findViewById(R.id.et_content);
		FollowGridView gv_picture = (FollowGridView) findViewById(R.id.gv_picture);
		adapter = new GvAdapter();
		gv_picture.setAdapter(adapter);
	}
	
	private void post(){
		String url = "http://app.service.example/AppServer/apply/applyPowerOfCommunity";
		AjaxParams params = new AjaxParams();
		long community_id = MyApp.getInstance().getCommunityId();
		// The type is always sent as "2", and the community id comes from the app-wide MyApp
		// instance, the same id used when loading the screen.
		params.put("type", "2");
		params.put("img", img);
		params.put("content", et_content.getText().toString());
		params.put("join_community_id", community_id+"");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				loadProgressDialog.dismiss();
				try {
					JSONObject object = JSON.parseObject(result);
					int code = object.getIntValue("code");
					String msg = object.getString("msg");
					if(code==0){
						T.LongToast("提交成功");
						finish();
					}else{
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.toString());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("请检查网络!!!");
				loadProgressDialog.dismiss();
			}
			
		});
	}

	
	private void postCommit(){
		// The photo is checked before the text, so when both are missing only the photo prompt is
		// given.
		if(bgFilePath==null||bgFilePath.trim().equals("")){
			T.ShortToast("请上传图片");
			return;
		}
		String content = et_content.getText().toString();
		if(content==null||content.trim().equals("")){
			T.ShortToast("请填写申请说明");
			return;
		}
		loadProgressDialog.setMessage("正在提交申请。");
		// The progress dialog stays up through both the upload and the request; it is dismissed on
		// an upload error here or later by post()'s callbacks.
		loadProgressDialog.show();
		OssFileManager ofm = OssFileManager.getInstace(this.getApplicationContext());
		LoadImgsUtils loadImgsUtils = new LoadImgsUtils(this.getApplicationContext());
		ofm.uploadAsyncFileCache(bgFilePath, loadImgsUtils, 1000, 1000, new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				if(isError){
					loadProgressDialog.dismiss();
					String msg = (String)data;
					T.ShortToast(msg);
				}else{
					// The trimmed upload result becomes img; post() is called only from here, so
					// the application is never sent without a successful upload.
					img = data.toString().trim();
					post();
				}
			}
		});
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked: any result with resultCode 1 and extras is handled, but only
		// if the "activityClass" extra names LoaderImgActivity, and only the first returned path
		// is used.
		if(resultCode==1&&data!=null){
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			if(activityClass.trim().equals("LoaderImgActivity")){
				final String[] imgs = bundle.getStringArray("imgs");
				if(imgs!=null&&imgs.length>0){
					final String filePath = imgs[0];
					utils.imgExcute(iv_take_photo_set, new ImgCallBack() {
						@Override
						public void resultImgCall(ImageView imageView, Bitmap bitmap, String filePath) {
							if(bitmap!=null){
								iv_take_photo_set.setImageBitmap(bitmap);
								// Hides the empty photo prompts and shows the area that holds the
								// chosen image.
								rl_set_gone.setVisibility(View.GONE);
								rl_take_photo.setVisibility(View.GONE);
								rl_set_visible.setVisibility(View.VISIBLE);
								// The previous bitmap is recycled before it is replaced, so only
								// the latest pick stays in memory.
								if(bgBitmap!=null&&!bgBitmap.isRecycled())bgBitmap.recycle();
								bgBitmap = bitmap;
								bgFilePath  = filePath;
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
				postCommit();
				break;
			// The empty photo area and the preview image both open the same picker in single mode
			// with a maximum of 1 and request code 1, so tapping the preview replaces the current
			// choice.
			case R.id.rl_take_photo:
			{
				Intent intent = new Intent();
				intent.setClass(this, LoaderImgActivity.class);
				intent.putExtra("isSingle", true);
				intent.putExtra("maxcount", 1);
				startActivityForResult(intent, 1);
			}
				break;
			case R.id.tv_desc:
				dialog.show();
				break;
			case R.id.iv_take_photo_set:
			{
				Intent intent = new Intent();
				intent.setClass(this, LoaderImgActivity.class);
				intent.putExtra("isSingle", true);
				intent.putExtra("maxcount", 1);
				startActivityForResult(intent, 1);
			}
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Grid adapter for the member icons; picList is replaced as a whole by setPicList, and the
	 * caller must then call notifyDataSetChanged.
	 */
	private class GvAdapter extends BaseAdapter{
		String[] picList;
		public void setPicList(String[] picList) {
			this.picList = picList;
		}
		@Override
		public int getCount() {
			// Before the community response arrives picList is null, so the grid shows no cells.
			return picList==null?0:picList.length;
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
			// Reuses the recycled cell and its holder when one is given, so the layout is inflated
			// only for new cells.
			if(convertView==null){
				imgViewHolder = new ImgViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_image_gv, null);
				imgViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(imgViewHolder);
			}else{
				imgViewHolder = (ImgViewHolder) convertView.getTag();
			}
			// Each cell loads its icon by position from picList through MyApp.getCCBmp(), which
			// also runs again when a reused cell is rebound.
			MyApp.getCCBmp().display(imgViewHolder.iv_pic, picList[position]);
			return convertView;
		}
	}

	private class ImgViewHolder{
		ImageView iv_pic;
	}

}
