/*
 * Lets the user pick images from the device's JPEG and PNG media store entries, shown in a grid,
 * and returns them to the calling screen or sends the first one on to cropping. onCreate reads the
 * caller's options and starts a background query; the Handler then dismisses the progress dialog
 * and binds the paths to MyAdapter. The selection itself lives in the static
 * MyAdapter.mSelectedImage list, which the adapter, the buttons and the result handler all read or
 * change. The counter num is kept in step through addImage and removeImage, which the adapter
 * calls back.
 */
package com.selsavan.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavan.R;
import com.selsavan.cropimage.CropImageActivity;
import com.selsavan.imageloader.loader.MyAdapter;
import com.selsavan.imageloader.util.ImageLoader;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LoaderImgActivity extends BaseActivity {

	private GridView mGirdView;
	private MyAdapter mAdapter;
	/**
	 * Toast text shown by addImage when the selection limit is reached.
	 */
	final String msg="选择的图片超过了图片上限";
	private ProgressDialog mProgressDialog;
	private TextView selectedPicCountTv;
	/**
	 * Paths bound to the grid, filled in on the scan thread and read only after the Handler
	 * message arrives.
	 */
	private List<String> mImgs = new ArrayList<String>();
	
	private boolean isCut=false;
	private boolean isSingle=false;
	private boolean isChat=false;
	//裁剪图片时，输出图片的大小
	private int aspectX;
	private int aspectY;
	/**
	 * Upper limit checked by addImage; with the default of 0 every addImage call is refused.
	 */
	private int maxCount=0;
	/**
	 * Number of selected pictures shown on the confirm button; kept in step with
	 * MyAdapter.mSelectedImage by addImage, removeImage and the preview result.
	 */
	private int num = 0;

	private HashSet<String> mDirPaths = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loader_img_activity);
		mImgs.clear();
		// Puts one empty entry at position 0 before the scanned paths, so the list passed to the
		// adapter always has at least one item.
		mImgs.add("");
		isCut=getIntent().getBooleanExtra("iscut", false);
		maxCount=getIntent().getIntExtra("maxcount", 0);
		isSingle=getIntent().getBooleanExtra("isSingle", false);
		isChat=getIntent().getBooleanExtra("isChat", false);
		aspectX=getIntent().getIntExtra("aspectX", 400);
		aspectY=getIntent().getIntExtra("aspectY", 400);
		// A limit of one always means single-selection mode, whatever the caller sent for
		// isSingle.
		if(maxCount==1){
			isSingle=true;
		}	
		initView();
		getImages();
	}
	
	@Override
	protected void onDestroy() {
		// The selection list is static, so it must be emptied here or the next opening of this
		// screen would start with old picks.
		MyAdapter.mSelectedImage.clear();//清除已经选择的照片
		if(ImageLoader.getInstance()!=null){
			ImageLoader.getInstance().ClearAll();
		}
		super.onDestroy();
	}
	
	private void initView(){
		findViewById(R.id.activity_return_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_preview_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview screen gets a copy in an ArrayList because putStringArrayListExtra
				// needs that type.
				List<String> filePaths = MyAdapter.mSelectedImage;
				if(filePaths.size()>0){
					Intent intent=new Intent();
					intent.setClass(LoaderImgActivity.this, PhonePhotoDetailActivity.class);
					ArrayList<String> pics=new ArrayList<String>();
					pics.addAll(filePaths);
					intent.putStringArrayListExtra("pics", pics);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		findViewById(R.id.btn_sure_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, confirm just closes without setting a result.
				if(MyAdapter.mSelectedImage.size()==0){
					finish();
				}else {
					if(!isCut){
						// Normal mode returns every selected path as a String array with result
						// code 1 and clears the shared selection.
						if(!isChat){
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putString("activityClass", "LoaderImgActivity");
							String[] imgsPath=new String[MyAdapter.mSelectedImage.size()];
							for (int i=0;i<MyAdapter.mSelectedImage.size();i++) {
								imgsPath[i]=MyAdapter.mSelectedImage.get(i);
							}
							bundle.putBoolean("iscut", false);
							bundle.putBoolean("bundle", false);
							bundle.putBoolean("isSingle", isSingle);
							bundle.putStringArray("imgs", imgsPath);
							intent.putExtras(bundle);
							setResult(1, intent);
							MyAdapter.mSelectedImage.clear();
							finish();
						}else{
							// Chat mode returns only the first selected path, under result code
							// 10104.
							String theLage = MyAdapter.mSelectedImage.get(0);
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putString("imgpath", theLage);
							intent.putExtras(bundle);
							setResult(10104, intent);
							finish();
						}
						
					}else {
						// Crop mode sends only the first selected path to CropImageActivity; this
						// screen closes later, when that activity reports back in
						// onActivityResult.
						Intent intent = new Intent();
						intent.setClass(LoaderImgActivity.this, CropImageActivity.class);
						intent.putExtra("aspectX", aspectX);
						intent.putExtra("aspectY", aspectY);
						intent.putExtra("filepath", MyAdapter.mSelectedImage.get(0));
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		
		selectedPicCountTv = (TextView) findViewById(R.id.btn_sure_tv);
		mGirdView = (GridView) findViewById(R.id.id_gridView);
	}

	/**
	 * Runs on the main thread once the scan thread finishes; handleMessage does not look at the
	 * message code.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			// 为View绑定数据
			data2View();
		}

	};


	/**
	 * 为View绑定数据
	 */
	private void data2View() {
		// Since onCreate always adds one entry, this toast is reached only if the list is null or
		// emptied elsewhere.
		if (mImgs == null || mImgs.size()==0) {
			T.ShortToast("擦，一张图片没扫描到");
			return;
		}
		mAdapter = new MyAdapter(getApplicationContext(), this, mImgs, R.layout.grid_item);
		mGirdView.setAdapter(mAdapter);

	}
	
	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中，收集所有jpeg和png图片的路径
	 */
	private void getImages() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示进度条
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();

				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png"},
						MediaStore.Images.Media.DATE_MODIFIED+" DESC");

				// A message is sent on both branches so the progress dialog is always dismissed,
				// even when the query returns no cursor.
				if(mCursor!=null){
					while (mCursor.moveToNext()) {
						// 获取图片的路径
						String path = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						// Rows without a file path are skipped rather than added as null.
						if(path==null){
							continue;
						}
						String filePath=path;
						 mImgs.add(filePath);
					}
					mCursor.close();
					// 通知Handler扫描图片完成
					mDirPaths = null;
					mHandler.sendEmptyMessage(0x110);
				}else{
					mHandler.sendEmptyMessage(0x110);
				}
			}
		}).start();

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 comes from the preview or crop screens, which are told apart by the
		// activityClass extra they put in their result.
		if(resultCode==1){
			if(data!=null){
			Bundle bundle=data.getExtras();
			String activityClass=bundle.getString("activityClass");
			if (activityClass.equals("PhonePhotoDetailActivity")) {
				ArrayList<String> imgs=bundle.getStringArrayList("imgs");
				if(imgs!=null&&imgs.size()>0){
					// Paths the preview screen reports are removed from the shared selection, and
					// the counter drops by their number; for example num 5 with 2 returned gives a
					// label of 5 − 2 = 3.
					MyAdapter.mSelectedImage.removeAll(imgs);
					mAdapter.notifyDataSetChanged();
					num-=imgs.size();
					if(num>0){
						selectedPicCountTv.setText("确定 ("+num+")");
					}else{
						selectedPicCountTv.setText("确定");
					}
				}
			}else if(activityClass.equals("CropImageActivity")){
				// After cropping, the result carries only flags and no path list.
				Intent intent=new Intent();
				Bundle temp=new Bundle();
				temp.putString("activityClass", "LoaderImgActivity");
				temp.putBoolean("iscut", true);
				temp.putBoolean("isSingle", isSingle);
				intent.putExtras(temp);
				setResult(1, intent);
				finish();
			}
		  }
		}else if(resultCode==RESULT_OK){
			// RESULT_OK on request 1 takes the photo path held by the adapter and routes it the
			// same three ways as the confirm button.
			if(requestCode==1){
				String theLage = mAdapter.getCamPhotoPath();
				if(!isCut){ //不裁剪
					if(!isChat){
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("activityClass", "LoaderImgActivity");
					String[] imgsPath={theLage};
					bundle.putBoolean("iscut", false);
					bundle.putBoolean("isSingle", isSingle);
					bundle.putStringArray("imgs", imgsPath);
					intent.putExtras(bundle);
					setResult(1, intent);
					MyAdapter.mSelectedImage.clear();
					finish();
					}else{
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("imgpath", theLage);
						intent.putExtras(bundle);
						setResult(10104, intent);
						finish();
					}
				}else{//裁剪	
					Intent intent = new Intent();
					intent.setClass(LoaderImgActivity.this, CropImageActivity.class);
					intent.putExtra("filepath", theLage);
					intent.putExtra("aspectX", aspectX);
					intent.putExtra("aspectY", aspectY);
					startActivityForResult(intent, 1);
				}
			}
		}
	}

	public void removeImage() {
		// Never lets the counter go below zero; at zero the button shows its label with no number.
		if(num>0){
			num--;
			if(num>0){
				selectedPicCountTv.setText("确定 ("+num+")");
			}else{
				selectedPicCountTv.setText("确定");
			}
		}
	}
	
	/**
	 * @return 未超过上限时计数加一并返回true，否则返回false
	 */
	public boolean addImage() {
		boolean flag=true;
		// Example: with maxCount 3 and num 3 the pick is refused and a toast is shown; with num 2
		// it rises to 3 and the label shows the new count.
		if(num>=maxCount){
			T.ShortToast(msg);
			flag=false;
		}else{
			num++;
			selectedPicCountTv.setText("确定 ("+num+")");
			flag=true;
		}
		return flag;
	}
	
	public boolean isSingle(){
		return isSingle;
	}
}
