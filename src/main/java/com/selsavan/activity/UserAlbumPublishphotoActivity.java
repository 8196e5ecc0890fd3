/*
 * Lets the user pick up to nine local images and one of their albums, uploads the images through
 * OssFileManager, then registers the returned paths with the album on the server and opens that
 * album's detail screen. The album list is paged through an XListView whose header holds a
 * create-album row, the thumbnail grid and an add button. filePaths is shared by the picker
 * result, the grid adapter's remove callback and the upload. Publishing runs in order:
 * uploadFiles, then postAddPhoto from its success callback, with the progress dialog staying up
 * across both steps.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.AlbumSelectAdapter;
import com.selsavan.adapter.GVSelectedPhotoAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.AlbumModel;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.DensityUtil;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserAlbumPublishphotoActivity extends BaseActivity {
	private XListView xlvAlbumList;
	private AlbumSelectAdapter adapter;
	private List<AlbumModel> albums=new ArrayList<AlbumModel>();
	/**
	 * Index of the next page to request; onRefresh resets it to 0, and it advances only when a
	 * full page of row items arrives.
	 */
	private int page=0;
	private int row=20;
	private LinearLayout llCreateAlbum;
	private CheckBox checkBox;
	private GridView gvPhotos;
	private GVSelectedPhotoAdapter gvadapter;
	private RelativeLayout rlAdd;
	private LoadImgsUtils 				utils;
	/**
	 * Paths of the chosen images. A list holding a single blank string is treated as empty
	 * everywhere in this class.
	 */
	private List<String> filePaths=new ArrayList<String>();
	/**
	 * 0 means no album is selected; the add button refuses to upload in that case.
	 */
	private long albumId;
	private String albumName;
	private LoadProgressDialog progressDialog = null;
	private View headView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_album_publish_photo);
		utils = new LoadImgsUtils(UserAlbumPublishphotoActivity.this);
		initView();
		toSkip();
		// Created after initView has already started the first refresh; it is only shown during an
		// upload, so the order does not matter.
		progressDialog = new LoadProgressDialog(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void toSkip(){
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_add_album).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				albumId=adapter.getSelectAlbum();
				albumName=adapter.getSelectAlbumName();
				if(albumId==0){
					T.ShortToast("请选择相册");
				}else if(filePaths.size()==0||(filePaths.size()==1 &&filePaths.get(0).trim().equals(""))){
					T.ShortToast("请选择图片");
				}else{
					uploadFiles(UserAlbumPublishphotoActivity.this.filePaths);
				}
				
			}
			
		});
	}
	private void initView(){
		headView = View.inflate(this, R.layout.head_album_publish_photo, null);
		llCreateAlbum=(LinearLayout) headView.findViewById(R.id.ll_create_album);
		gvPhotos=(GridView) headView.findViewById(R.id.gv_photos);
		xlvAlbumList=(XListView) findViewById(R.id.lv_album_list);
		adapter=new AlbumSelectAdapter(UserAlbumPublishphotoActivity.this);
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		xlvAlbumList.addHeaderView(headView);
		xlvAlbumList.setAdapter(adapter);
		xlvAlbumList.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				page=0;
				postGetAlbumList();
			}

			@Override
			public void onLoadMore() {
				postLoadMore();
			}
			
		});
		xlvAlbumList.setPullRefreshEnable(true);
		// Load-more stays off until a response returns a full page.
		xlvAlbumList.setPullLoadEnable(false);
		xlvAlbumList.autoRefresh();
		xlvAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping anywhere on a row toggles that row's checkbox; the chosen album is read
				// back later through the adapter's getSelectAlbum.
				checkBox= (CheckBox) arg1.findViewById(R.id.cb_select);
				if(checkBox!=null){
					if(checkBox.isChecked()){
						checkBox.setChecked(false);
					}else{
						checkBox.setChecked(true);
					}
				}
			}
			
		});
		llCreateAlbum.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserAlbumPublishphotoActivity.this,UserAlbumCreateUpdateActivity.class);
				intent.putExtra("action", "createAlbum");
				// Request code 1 is shared with the image picker; onActivityResult only acts on
				// results whose activityClass is "LoaderImgActivity".
				startActivityForResult(intent,1);
			}
			
		});
		gvadapter = new GVSelectedPhotoAdapter(UserAlbumPublishphotoActivity.this,utils, new SelsaVanMsgListener(){
			
			@Override
			public void retuenResult(Object data, boolean isError) {
				// Invoked by the grid adapter when a thumbnail is removed: the path is dropped,
				// the grid is re-sized, and the cached bitmap for that path is evicted from the
				// adapter's map.
				final String filePath = (String) data;
				filePaths.remove(filePath);
				setFilePath(filePaths);
				Map<String, Bitmap> bitmaps = UserAlbumPublishphotoActivity.this.gvadapter.getBitmaps();
				if (bitmaps.containsKey(filePath)) {
					Bitmap bitmap = bitmaps.get(filePath);
					bitmaps.remove(filePath);
					if (bitmap != null && !bitmap.isRecycled()) {
					}
				}
			}
		});
		gvPhotos.setAdapter(gvadapter);
		rlAdd=(RelativeLayout) headView.findViewById(R.id.rl_added);
		rlAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				GvAddImage();
			}
			
		});
		gvPhotos.setVisibility(View.GONE);
		rlAdd.setVisibility(View.VISIBLE);
	}
	private void GvAddImage() {
		Intent intent = new Intent();
		intent.setClass(UserAlbumPublishphotoActivity.this, LoaderImgActivity.class);
		intent.putExtra("iscut", false);
		// Passes the remaining quota to the picker; with 3 images already chosen, at most 6 more
		// can be picked.
		intent.putExtra("maxcount", (9-filePaths.size()));
		startActivityForResult(intent, 1);
	}
	private void setFilePath(List<String> filesPath) {
		if(filesPath!=null){
			this.filePaths=filesPath;
			// A single blank entry is cleared here, so the grid is hidden and the add button shows
			// again.
			if(filePaths.size()==1&&filePaths.get(0).trim().equals("")){
				gvPhotos.setVisibility(View.GONE);
				rlAdd.setVisibility(View.VISIBLE);
				filePaths.clear();
				
			}else if(filePaths.size()>0){
				gvPhotos.setVisibility(View.VISIBLE);
				rlAdd.setVisibility(View.GONE);
			}else{
				gvPhotos.setVisibility(View.GONE);
				rlAdd.setVisibility(View.VISIBLE);
			}
			int num = filePaths.size();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			float h = getResources().getDimension(R.dimen.show_pic_size);
			float w = getResources().getDimension(R.dimen.show_pic_size);
			// Sizes the grid for 4 columns with a 4dp gap. Row count is 1 for 0 to 3 images, 2 for
			// 4 to 7, and 3 for 8 or more. For example, if w is 80px and the gap is 8px, 5 images
			// give a height of 2*80+8=168 and a width of 4*80+3*8=344.
			if (num >= 0 && num < 4) {
				h = w;
			} else if (num >= 4 && num < 8) {
				h =w*2+DensityUtil.dip2px(this, 2*2);
			} else {
				h = w*3+DensityUtil.dip2px(this, 2*2)*2;
			}
			params.width = (int) (w * 4+DensityUtil.dip2px(this, 2*2)*3);
			params.height = (int) h;
			gvPhotos.setLayoutParams(params);
			gvPhotos.setNumColumns(4);
			gvadapter.setDatas(filesPath);
		}
		
	}
	/**
	 * 选择图片的回调
	 * */
	public void addPics(List<String> pics) {
		// A null or empty pick leaves the current selection and layout untouched.
		if (pics != null && pics.size() > 0) {
			filePaths.addAll(pics);
			setFilePath(filePaths);
		}
	}
	private void postGetAlbumList(){
		AjaxParams params = new AjaxParams();
		params.put("target_user_id", String.valueOf(MyApp.getInstance().getUserId_2()));//用户id
		params.put("page",String.valueOf(page));//页码
		params.put("row",String.valueOf(row));//每页条目数量
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.photoshare.example/AppServer/album/getAlbumList", params,new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlvAlbumList.stopRefresh();
				JSONObject jsonResult=JSON.parseObject(result);
				int code=jsonResult.getIntValue("code");
				if(code==0){
					String data=jsonResult.getString("data");
					List<AlbumModel> datas=JSON.parseArray(data,AlbumModel.class);
					// A full page of 20 means more may exist, so load-more is enabled and page
					// moves on to the next index.
					if(datas.size()>=row){
						xlvAlbumList.setPullLoadEnable(true);
						page++;
					}else{
						xlvAlbumList.setPullLoadEnable(false);
					}
					// The list is replaced only when data arrives, so an empty response keeps the
					// albums already shown.
					if(datas.size()!=0){
						albums.clear();
						albums.addAll(datas);
						adapter.setData(albums);
					}
				}else{
					String msg=jsonResult.getString("msg");
					T.ShortToast(msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络异常");
				xlvAlbumList.stopRefresh();
			}
		});
	}
	/**加载更多
	 * */
	private void postLoadMore(){
		AjaxParams params = new AjaxParams();
		params.put("target_user_id", String.valueOf(MyApp.getInstance().getUserId_2()));//用户id
		params.put("page",String.valueOf(page));//页码
		params.put("row",String.valueOf(row));//每页条目数量
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.photoshare.example/AppServer/album/getAlbumList", params,new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlvAlbumList.stopLoadMore();
				JSONObject jsonResult=JSON.parseObject(result);
				int code=jsonResult.getIntValue("code");
				if(code==0){
					String data=jsonResult.getString("data");
					List<AlbumModel> datas=JSON.parseArray(data,AlbumModel.class);
					// Unlike the refresh path, this one checks for null data and appends instead
					// of replacing.
					if(datas != null && datas.size()>=row){
						xlvAlbumList.setPullLoadEnable(true);
						page++;
					}else{
						xlvAlbumList.setPullLoadEnable(false);
					}
					if(datas != null && datas.size()!=0){
						albums.addAll(datas);
						adapter.setData(albums);
					}
				}else{
					String msg=jsonResult.getString("msg");
					T.ShortToast(msg);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络异常");
				xlvAlbumList.stopLoadMore();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle.getString("activityClass").equals("LoaderImgActivity")) {
				boolean isCut = bundle.getBoolean("iscut",false);
				// Only plain picks are used; a result flagged as cropped is ignored here.
				if (!isCut) {
					String[] imgs = bundle.getStringArray("imgs");
					List<String> filePaths = new ArrayList<String>();
					for(int index = 0; index < imgs.length; index++){
						filePaths.add(imgs[index]);
					}
					addPics(filePaths);
				}
			
			}
		}
	}
	/**请求接口，上传传回来的图片
	 * */
	private void postAddPhoto(String photos){
		AjaxParams params=new AjaxParams();
		params.put("album_id",String.valueOf(albumId));
		// photos is a JSON array string of the uploaded paths, produced by uploadFiles.
		params.put("photos", photos);
		params.put("album_name", albumName);
		params.put("address", "");
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.photoshare.example/AppServer/photo/addPhotoToAlbum", params, new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				// Closes the dialog that uploadFiles opened, on both success and failure.
				progressDialog.dismiss();
				JSONObject jsonResult=JSON.parseObject(result);
				int code=jsonResult.getIntValue("code");//code=0成功添加，其他不成功
				if(code==0){//成功添加
					T.ShortToast("上传成功");
					Intent intent=new Intent(UserAlbumPublishphotoActivity.this,UserAlbumDetailActivity.class);
					intent.putExtra("album_id",albumId);
					intent.putExtra("name",albumName);
					startActivity(intent);
					// On success the detail screen for the same album is opened and this screen
					// finishes, so pressing Back does not return to the publish form.
					finish();
				}else{
					String msg=jsonResult.getString("msg");
					T.ShortToast(msg); 
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast(strMsg);
				progressDialog.dismiss();
			}
		});
	}
	/**上传文件
	 * */
	private void uploadFiles(List<String> filePaths) {
		// 处理空字符串
		filePaths.remove("");
		progressDialog.setMessage("正在上传相片...");
		progressDialog.show();
		
		OssFileManager.getInstace(UserAlbumPublishphotoActivity.this).uploadAsyncArrayFileCache(filePaths, 1000, 1000, new  SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				if (!isError) {//上传成功
                    // On success the callback's data is the list of uploaded paths, which is
                    // serialised and handed to postAddPhoto; on error it is a message string.
                    List<String> paths=(List<String>)data;
                    String photos= JSONArray.toJSONString(paths);
                    postAddPhoto(photos);
				} else {
					progressDialog.dismiss();
					String strMsg=(String)data;
					T.ShortToast(strMsg);
				}
			}
		});
	}
}
