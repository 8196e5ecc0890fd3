/*
 * Feeds a grid of photo cells, each showing the image and, for news items (type 1), its praise and
 * comment counts. Cells become squares of size pixels when setData(list, size) gave a non-zero
 * size; otherwise the layout size is kept and a 200x200 image is requested. Tapping a photo opens
 * the preview screen with the whole list and the tapped position.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.AlbumCommentPreViewAcitivy;
import com.selsavan.app.MyApp;
import com.selsavan.model.PhotoModel;
import com.selsavan.util.OssFileUrlParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GVDynamicPhotosAdapter extends BaseAdapter {
	private List<PhotoModel> photosList = new ArrayList<PhotoModel>();
	/**
	 * 1 shows the praise and comment bars in every cell; any other value hides them.
	 */
	private int type = 0;
	private Activity act;
	/**
	 * Edge length in pixels for both the image's layout params and the requested image size; 0
	 * keeps the layout size and loads 200x200. The one-argument setData leaves it unchanged.
	 */
	private int size;
	
	public GVDynamicPhotosAdapter(Activity act,int type){
		this.act = act;
		this.type = type;
	}
	
	/**
	 * Stores the list by reference; it must not be null, since getCount calls size() on it.
	 */
	public void setData(List<PhotoModel> photosList){
		this.photosList = photosList;
		notifyDataSetChanged();
	}
	
	public void setData(List<PhotoModel> photosList,int size){
		this.photosList = photosList;
		this.size = size;
		notifyDataSetChanged();
	}
 	
	@Override
	public int getCount() {
		return photosList.size();
	}

	@Override
	public Object getItem(int position) {
		return photosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(act, R.layout.item_album_photo_detail, null);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tvFavCount = (TextView) convertView.findViewById(R.id.tv_fav_count);
			holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.llFav = (LinearLayout) convertView.findViewById(R.id.ll_fav);
			holder.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		if(type == 1){//新鲜事
			holder.llFav.setVisibility(View.VISIBLE);
			holder.llComment.setVisibility(View.VISIBLE);
		}else{//帖子
			holder.llFav.setVisibility(View.GONE);
			holder.llComment.setVisibility(View.GONE);
		}
		// Applied on each bind with new params, replacing whatever layout params the image view
		// had from the XML.
		if(size != 0){//设置图片的大小
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			holder.ivPhoto.setLayoutParams(params);
		}
		
		
		String imgUrl = photosList.get(position).getPhoto_img();
		// A null or blank URL skips loading, and the image view is left as it was.
		if(imgUrl!=null && !imgUrl.trim().equals("")){
			if(size == 0){
				String url = OssFileUrlParser.parseOssFileUrl(imgUrl, 200, 200);
				MyApp.getCCBmp().display(holder.ivPhoto, url);
			}else{
				String url = OssFileUrlParser.parseOssFileUrl(imgUrl, size, size);
				MyApp.getCCBmp().display(holder.ivPhoto, url);
			}
		}
		holder.tvFavCount.setText(String.valueOf(photosList.get(position).getPraise_count()));
		holder.tvCommentCount.setText(String.valueOf(photosList.get(position).getComment_count()));
		
		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(act, AlbumCommentPreViewAcitivy.class);
				intent.putExtra("is_praise", 0);
				intent.putExtra("is_comment", 0);
				intent.putExtra("pos", position);
				// The cast requires the list given to setData to be Serializable, such as an
				// ArrayList, or the tap throws ClassCastException. The preview starts with request
				// code 1 and with is_praise and is_comment both 0.
				intent.putExtra("photoes",(Serializable)photosList);
				act.startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}
	
	
	private class ViewHolder{
		ImageView ivPhoto;
		TextView tvFavCount;
		TextView tvCommentCount;
		LinearLayout llFav;
		LinearLayout llComment;
	}

}
