/*
 * Lists the photo-comment notifications of one album, each row showing the commenter's avatar, the
 * photo thumbnail, a "nickname 回复 replied-to-user: text" line and a relative time. Tapping a row
 * fetches the album again through PowerMsgManager.getAlbumdata, using the album id fixed at
 * construction. On success toPhotoDetail picks the next screen and the notification is removed
 * from MyApp by its id; on error the returned string goes to T.ShortToast. The current user's own
 * albums and albums without a password open AlbumCommentDetialActivity directly, while other
 * password-protected albums go through PassWordActivity first.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.AlbumCommentDetialActivity;
import com.selsavan.activity.PassWordActivity;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.AlbumModel;
import com.selsavan.model.JChildMessage;
import com.selsavan.msgs.PowerMsgManager;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

//查看通知用的，单独
public class PhotoCommentNotifyAdapter extends BaseAdapter {
	/**
	 * setDatas replaces this reference instead of copying it, so the adapter shows the caller's
	 * own list.
	 */
	private List<JChildMessage> messages = new ArrayList<JChildMessage>();
	
	private Activity activity;	
	private LayoutInflater inflater;
	
	/**
	 * Album every listed notification belongs to; used both for the fetch on tap and as the
	 * album_id extra.
	 */
	private long albumId=0;
	
	public PhotoCommentNotifyAdapter(Activity act,long albumid){
		this.activity = act;
		this.albumId = albumid;
		
		this.inflater = LayoutInflater.from(act);
	}
	
	/**
	 * A null list is ignored, keeping the previous rows and skipping the refresh.
	 */
	public void setDatas(List<JChildMessage> msgs){
		if(msgs != null){
			this.messages = msgs;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads messages by position directly, so getItem returns null and getItemId
		// returns 0 for every row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Holds the row's child views so a recycled row is rebound without another findViewById.
	 */
	private class ViewHolder{
		public ImageView headIv;
		public RelativeLayout rlItem;
		public ImageView photoIv;
		public TextView contentTv;
		public TextView timerTv;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if(view==null){
			viewHolder = new ViewHolder();			
			view = inflater.inflate(R.layout.item_photo_comment_notify_adapter, null);
			viewHolder.rlItem = (RelativeLayout)view.findViewById(R.id.rl_item);
			viewHolder.headIv = (ImageView)view.findViewById(R.id.head_con);
			viewHolder.photoIv=(ImageView)view.findViewById(R.id.photo_iv_id);
			viewHolder.contentTv=(TextView)view.findViewById(R.id.content_tv_id);
			viewHolder.timerTv=(TextView)view.findViewById(R.id.timer_tv_id);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// Final so the click listener captures this row's message; the listener is reset on every
		// bind, so a recycled row never opens the previous row's photo.
		final JChildMessage message  = this.messages.get(pos);
		
		viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final long photoId = message.getPhoto_id();
				final int id = message.getId();
				// The album is fetched again on every tap, so the ownership and password checks in
				// toPhotoDetail use the latest album data.
				PowerMsgManager.getAlbumdata(albumId, new SelsaVanMsgListener(){

					@Override
					public void retuenResult(Object data, boolean isError) {
						// On success, data is cast to AlbumModel inside toPhotoDetail; on error it
						// is expected to be a String.
						if(!isError){
							//跳转到单个图片查看页面  图片的ID需要传过去
							toPhotoDetail(data,photoId);
							
							//删除通知
							MyApp.getInstance().removeChildMessage(id);
						}else{
							String msg = (String)data;
							T.ShortToast(msg);
						}
					}
										
				});
			}
		});
		
		//头像
		if(message.getHeadicon() != null){
			String headIcon = message.getHeadicon();
			// Passed through OssFileUrlParser with 100 by 100, the same sizes used for the photo
			// below.
			headIcon = OssFileUrlParser.parseOssFileUrl(headIcon, 100, 100);
			MyApp.getCCBmp().display(viewHolder.headIv, headIcon);
		}else{
			// Clearing the drawable stops a recycled row from keeping the previous row's avatar;
			// the photo branch below does the same.
			viewHolder.headIv.setImageDrawable(null);
		}
		
		if(message.getImg() != null)
		{
			String imgUrl = message.getImg();
			imgUrl=OssFileUrlParser.parseOssFileUrl(imgUrl, 100, 100);
			MyApp.getCCBmp().display(viewHolder.photoIv, imgUrl);
		}else{
			viewHolder.photoIv.setImageDrawable(null);
		}
		
		// Example: nickname "A", reply_user_id 5, reply_nickname "B", content "hi" gives "A回复B:
		// hi"; with reply_user_id 0 it gives "A: hi". If reply_user_id is non-zero but
		// reply_nickname is null, no separator is added, giving "Ahi".
		String content = "";
		if(message.getNickname() != null){
			content = message.getNickname();
		}
		
		if(message.getReply_user_id() != 0){
			//有回复
			if(message.getReply_nickname() != null){
				content = content + "回复" + message.getReply_nickname() + ": ";
			}
		}else{
			content = content + ": ";
		}
		
		if(message.getContent() != null){
			content = content + message.getContent();
		}
		
		viewHolder.contentTv.setText(content);
		// create_time is turned into display text by TimeStampParser.getTimeDesc.
		String strTime = TimeStampParser.getTimeDesc(message.getCreate_time());
		viewHolder.timerTv.setText(strTime);
		
		return view;
	}
	
	/**
	 * Does nothing when data is null. Ownership is decided by comparing the album's user id with
	 * MyApp's getUserId_2.
	 */
	private void toPhotoDetail(Object data,long photoId){
		if(data != null){
			AlbumModel album = (AlbumModel)data;
			if(album.getUser_id() == MyApp.getInstance().getUserId_2()){
				//需要跳转到评论页
				Intent intent = new Intent();
    			intent.setClass(activity, AlbumCommentDetialActivity.class);
    			intent.putExtra("photo_id", photoId);
    			intent.putExtra("album_id", albumId);
    			intent.putExtra("is_praise", album.getIs_praise());
    			intent.putExtra("is_comment", album.getIs_comment());
    			// All three branches use request code 1, so the host activity's onActivityResult
    			// handles them the same way.
    			activity.startActivityForResult(intent,1);
			}else{
				// Only the value 1 routes to the password screen; any other value opens the
				// comment detail directly.
				if(album.getIs_password() ==1){
					 Intent intent = new Intent(activity, PassWordActivity.class);
					 intent.putExtra("album_id", this.albumId);
					 intent.putExtra("photo_id", photoId);
					 intent.putExtra("is_praise", album.getIs_praise());
					 intent.putExtra("is_comment", album.getIs_comment());
					 intent.putExtra("password", album.getPassword());
					 intent.putExtra("type", 1);//表示图片
					 activity.startActivityForResult(intent,1);
				}else{
					Intent intent = new Intent();
	    			intent.setClass(activity, AlbumCommentDetialActivity.class);
	    			intent.putExtra("photo_id", photoId);
	    			intent.putExtra("album_id", albumId);
	    			intent.putExtra("is_praise", album.getIs_praise());
	    			intent.putExtra("is_comment", album.getIs_comment());
	    			activity.startActivityForResult(intent,1);
				}
			}
		}
	}

}
