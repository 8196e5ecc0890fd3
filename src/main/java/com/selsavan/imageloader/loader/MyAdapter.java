/*
 * Binds grid cells for an image picker: cell 0 is always a camera tile and every other cell shows
 * the image at its path with a selection mark. Taps add or remove paths in the static
 * mSelectedImage list, which all adapter instances share. In single mode the pre* fields remember
 * the last pick so that a new tap replaces it. setCameraPhoto stores the target file in theLarge
 * before the camera starts, and getCamPhotoPath reads it back after the activity gets its result.
 */
package com.selsavan.imageloader.loader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.selsavan.R;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.imageloader.util.CommonAdapter;
import com.selsavan.imageloader.util.ViewHolder;
import com.selsavan.tools.StringUtils;
import com.selsavan.tools.T;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 自定义的Adapter，编写GridView的Item的逻辑
 *
 */
public class MyAdapter extends CommonAdapter<String>
{

	/**
	 * 用户选择的图片
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();
	
	private String mDirPath;
	
	private LoaderImgActivity activity;
	private String theLarge;//大图片路径
	
	public MyAdapter(Context mContext, LoaderImgActivity activity, List<String> mDatas,
			int itemLayoutId, String dirPath)
	{
		super(mContext, mDatas, itemLayoutId);
		mDirPath = dirPath;
		this.activity = activity;
	}
	public MyAdapter(Context mContext, LoaderImgActivity activity, List<String> mDatas,
			int itemLayoutId)
	{
		super(mContext, mDatas, itemLayoutId);
		this.activity = activity;
		mDirPath = null;
	}

	@Override
	public void convert(final ViewHolder helper, final String item,int pos)
	{
		// The item at position 0 is ignored, since the camera tile takes that cell, and its select
		// mark is hidden.
		if (pos == 0) {
			//相机
			helper.setImageResource(R.id.id_item_image, R.drawable.paizhao_moren);
			helper.getView(R.id.id_item_select).setVisibility(View.GONE);
			final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
			mImageView.setTag(R.drawable.paizhao_moren);
			// Clears any dim this view may still carry from a selected image cell.
			mImageView.setColorFilter(null);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCameraPhoto();
				}
			});
		}else{
			//设置no_pic
			helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
			//设置no_selected
			helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
			// Made visible again because the camera branch sets this same view to GONE.
			helper.getView(R.id.id_item_select).setVisibility(View.VISIBLE);
			
			//设置图片
			if(item!=null)helper.setImageByUrl(R.id.id_item_image, item);
			
			final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
			final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);
			
			mImageView.setColorFilter(null);
			//设置ImageView的点击事件
			mImageView.setOnClickListener(new View.OnClickListener()
			{
				//选择，则将图片变暗，反之则反之
				@Override
				public void onClick(View v)
				{
					// 已经选择过该图片
					if (mSelectedImage.contains(item))
					{
						activity.removeImage();
						mSelectedImage.remove(item);
						mSelect.setImageResource(R.drawable.picture_unselected);
						mImageView.setColorFilter(null);
						// In single mode, forget the remembered pick so the next tap has nothing
						// to undo.
						if(activity.isSingle()){
							preBgIv = null;
							preSelctedIv = null;
							prePath = null;
						}
					}
					// 未选择该图片
					else
					{
						if(!activity.isSingle()){
							// In multi mode the activity decides whether another pick is allowed;
							// on false the tap does nothing and the cell stays unselected.
							if(!activity.addImage()) return;
						}else{
							// In single mode the earlier pick is undimmed, unmarked and removed
							// from the list first, so each new pick replaces the last; a blank
							// prePath means nothing is picked yet.
							if(prePath!=null && !prePath.trim().equals("")){//不是第一次
								if(preBgIv!=null) preBgIv.setColorFilter(null);
								if(preSelctedIv!=null) preSelctedIv.setImageResource(R.drawable.picture_unselected);
								mSelectedImage.remove(prePath);
							}
						}
						
						mSelectedImage.add(item);
						mSelect.setImageResource(R.drawable.pictures_selected);
						// Dims the picked image with semi-transparent black, alpha 0x77 of 0xFF.
						mImageView.setColorFilter(Color.parseColor("#77000000"));
						if(activity.isSingle()){
							preBgIv = mImageView;
							preSelctedIv = mSelect;
							prePath = item;
						}
					}

				}
			});
			
			/**
			 * 已经选择过的图片，显示出选择过的效果
			 */
			if (mSelectedImage.contains(item))
			{
				// Each bind resets the mark and dim from the shared list, so the cell shows the
				// state of whatever path it now holds.
				mSelect.setImageResource(R.drawable.pictures_selected);
				mImageView.setColorFilter(Color.parseColor("#77000000"));
			}else{
				mSelect.setImageResource(R.drawable.picture_unselected);
				mImageView.setColorFilter(null);
			}
		}

	}
	
	/**
	 * Single-mode memory of the last picked cell's image view, mark view and path, set on pick and
	 * cleared on unpick.
	 */
	private ImageView preBgIv;
	private ImageView preSelctedIv;
	private String prePath;
	
	/**
	 * 调起摄相头
	 */
	private void setCameraPhoto() {
		//存放照片的文件夹
		String savePath = "";
		// savePath stays empty unless external storage is mounted; the check below turns that into
		// a toast and an early return.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/selsavan/Camera/";
			File saveDir = new File(savePath);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
		}
		//没有挂载SD卡，无法保存文件
		if (StringUtils.isEmpty(savePath)) {
			T.ShortToast("没有挂载SD卡，无法保存文件");
			return;
		}
		//照片命名
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		// Names have one-second resolution, like selsaVan_yyyyMMddHHmmss.jpg, so two shots in the
		// same second share a file.
		String filename = timeStampFormat.format(new Date());
		//大图路径
		String pttonpath = "selsaVan_" + filename + ".jpg";
		File pttonFile = new File(savePath, pttonpath);
		Uri imageUri = Uri.fromFile(pttonFile);
		// Stored before launch whether or not a photo is taken; savePath ends with a slash, so the
		// name joins on directly.
		this.theLarge = savePath + pttonpath;
		//启动相机程序 
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Request code 1 marks this capture when the activity receives the result.
		activity.startActivityForResult(intent, 1);
	}
	/**
	 * 照片路径
	 */
	public String getCamPhotoPath(){
		// Returns an empty string, not null, until setCameraPhoto has run.
		return theLarge==null?"":theLarge;
	}
}
