/*
 * Fills a post's picture grid, loading each picture's small image URL. A cell's size is either
 * fixed, through the width-taking constructor or the three-argument setDatas, or, when the width
 * is 0, picked from the number of pictures. Tapping a cell opens PhotoDetailActivity with
 * photoType 3, the tapped index and the whole picture list.
 */
package com.selsavan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsavan.R;
import com.selsavan.activity.PhotoDetailActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.PostPicModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//帖子中加载图片九宫格
public class PostPicAdapter extends BaseAdapter {
	 /**
	  * 0 selects the automatic sizing in getView; any non-zero width applies width and height as
	  * given.
	  */
	 private int width=0;//默认没有在外部赋值
	 private int height=0;
	 
     private List<PostPicModel> lists=new ArrayList<PostPicModel>();
     private LayoutInflater mInflater;
     private Activity activity;
     public PostPicAdapter(Activity act){
    	 this.activity=act;
    	 mInflater = LayoutInflater.from(this.activity);
     }
     
     /**
      * Width is used for both sides, so cells are square.
      */
     public PostPicAdapter(Activity act,int w){
    	 this.activity=act;
    	 mInflater = LayoutInflater.from(this.activity);
    	 this.width=w;
    	 this.height=w;
     }
	  /**
	   * A null list is ignored, leaving the data and sizes unchanged.
	   */
	  public void setDatas(List<PostPicModel> pics){
		  if(pics !=null)
		  {
			  lists=pics;
			  this.notifyDataSetChanged();
		  }
	  }
	  
	  /**
	   * Sizes are set only together with a non-null list. Passing w as 0 falls back to automatic
	   * sizing, and h is then not used.
	   */
	  public void setDatas(List<PostPicModel> pics,int w,int h){
		  if(pics !=null)
		  {
			  lists=pics;
			  this.width=w;
		      this.height=h;
			  this.notifyDataSetChanged();
		  }
	  }
	 
	 @Override
	public int getCount() {
		return lists.size();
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
		public ImageView picIv;
	}
	@SuppressLint("NewApi") 
	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
	
		// Read before the view is bound so the click listener can capture it as a final value.
		final PostPicModel model = this.lists.get(pos);	
		ViewHolder viewHolder;
		
		if(view==null){
			viewHolder = new ViewHolder();			
			view = mInflater.inflate(R.layout.item_post_pic,null);
			viewHolder.picIv=(ImageView)view.findViewById(R.id.post_pic_grid_id);
			
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		//将图片设置为Item 一定的长宽
		if(this.width!=0)
		{
			// The same fixed size is applied to every cell, whatever the picture count.
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(this.width,this.height);             
		    viewHolder.picIv.setLayoutParams(param);
		}
		else
		{
			//根据图片个数来统一按3行3列的方式进行图片大小的调整
			int len=lists.size();
			int h=2;	
			int maxsize=(int)activity.getResources().getDimension(R.dimen.post_pic_grid_size);
		   // Example: 1 picture gets the large post_pic_grid_max_size_w by _h cell, 2 or 4 get the
		   // post_pic_grid_middle_size square, and 3 or 5 and up get the post_pic_grid_size
		   // square.
		   if(len==1)
		   {
			   int w=(int)activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_w);
			   h=(int)activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_h);
			   LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(w,h); 
			   viewHolder.picIv.setLayoutParams(param);
			   
		   }else if(len==2|| len==4)
		   {
			    h=(int)activity.getResources().getDimension(R.dimen.post_pic_grid_middle_size);
				LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(h,h);
				viewHolder.picIv.setLayoutParams(param);	
		   }else
		   {
			    h=(int)activity.getResources().getDimension(R.dimen.post_pic_grid_size);
				LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(h,h);
				viewHolder.picIv.setLayoutParams(param);		
		   }
		}
		
		// Only a non-null, non-empty small URL is loaded.
		if(model.getSmallimgurl() !=null && !model.getSmallimgurl().isEmpty())
		{
			MyApp.getCCBmp().display(viewHolder.picIv, model.getSmallimgurl());
		}
		
		//加载进入详情页面
		viewHolder.picIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent= new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(activity, PhotoDetailActivity.class);
				bundle.putInt("photoType",3);
				// pagenum is the tapped position, so the detail screen starts at this picture
				// within the full list.
				bundle.putInt("pagenum",pos);
				// The list is handed over whole through the Serializable cast, so the detail
				// screen can page through every picture.
				bundle.putSerializable("pics", (Serializable) lists);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		return view;	
	}
	
}
