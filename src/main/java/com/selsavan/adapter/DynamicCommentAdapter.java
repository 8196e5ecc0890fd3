/*
 * Binds a list of top-level comments to list rows, each showing the author's avatar, name,
 * relative time, praise count, text and up to five nested replies with their names tinted. getView
 * reuses one ViewHolder per inflated row and overwrites each visibility and text it manages, so
 * values from the row's previous comment do not carry over. Callers supply data through setDatas
 * and toggle the two header banners through setTopShow and setHotTop, and each of these redraws
 * the list. Taps on the avatar or on the reply block start other activities from the host activity
 * with request code 1, so results return to that activity.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.DynamicCommentDetailActivity;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.DynamicComment;
import com.selsavan.model.DynamicSubcomment;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.SmileUtils;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

public class DynamicCommentAdapter extends BaseAdapter {
	
	/**
	 * Host activity: the inflater context, the source of color resources, and the launcher for
	 * startActivityForResult.
	 */
	private Activity activity;
	private LayoutInflater mInflater;
	/**
	 * Starts empty so getCount is 0 before setDatas runs; setDatas swaps in the caller's list by
	 * reference, so later edits to that list appear after the next notifyDataSetChanged.
	 */
	private List<DynamicComment> comments = new ArrayList<DynamicComment>();
	/**
	 * Id of the post or news item these comments belong to, sent to the detail screen as post_id
	 * or community_news_id; stays 0 with the one-argument constructor.
	 */
	private long assign_id = 0;
	/**
	 * The reply-block click handler compares only against 0, so any non-zero value takes the news
	 * branch, not just 1.
	 */
	private int type = 0;
	
	/**
	 * Row index that shows the rl_top banner; read only while isShow is true.
	 */
	private int showPos = 0 ;
	private boolean isShow = false ;
	/**
	 * When true, row 0 shows the rl_hot_top banner.
	 */
	private boolean isHotShow = false ;
	
	/**
	 * With this constructor assign_id and type keep their defaults of 0, so reply taps take the
	 * post branch with post_id 0.
	 */
	public DynamicCommentAdapter(Activity act){
		this.activity = act;
		this.mInflater = LayoutInflater.from(act);
		
	}
	/**
	 * 
	 * @param act
	 * @param assign_id 帖子Id/新鲜事Id
	 * @param type 0表示帖子，1表示新鲜事
	 */
	public DynamicCommentAdapter(Activity act,long assign_id,int type){
		this.activity = act;
		this.mInflater = LayoutInflater.from(act);
		this.assign_id = assign_id;
		this.type = type;
	}
	/**
	 * A null list is ignored and the old data stays on screen; otherwise the list is adopted
	 * as-is, not copied.
	 */
	public void setDatas(List<DynamicComment> comments){
		if(comments!=null){
			this.comments = comments;
			notifyDataSetChanged();
		}
		
	}
	@Override
	public int getCount() {
		return comments == null? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A null view means there is no recycled row: inflate once and cache each child lookup in
		// a ViewHolder kept as the view's tag; recycled rows read the holder back from the tag.
		if(view==null){
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_comment_adapter, null);
			holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
			holder.headIv = (ImageView) view.findViewById(R.id.head_con);
			holder.nickNameTv = (TextView) view.findViewById(R.id.nick_name_id);
			holder.pariseCountTv = (TextView) view.findViewById(R.id.parise_count_id);
			holder.btnCommentIv = (ImageView) view.findViewById(R.id.btn_comment_id);
			holder.timeTv = (TextView) view.findViewById(R.id.time_tv_id);
			holder.commentContentTv = (TextView) view.findViewById(R.id.comment_content_id);
			holder.llChildComment = (LinearLayout) view.findViewById(R.id.ll_child_comment);
			holder.commentContentTv1 = (TextView) view.findViewById(R.id.comment_content_id1);
			holder.commentContentTv2 = (TextView) view.findViewById(R.id.comment_content_id2);
			holder.commentContentTv3 = (TextView) view.findViewById(R.id.comment_content_id3);
			holder.commentContentTv4 = (TextView) view.findViewById(R.id.comment_content_id4);
			holder.commentContentTv5 = (TextView) view.findViewById(R.id.comment_content_id5);
			holder.commentViewMoreTv = (TextView) view.findViewById(R.id.comment_view_more_id);
			holder.rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
			holder.rl_hot_top = (RelativeLayout) view.findViewById(R.id.rl_hot_top);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		final DynamicComment model = comments.get(pos);
		// Both banners are hidden first because rows are recycled, and a row reused from position
		// 0 or showPos would otherwise keep its banner. Both can show on one row when showPos is 0
		// and both flags are set.
		holder.rl_top.setVisibility(View.GONE);
		holder.rl_hot_top.setVisibility(View.GONE);
		if(isHotShow && pos == 0){
			holder.rl_hot_top.setVisibility(View.VISIBLE);
		}
		if(isShow && pos == showPos){
			holder.rl_top.setVisibility(View.VISIBLE);
		}
		
		if(model.getUser_name()!=null)
        	holder.nickNameTv.setText(model.getUser_name());
        else
        	holder.nickNameTv.setText("");
        String strTime =  TimeStampParser.getTimeDesc(model.getCreate_time());
        holder.timeTv.setText(strTime);
        //加载头像
        if(model.getUser_headicon()!=null){
        	// Asks OssFileUrlParser for a 100x100 avatar URL before the shared bitmap loader shows
        	// it; a null icon clears the image so a recycled row does not keep another user's
        	// avatar.
        	String headIcon =  OssFileUrlParser.parseOssFileUrl(model.getUser_headicon(), 100, 100);
			MyApp.getCCBmp().display(holder.headIv, headIcon);
        }else{
        	holder.headIv.setImageDrawable(null);
        }
		//点击头像查看用户资料
        holder.headIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the profile of this comment's author, passed as target_user_id.
				Intent intent = new Intent(activity,MsgUserDataActivity.class);
				intent.putExtra("target_user_id", model.getUser_id());
				activity.startActivityForResult(intent, 1);
			}
		});
        //赞数量
        if(model.getPraise_count() == 0){
        	holder.pariseCountTv.setVisibility(View.GONE);
        }else{
        	holder.pariseCountTv.setVisibility(View.VISIBLE);
        	holder.pariseCountTv.setText(new StringBuilder(String.valueOf(model.getPraise_count())).append(" 赞").toString());
        }
		//评论内容
        if(model.getContent()!=null)
        	holder.commentContentTv.setText(model.getContent());
        else
        	holder.commentContentTv.setText("");
        //子评论
        List<DynamicSubcomment> subComments = model.getSubcommentList();
        if(subComments != null && subComments.size() > 0){
        	holder.llChildComment.setVisibility(View.VISIBLE);
        	// Reset on every bind; it is turned on below only when a sixth reply exists.
        	holder.commentViewMoreTv.setVisibility(View.GONE);
        	// Each pass for indices 0 to 4 fills slot index+1, makes slots 1 to index+1 visible
        	// and hides the rest, so the last pass decides how many slots show: with 3 replies the
        	// pass for index 2 leaves slots 1-3 visible and 4-5 gone. Replies after the fifth only
        	// reveal the view-more text.
        	for(int index = 0 ; index < subComments.size() ; index ++){
        		DynamicSubcomment subComment = subComments.get(index);
        		if(index > 4){//最多显示5条子评论
        			holder.commentViewMoreTv.setVisibility(View.VISIBLE);
        		}else{
        			String content;
            		// A non-zero target id marks a reply to another user and gives "name 回复
            		// target: content"; otherwise the text is "name: content". A null name or
            		// target becomes the text "null" through String.valueOf and append.
            		if(subComment.getTarget_user_id()!=0){//回复他人
            			content = new StringBuilder(String.valueOf(subComment.getUser_name())).
                				append(" 回复 ").append(subComment.getTarget_name()).append(": ").append(subComment.getContent()).toString();
            		}else{
            			content = new StringBuilder(String.valueOf(subComment.getUser_name())).
                				append(": ").append(subComment.getContent()).toString();
            		}
            		//处理表情
            		Spannable spanContent = SmileUtils.getSmiledText(activity, content);
            		if(index == 0){
            			holder.commentContentTv1.setVisibility(View.VISIBLE);
            			holder.commentContentTv2.setVisibility(View.GONE);
            			holder.commentContentTv3.setVisibility(View.GONE);
            			holder.commentContentTv4.setVisibility(View.GONE);
            			holder.commentContentTv5.setVisibility(View.GONE);
            			
            			// The text must be set first, because setTextViewContent copies
            			// textView.getText() into a builder and adds its color spans to that copy.
            			holder.commentContentTv1.setText(spanContent);
            			setTextViewContent(holder.commentContentTv1, subComment);
            		}else if(index == 1){
            			holder.commentContentTv1.setVisibility(View.VISIBLE);
            			holder.commentContentTv2.setVisibility(View.VISIBLE);
            			holder.commentContentTv3.setVisibility(View.GONE);
            			holder.commentContentTv4.setVisibility(View.GONE);
            			holder.commentContentTv5.setVisibility(View.GONE);
            			
            			holder.commentContentTv2.setText(spanContent);
            			setTextViewContent(holder.commentContentTv2, subComment);
            		}else if(index == 2){
            			holder.commentContentTv1.setVisibility(View.VISIBLE);
            			holder.commentContentTv2.setVisibility(View.VISIBLE);
            			holder.commentContentTv3.setVisibility(View.VISIBLE);
            			holder.commentContentTv4.setVisibility(View.GONE);
            			holder.commentContentTv5.setVisibility(View.GONE);
            			
            			holder.commentContentTv3.setText(spanContent);
            			setTextViewContent(holder.commentContentTv3, subComment);
            		}else if(index == 3){
            			holder.commentContentTv1.setVisibility(View.VISIBLE);
            			holder.commentContentTv2.setVisibility(View.VISIBLE);
            			holder.commentContentTv3.setVisibility(View.VISIBLE);
            			holder.commentContentTv4.setVisibility(View.VISIBLE);
            			holder.commentContentTv5.setVisibility(View.GONE);
            			
            			holder.commentContentTv4.setText(spanContent);
            			setTextViewContent(holder.commentContentTv4, subComment);
            		}else if(index == 4){
            			holder.commentContentTv1.setVisibility(View.VISIBLE);
            			holder.commentContentTv2.setVisibility(View.VISIBLE);
            			holder.commentContentTv3.setVisibility(View.VISIBLE);
            			holder.commentContentTv4.setVisibility(View.VISIBLE);
            			holder.commentContentTv5.setVisibility(View.VISIBLE);
            			
            			holder.commentContentTv5.setText(spanContent);
            			setTextViewContent(holder.commentContentTv5, subComment);
            		}
        		}
        	}
        }else{
        	holder.llChildComment.setVisibility(View.GONE);
        }
        
		//跳转子评论界面
        holder.llChildComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// Both branches open DynamicCommentDetailActivity with the comment and its id;
				// they differ only in the type extra and in the keys used for the comment and for
				// assign_id.
				if(type == 0){//帖子的评论回复
					intent.setClass(activity, DynamicCommentDetailActivity.class);
					
					intent.putExtra("type", 0);
					intent.putExtra("dynamicComment", model);
					intent.putExtra("post_id", assign_id);
					intent.putExtra("comment_id", model.getId());
					
				}else{
					intent.setClass(activity, DynamicCommentDetailActivity.class);
					
					intent.putExtra("type", 1);
					intent.putExtra("newsComment", model);
					intent.putExtra("community_news_id", assign_id);
					intent.putExtra("comment_id", model.getId());
				}
				activity.startActivityForResult(intent, 1);
				
				
			}
		});
		return view;
	}
	
	/**
	 * Tints the names inside reply text that is already set, using font_color4; does nothing if
	 * the view, the reply or its user name is null. A reply to another user gets the author name
	 * tinted from 0 and, when a target name exists, a second range around the target; a plain
	 * reply gets "name:" tinted from 0.
	 */
	private void setTextViewContent(TextView textView, DynamicSubcomment subComment) {
		if(textView != null && subComment != null && subComment.getUser_name() != null){
			// Built from the current CharSequence, so spans already on the text are carried into
			// the builder.
			SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
			int len = 0;
			
			if(subComment.getTarget_user_id()!=0){//回复他人
				len = subComment.getUser_name().length();
				ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.font_color4));
				// SPAN_EXCLUSIVE_INCLUSIVE lets the span grow over text inserted at its end.
				builder.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				
				if(subComment.getTarget_name() != null){
			        // Worked example: user "Al" and target "Bo" give the text "Al 回复 Bo: hi";
			        // start is len("Al 回复 ")-1 = 5, len("Bo:") is 3, and end is 5+3+1 = 9, so
			        // indices 5 to 8 cover " Bo:", from the space before the target name through
			        // the colon.
			        String colorText = new StringBuilder(String.valueOf(subComment.getTarget_name())).append(":").toString();  
			        //获取需要改变文字的长度  
			        len = colorText.length();  
			        //被回复人名字在文本中的起始位置  
			        int start = new StringBuilder(String.valueOf(subComment.getUser_name())).append(" 回复 ").toString().length() - 1;  
			        ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.font_color4));  
			        //得到需要更改的文字在整个文本的结束位置  
			        int end = start + len + 1;
			        //将跨度加到内容文字的位置上  
			        builder.setSpan(colorSpan,start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);     
				}
				textView.setText(builder);
			}else{
				
		        // For "Al: hi" the tinted range is 0 to len("Al:") = 3, covering the name and the
		        // colon.
		        String colorText = new StringBuilder(String.valueOf(subComment.getUser_name())).append(":").toString();  
		        //获取需要改变文字的长度  
		        len = colorText.length();  
		        ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.font_color4));  
		        //将跨度加到内容文字的位置上  
		        builder.setSpan(colorSpan,0,len,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				textView.setText(builder);
			}
			
		}
	}
	/**
	 * Only one row can carry the rl_top banner at a time; passing false hides it whatever pos is.
	 */
	public void setTopShow(int pos,boolean isShow){
		this.isShow = isShow;
		this.showPos = pos;
		notifyDataSetChanged();
	}
	/**
	 * Toggles the rl_hot_top banner on row 0 and redraws.
	 */
	public void setHotTop(boolean isHotShow){
		this.isHotShow = isHotShow;
		notifyDataSetChanged();
	}

	 /**
	  * Keeps the child views of one inflated row so getView looks them up once per inflation
	  * instead of once per bind.
	  */
	 class ViewHolder{
		public ImageView headIv;
		public ImageView btnCommentIv;
		public TextView nickNameTv;
		public TextView timeTv;
		public TextView commentContentTv;
		public TextView pariseCountTv;
		/**
		 *  子回复区域，最多显示5条子回复
		 */
		public LinearLayout llChildComment;
		/**
		 * Five fixed slots for the first five replies, filled in order by reply index.
		 */
		public TextView commentContentTv1;
		public TextView commentContentTv2;
		public TextView commentContentTv3;
		public TextView commentContentTv4;
		public TextView commentContentTv5;
		public TextView commentViewMoreTv;
		public RelativeLayout rlItem;
		
		public RelativeLayout rl_top;
		public RelativeLayout rl_hot_top;
	}

}
