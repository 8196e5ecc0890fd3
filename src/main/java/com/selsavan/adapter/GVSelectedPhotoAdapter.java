/*
 * Shows up to nine chosen local images in a grid, followed by an add tile, decoding thumbnails
 * through LoadImgsUtils and caching them by path. After setDatas the list ends in an empty-string
 * placeholder; tapping it opens the image picker limited to the free slots, while a photo's cancel
 * button hands its path back through the listener. The decoded bitmaps stay available through
 * getBitmaps.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selsavan.R;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.tools.LoadImgsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GVSelectedPhotoAdapter extends BaseAdapter {
	
	/**
	 * Chosen paths followed by one "" entry that renders as the add tile.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private Activity activity;
	private LayoutInflater mInflater;
	/**
	 * Cap on images; cells at or past this position are hidden, so with 9 images the add tile at
	 * position 9 disappears.
	 */
	private static final int maxCount = 9;
	private LoadImgsUtils utils;
	private SelsaVanMsgListener listener;
	/**
	 * Thumbnails keyed by path, filled as asynchronous decodes finish, so rebinding a cell reuses
	 * the bitmap instead of decoding again.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	
	public GVSelectedPhotoAdapter(Activity act,LoadImgsUtils utils,SelsaVanMsgListener listener){
		this.mInflater = LayoutInflater.from(act);
		this.activity = act;
		this.utils = utils;
		this.listener = listener;
	}
	/**
	 * Removes the first "" from the current list, then adopts the caller's list and appends "" to
	 * it, so the caller's own list gains the placeholder: passing 3 paths leaves a list of 4 with
	 * "" last. Null is ignored.
	 */
	public void setDatas(List<String> filesPath){
		if(filesPath != null){
			 filePaths.remove("");
			 this.filePaths = filesPath;
			 filePaths.add("");
			 notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return filePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if(view == null){
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_circle_post_photo, parent,false);
			holder.photoIv = (ImageView) view.findViewById(R.id.iv_image);
			holder.cancleBtnIv = (ImageView) view.findViewById(R.id.iv_cancel);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		final String filePath = filePaths.get(position);
		if(position >= maxCount){
			holder.cancleBtnIv.setVisibility(View.GONE);
			holder.photoIv.setVisibility(View.GONE);
		}else{
			if(filePath!=null && !filePath.trim().equals("")){//加载图片
				holder.cancleBtnIv.setVisibility(View.VISIBLE);
				holder.photoIv.setVisibility(View.VISIBLE);
				if(bitmaps.containsKey(filePath)){
					Bitmap bitmap = bitmaps.get(filePath);
					holder.photoIv.setImageBitmap(bitmap);
				}else{
					// Decodes the file at 200x200; the callback sets the bitmap on the view it
					// receives and caches it under decodeFilePath unless that key exists. A null
					// bitmap leaves the view untouched.
					utils.imgExcute(holder.photoIv, new ImgCallBack() {
						
						@Override
						public void resultImgCall(ImageView imageView, Bitmap bitmap, String decodeFilePath) {
							if(bitmap!=null){
								imageView.setImageBitmap(bitmap);
								if(!bitmaps.containsKey(decodeFilePath)){
									bitmaps.put(decodeFilePath, bitmap);
								}
							}
							
						}
					}, 200, 200, filePath);

				}
				
				
				
			}else{
				holder.cancleBtnIv.setVisibility(View.GONE);
				holder.photoIv.setVisibility(View.VISIBLE);
				// The placeholder shows the chatu drawable and hides the cancel button.
				holder.photoIv.setImageResource(R.drawable.chatu);
			}
		}
		
		
		holder.photoIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the placeholder opens the picker; taps on a chosen photo do nothing.
				if(filePath == null || filePath.trim().equals("")){//需要加载图片
					Intent intent = new Intent();
					intent.setClass(activity, LoaderImgActivity.class);
					// Free slots: the list size includes the placeholder, so 3 chosen images give
					// 9 - 4 + 1 = 6. The picker starts with request code 1 and iscut set to false.
					int num = (maxCount - filePaths.size() + 1);
					intent.putExtra("maxcount", num);
					intent.putExtra("iscut",false);
					activity.startActivityForResult(intent, 1);
				}
				
				
			}
		});
		
		holder.cancleBtnIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					// Reports the path together with false through retuenResult; this adapter does
					// not remove the entry itself.
					listener.retuenResult(filePath, false);
				}
				
				
			}
		});
		
		
		return view;
	}
	
	
	private class ViewHolder{
		ImageView photoIv;
		ImageView cancleBtnIv;
	}
	
	/**
	 * Returns the live cache map, not a copy.
	 */
	public Map<String, Bitmap> getBitmaps(){
		return bitmaps;
	}

}
