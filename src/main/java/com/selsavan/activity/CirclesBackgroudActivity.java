/*
 * Lets the user build the image set for a circle background (type 0) or the user's photo wall
 * (type 1), then saves it. The grid list gvPhotoes starts with a blank GvPhoto slot, followed by
 * one entry per image, and filePaths holds the matching path strings. Existing images arrive as a
 * comma-separated "bgs" extra and are marked remote, while picked or previewed images come back
 * through onActivityResult. On submit, local images are uploaded first and their network paths
 * replace the local ones in filePaths. The joined list is then saved to the circle or the user
 * background, and returned to the caller with result code 1.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.GvPhotoAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.GvPhoto;
import com.selsavan.msgs.CirclesMsgManager;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圈子背景图片上传
 */
public class CirclesBackgroudActivity extends BaseActivity {
	private GridView crGridView;
	private GvPhotoAdapter adapter;
	/**
	 * Grid data; index 0 holds the blank GvPhoto added in onCreate or after a preview reset, so
	 * real images start at index 1.
	 */
	private List<GvPhoto> gvPhotoes = new ArrayList<GvPhoto>();
	/**
	 * Paths of the images in the grid, in grid order without the blank slot; after upload the
	 * local entries are swapped for network paths, and this list is what gets saved and returned.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private ArrayList<String> imageNetPaths = new ArrayList<String>();
	/**
	 * Local (not remote) paths gathered on submit and sent to the uploader.
	 */
	private List<String> newFilePaths = new ArrayList<String>();
	private LoadImgsUtils utils;
	private LoadProgressDialog progressDialog = null;
	private long circleId;//圈子id
	private String headIcon;
	private String name;//圈子名字
	private String circleAddress;//圈子地址
	private double latitude;//纬度
	private double longitude;//经度
	private String desc;//圈子描述
	private TextView tv_title;
	private TextView tv_desc;
	/**
	 * Positions returned by the preview screen; used after an upload to drop further entries from
	 * filePaths.
	 */
	private List<Integer> pathsPos = new ArrayList<Integer>();
	private int type=0;//0代表圈子背景，1代表照片墙
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_circles_backgroud_activity);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		// Mode switch: besides these texts it picks the adapter setting below and which save call
		// runs on submit.
		type = getIntent().getIntExtra("type", 0);
		if(type==1){
			tv_title.setText("照片墙");
			tv_desc.setText("背景最多上传6张");
		}
		
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		findViewById(R.id.rl_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(filePaths==null||filePaths.size()==0){
					T.ShortToast("请上传图片");
				}else{
					// Only photos not flagged remote are collected; remove(null) discards the
					// first null path, if any. If nothing local remains, every image is already
					// remote, so filePaths goes straight to the save call without an upload.
					newFilePaths = getFilePath(gvPhotoes);
					if(newFilePaths!=null){
						newFilePaths.remove(null);
						if(newFilePaths.size()!=0){
							uploadFiles(newFilePaths);
						}else{
							if(type==0){
								updateCircleInfo(filePaths);
							}else{
								// filePaths is only ever the ArrayList created at field
								// initialisation (it is cleared and refilled, never reassigned),
								// so this cast holds.
								updateUserBgs((ArrayList<String>)filePaths);
							}
						}
					}
					
				}
			}
		});
		
		crGridView = (GridView) findViewById(R.id.gv_photo);
		utils = new LoadImgsUtils(this);
		if(type==1){
			adapter = new GvPhotoAdapter(this, utils,6,0,0);
		}else{
			adapter = new GvPhotoAdapter(this, utils,7,0,0);
		}
		crGridView.setAdapter(adapter);

		// Blank first slot, kept ahead of every image.
		gvPhotoes.add(new GvPhoto());
		adapter.setDatas(gvPhotoes);
		progressDialog = new LoadProgressDialog(this);
		
		// The circle's other fields are copied from the intent so updateCircleInfo can resend the
		// whole circle record with only the background changed.
		circleId = getIntent().getLongExtra("circleid", 0l);

		headIcon = getIntent().getStringExtra("headicon");
		name = getIntent().getStringExtra("name");
		circleAddress = getIntent().getStringExtra("address");
		latitude = getIntent().getDoubleExtra("latitude", 0.0);
		longitude = getIntent().getDoubleExtra("longitude", 0.0);
		desc = getIntent().getStringExtra("desc");
		initBgs();
	}
	
	/**
	 * Splits "bgs" on commas, e.g. "a.jpg,b.jpg" adds two remote GvPhotos after the blank slot and
	 * two filePaths entries; an empty string adds nothing.
	 */
	private void initBgs() {
		String bgStr = getIntent().getStringExtra("bgs");
		if(!bgStr.equals("")){
			String[] bgs = bgStr.split(",");
			for (int i = 0; i < bgs.length; i++) {
				String img = bgs[i];
				filePaths.add(img);
				GvPhoto photo = new GvPhoto(0,true, img);
				gvPhotoes.add(photo);
				adapter.setDatas(gvPhotoes);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps cached by the adapter are recycled once the activity is torn down, then the map
		// is emptied.
		Map<String, Bitmap> bitmaps = adapter.getBitmaps();
		for (Bitmap bitmap : bitmaps.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                }
		}
		bitmaps.clear();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only result code 1 is handled; the sender is told apart by its "activityClass" string.
		if(resultCode == 1) {
			if(data!=null){
					Bundle bundle =  data.getExtras();
					String activityClass = bundle.getString("activityClass");
					
					if(activityClass.equals("LoaderImgActivity")) {
						// Cropped results are ignored here; each uncropped image is appended as a
						// local GvPhoto and path.
						boolean isCut = bundle.getBoolean("iscut", false);
						if(!isCut){
							String[] imgs = bundle.getStringArray("imgs");
							if(imgs!=null){
								for (int i = 0; i < imgs.length; i++) {
									String img = imgs[i];
									filePaths.add(img);
									GvPhoto photo = new GvPhoto(0,false, img);
									gvPhotoes.add(photo);
									adapter.setDatas(gvPhotoes);
								}
							}
						} 
					}else if(activityClass.equals("CircleBackgroudPreviewActivity")){
						List<String> imagePaths = bundle.getStringArrayList("ImagePaths");
						List<Integer> typeList = bundle.getIntegerArrayList("TypeList");
						// The preview screen returns the whole edited list: paths, a type per path
						// (1 local, 2 remote) and positions.
						pathsPos = bundle.getIntegerArrayList("posList");
						if(imagePaths!=null){
						// The grid is rebuilt only when paths and types match in length; other
						// type values are skipped. E.g. types [2,1] give blank slot, remote photo,
						// local photo.
						if(imagePaths.size()==typeList.size()){
							gvPhotoes.clear();
							filePaths.clear();
							gvPhotoes.add(new GvPhoto());
							for (int i = 0; i < typeList.size(); i++) {
								if(typeList.get(i)==1){
									GvPhoto photo = new GvPhoto(0,false, imagePaths.get(i));
									filePaths.add(imagePaths.get(i));
									gvPhotoes.add(photo);
								}else if(typeList.get(i)==2){
									GvPhoto photo = new GvPhoto(0,true, imagePaths.get(i));
									filePaths.add(imagePaths.get(i));
									gvPhotoes.add(photo);
								}
							}
							adapter.setDatas(gvPhotoes);
						}
						}else{
							gvPhotoes.clear();
							gvPhotoes.add(new GvPhoto());
							filePaths.clear();
							adapter.setDatas(gvPhotoes);
						}
						
					}
			}
		}
		
	}
	
	/**
	 * Returns the paths of photos not flagged remote, in grid order, or null for a null list; with
	 * only the blank slot present it shows a toast and returns an empty list.
	 */
	private List<String> getFilePath(List<GvPhoto> gvPhotoes) {
		List<String> paths = new ArrayList<String>();
		if(gvPhotoes==null){
			paths = null;
		}else{
			for (int i = 0; i < gvPhotoes.size(); i++) {
				if(gvPhotoes.size()==1){
					T.ShortToast("请添加图片");
				}else{
					if(!gvPhotoes.get(i).isRommote()){
						paths.add(gvPhotoes.get(i).getPath());
					}
				}
			}
		}
		return paths;
	}

	/**
	 * Drops one empty-string path, shows the progress dialog and hands the list to OssFileManager;
	 * on success the listener gets the uploaded paths as an ArrayList.
	 */
	private void uploadFiles(List<String> filePaths) {		
		filePaths.remove("");
		progressDialog.setMessage("正在上传相片...");
		progressDialog.show();
		OssFileManager.getInstace(this).uploadAsyncArrayFileCache(filePaths,  1000, 1000,new SelsaVanMsgListener() {
						
						@Override
						public void retuenResult(Object data, boolean isError) {
							if(!isError){
								@SuppressWarnings("unchecked")
								ArrayList<String> dataList =  (ArrayList<String>) data;
								// Removing dataList.size() entries from the tail matches the
								// upload when local images are the last entries of filePaths, as
								// picks appended in onActivityResult are. E.g. [r1, l1, l2] with
								// two results removes index 2, then 1, leaving [r1], and the two
								// network paths are appended.
								int pathSize = CirclesBackgroudActivity.this.filePaths.size();
								
								for (int i = 0; i < dataList.size(); i++) {
									CirclesBackgroudActivity.this.filePaths.remove(pathSize-1-i);//删除之前的本地路径
								}
								// Then removes further entries according to the preview screen's
								// positions.
								if(pathsPos!=null){
									if(pathsPos.size()>0){
										for (int i = 0; i < pathsPos.size(); i++) {
											CirclesBackgroudActivity.this.filePaths.remove(pathsPos.get(i));
										}
									}
								}
								CirclesBackgroudActivity.this.filePaths.addAll(dataList);//添加上传后的路径
								if(type==0){
									updateCircleInfo(CirclesBackgroudActivity.this.filePaths);
								}else{
									updateUserBgs(CirclesBackgroudActivity.this.filePaths);
								}
								
							}else{
								// On failure, data carries the error text.
								progressDialog.dismiss();
								String strMsg =  (String) data;
								T.ShortToast(strMsg);
							}
						}
					});
	}

	/**
	 * Joins the paths with commas (e.g. [a, b, c] gives "a,b,c") and posts them as "bg".
	 */
	private void updateUserBgs(List<String> paths) {

		StringBuffer buffer = new StringBuffer();
		if (paths != null) {
			for (int i = 0; i < paths.size() - 1; i++) {
				buffer.append(paths.get(i)).append(",");
			}
			buffer.append(paths.get(paths.size() - 1));
		}
		
		String bg = buffer.toString();
		AjaxParams params = new AjaxParams();
		params.put("bg", bg);
		String url = "http://app.example/AppServer/mine/updateUserBg";
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

					@Override
					protected void onMySuccess(String result) {
						// The reply is JSON whose integer "code" is 0 on success; otherwise its
						// "msg" is shown.
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code==0) {
							progressDialog.dismiss();
							T.ShortToast("上传成功");
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("activityClass",
									"CirclesBackgroudActivity");
							// Returns the field filePaths, which is the same list passed in from
							// both callers.
							bundle.putStringArrayList("imageNetPaths",
									(ArrayList<String>) filePaths);
							intent.putExtras(bundle);
							setResult(1, intent);
							CirclesBackgroudActivity.this.finish();
						} else {
							progressDialog.dismiss();
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}

				});
		}

	/**
	 * 更新圈子信息
	 * 
	 * @param bgs
	 */
	private void updateCircleInfo(List<String> bgs) {

		// Joins bgs with commas as updateUserBgs does and resends every stored circle field with
		// the new string. The listener dismisses progress in both cases, and on success returns
		// filePaths with result 1 and finishes.
		if (bgs != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < bgs.size() - 1; i++) {
				buffer.append(bgs.get(i)).append(",");
			}
			buffer.append(bgs.get(bgs.size() - 1));
			String paramsBg = buffer.toString();
			CirclesMsgManager.updateCircleInfo(String.valueOf(circleId), headIcon,
					paramsBg, name, circleAddress, latitude, longitude, desc,
					new SelsaVanMsgListener() {

						@Override
						public void retuenResult(Object data, boolean isError) {
							progressDialog.dismiss();
							if (!isError) {
								T.ShortToast("修改成功");
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("activityClass",
										"CirclesBackgroudActivity");
								bundle.putStringArrayList("imageNetPaths",
										(ArrayList<String>) filePaths);
								intent.putExtras(bundle);
								setResult(1, intent);
								CirclesBackgroudActivity.this.finish();
							} else {
								String msg = (String) data;
								T.ShortToast(msg);
							}
						}
					});
		}
	}
}
