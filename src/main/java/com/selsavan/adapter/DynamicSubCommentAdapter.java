/*
 * Binds the replies under one comment to rows on the comment detail screen, each showing an
 * avatar, the author's name, a relative time and the reply text. When a reply targets another
 * user, the text is rewritten as "回复 target:content" and setTextViewColorContent tints the target
 * part. Data arrives through setDatas, which ignores null.
 */
package com.selsavan.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.activity.DynamicCommentDetailActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.DynamicSubcomment;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

public class DynamicSubCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Typed as the detail activity, so this adapter can only be built from that screen; it is also
	 * the source of the color resource.
	 */
	private DynamicCommentDetailActivity act;
	/**
	 * Starts empty so getCount is 0 before data arrives; setDatas stores the caller's list by
	 * reference.
	 */
	private List<DynamicSubcomment> subcomments = new ArrayList<DynamicSubcomment>();
	public DynamicSubCommentAdapter(DynamicCommentDetailActivity act){
		this.act = act;
		this.mInflater = LayoutInflater.from(this.act);
	}
	public void setDatas(List<DynamicSubcomment> subcomments){
		if(subcomments!=null){
			this.subcomments = subcomments;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return subcomments.size();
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
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A null view means there is no recycled row: inflate once and keep the child lookups in a
		// ViewHolder stored as the view's tag.
		if(view == null){
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_subcomment_adapter, null);
			holder.headIv = (ImageView) view.findViewById(R.id.head_icon_id);
			holder.userNameTv = (TextView) view.findViewById(R.id.user_name_tv);
			holder.contentTv = (TextView) view.findViewById(R.id.content_tv);
			holder.timeTv = (TextView) view.findViewById(R.id.time_tv);
			holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		DynamicSubcomment subComment = subcomments.get(pos);
		//加载头像
        if(subComment.getUser_headicon()!=null){
        	// Requests an 80x80 avatar URL; a null icon clears the image so a recycled row does
        	// not keep the previous avatar.
        	String user_headicon = OssFileUrlParser.parseOssFileUrl(subComment.getUser_headicon(), 80, 80);
    		MyApp.getCCBmp().display(holder.headIv, user_headicon);
        }else{
        	holder.headIv.setImageDrawable(null);
        }
        //用户名(评论回复人)
        if(subComment.getUser_name()!= null)
        	holder.userNameTv.setText(subComment.getUser_name());
        else
        	holder.userNameTv.setText("");
        //发表时间
        String strTime =  TimeStampParser.getTimeDesc(subComment.getCreate_time());
        holder.timeTv.setText(strTime);
        //发表内容
        String strContent = subComment.getContent();
        if(strContent != null){
        	// Only replies with a non-zero target id get the prefix and tint; the text is set
        	// first because setTextViewColorContent reads it back from the view.
        	if(subComment.getTarget_user_id()!=0){//回复他人
        		strContent = "回复 "+subComment.getTarget_name()+":"+strContent;
        		holder.contentTv.setText(strContent);
        		setTextViewColorContent(holder.contentTv, subComment);
        	}else{
        		holder.contentTv.setText(strContent);
        	}
        	
        }
        	
		return view;
	}
	
	/**
	 * Tints the target part of reply text already set on the view. It needs a non-null user name
	 * although only the target name is read, and it tints nothing when target_user_id is 0.
	 */
	private void setTextViewColorContent(TextView textView,DynamicSubcomment subComment){
		if(textView != null && subComment != null && subComment.getUser_name() != null){
	        int len = 0;
		    // Built from toString(), so spans already on the text are dropped and only the new
		    // color span remains.
		    SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());  
		    ForegroundColorSpan colorSpan = new ForegroundColorSpan(act.getResources().getColor(R.color.font_color4));  
			if(subComment.getTarget_user_id() != 0){
				// Worked example: target "Bo" and content "hi" give "回复 Bo:hi"; start is len("回复
				// ")-1 = 2, len("Bo:") is 3, and end is 2+3+1 = 6, so indices 2 to 5 cover " Bo:".
				// A null target name becomes "null" here and in getView alike, so the ranges still
				// line up.
				StringBuilder sb = new StringBuilder(String.valueOf(subComment.getTarget_name())).append(":");  
				//获取需要改变文字的长度  
				len = sb.length();  
				//被回复人名字在文本中的起始位置  
				int start = "回复 ".length() - 1;  
				//得到需要更改的文字在整个文本的结束位置  
				int end = start + len + 1;
				//将跨度加到内容文字的位置上  
				builder.setSpan(colorSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(builder);
			}
			
		}
	}
	
	
	 private class ViewHolder{
		public ImageView headIv;
		public TextView userNameTv;
		public TextView contentTv;
		public TextView timeTv;
		public RelativeLayout rlItem;
	}

}
