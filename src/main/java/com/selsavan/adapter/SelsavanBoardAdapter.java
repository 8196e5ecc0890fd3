/*
 * Renders board notifications whose layout depends on msgid: 18 and 89 show plain text, while 19,
 * 20 and 21 show a title with an image. 19 and 20 load the message image through OssFileUrlParser
 * at 600 by 600, and 21 uses a fixed drawable at height ratio 0.56. Tapping "look more" switches
 * on the same msgid: 19 opens RawWebViewActivity with the title and assign id, 20 opens
 * ShareWebActivity with the content as the URL, and 21 opens SelsaVanLetterActivity. For 18 and 89
 * the tap does nothing.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.selsavan.R;
import com.selsavan.activity.RawWebViewActivity;
import com.selsavan.activity.SelsaVanLetterActivity;
import com.selsavan.activity.ShareWebActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.JChildMessage;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.List;

public class SelsavanBoardAdapter extends BaseAdapter {
	/**
	 * setDatas replaces this reference; a null list is ignored and keeps the current rows.
	 */
	private List<JChildMessage> messages = new ArrayList<JChildMessage>();
	
	private Activity activity;
	
	private LayoutInflater mInflater;
	
	public SelsavanBoardAdapter(Activity act){
		this.activity = act;
		mInflater = LayoutInflater.from(this.activity);
	}
	
	public void setDatas(List<JChildMessage> msgs){
	   if(msgs !=null)
	   {
		   messages = msgs;
		   this.notifyDataSetChanged();
	   }
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private class ViewHolder{
		public LinearLayout llItem;
		public LinearLayout llPicMsg;//图片通知
		public TextView titleTv;
		/**
		 * A DynamicHeightImageView from the etsy grid library, so its height ratio can be set per
		 * message type.
		 */
		public DynamicHeightImageView msgPicIv;
		public RelativeLayout lookMore;
		public TextView textMsgContent;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if(view==null){
			viewHolder = new ViewHolder();			
			view = mInflater.inflate(R.layout.item_selsavan_board_adapter, null);
			viewHolder.llItem = (LinearLayout)view.findViewById(R.id.ll_item);//每个小item
			viewHolder.textMsgContent = (TextView)view.findViewById(R.id.content_tv_id);
			viewHolder.llPicMsg = (LinearLayout)view.findViewById(R.id.ll_pic_msg);
			viewHolder.titleTv = (TextView)view.findViewById(R.id.title_tv_id);
			viewHolder.msgPicIv = (DynamicHeightImageView)view.findViewById(R.id.msg_pic_iv);
			viewHolder.lookMore = (RelativeLayout)view.findViewById(R.id.look_more_id);//查看更多			
			view.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// Final so the look-more listener captures this row's message; the listener is reset on
		// every bind.
		final JChildMessage msg  = this.messages.get(pos);
		if(msg.getMsgid() == 18){
			//纯文本通知
			viewHolder.textMsgContent.setVisibility(View.VISIBLE);
			viewHolder.llPicMsg.setVisibility(View.GONE);
			if(msg.getContent() != null){
				viewHolder.textMsgContent.setText(msg.getContent());
			}
		}else if(msg.getMsgid() == 19){
			//标题+图片
			viewHolder.textMsgContent.setVisibility(View.GONE);
			viewHolder.llPicMsg.setVisibility(View.VISIBLE);
			// Setting 0 overwrites the 0.56 ratio a recycled type-21 row may have left on this
			// view.
			viewHolder.msgPicIv.setHeightRatio(0);
			if(msg.getTitle() != null){
				viewHolder.titleTv.setText(msg.getTitle());
			}else{
				// Clearing the title stops a recycled row from showing the previous message's
				// title.
				viewHolder.titleTv.setText(null);
			}
			
			if(msg.getImg() != null){
				String img = msg.getImg();
				img = OssFileUrlParser.parseOssFileUrl(img, 600,600);
				MyApp.getCCBmp().display(viewHolder.msgPicIv, img);
			}else{
				viewHolder.msgPicIv.setImageDrawable(null);
			}
		}else if(msg.getMsgid() == 20){
			//标题+图片，点击打开网页
			viewHolder.textMsgContent.setVisibility(View.GONE);
			viewHolder.llPicMsg.setVisibility(View.VISIBLE);
			viewHolder.msgPicIv.setHeightRatio(0);
			if(msg.getTitle() != null){
				viewHolder.titleTv.setText(msg.getTitle());
			}else{
				viewHolder.titleTv.setText(null);
			}
			
			if(msg.getImg() != null){
				String img = msg.getImg();
				img = OssFileUrlParser.parseOssFileUrl(img, 600,600);
				MyApp.getCCBmp().display(viewHolder.msgPicIv, img);
			}else{
				viewHolder.msgPicIv.setImageDrawable(null);
			}
		}else if(msg.getMsgid() == 21){
			//阅读信使，使用固定背景图
			viewHolder.textMsgContent.setVisibility(View.GONE);
			viewHolder.llPicMsg.setVisibility(View.VISIBLE);
			if(msg.getTitle() != null){
				viewHolder.titleTv.setText(msg.getTitle());
			}
			
			viewHolder.msgPicIv.setImageResource(R.drawable.readchenletter_bg);

			if(viewHolder.msgPicIv instanceof DynamicHeightImageView)
			{
				  ((DynamicHeightImageView)(viewHolder.msgPicIv)).setHeightRatio(0.56f);//比例可以适当调整，根据需要
		    }
		}else if(msg.getMsgid() == 89){
			//纯文本通知
			viewHolder.textMsgContent.setVisibility(View.VISIBLE);
			viewHolder.llPicMsg.setVisibility(View.GONE);
			if(msg.getContent() != null){
				viewHolder.textMsgContent.setText(msg.getContent());
			}
		}				
		
		viewHolder.llItem.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		viewHolder.lookMore.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The msgid is checked again at click time, so one listener serves every type.
				if(msg.getMsgid() == 19){
					Intent intent = new Intent();
					intent.setClass(activity, RawWebViewActivity.class);
					intent.putExtra("title", msg.getTitle());
					// The message's assign_id is sent under the extra name "messageid".
					intent.putExtra("messageid", msg.getAssign_id());
					activity.startActivity(intent);
				}else if(msg.getMsgid() == 20){
					//打开网页
					Intent intent = new Intent();
					intent.setClass(activity, ShareWebActivity.class);
					// For type 20 the content field holds the page address; the text view is
					// hidden for this type, so the content is never shown as text.
					intent.putExtra("url", msg.getContent());					
					intent.putExtra("title", msg.getTitle());
					activity.startActivity(intent);
				}else if(msg.getMsgid() == 21){
					//跳转到阅读信使
					Intent intent = new Intent();
					intent.setClass(activity, SelsaVanLetterActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		return view;
	}
		
}
