/*
 * Shows one picture in an ImageView, taken from one of three sources chosen by type: a drawable
 * resource, a local file decoded through LoadImgsUtils, or a URL shown through MyApp.getCCBmp().
 * The argument constructor stores the source and copies it into the arguments Bundle. onCreate
 * reads the Bundle back, so a fragment re-created through the empty constructor gets the same
 * source. onCreateView then loads the picture. A decoded file bitmap is kept in picBitmap and
 * returned by getBitmap.
 */
package com.selsavan.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.tools.LoadImgsUtils;

public class CirclebgFragment extends Fragment {
	private int resId;
	private String filePath;
	private String imgUrl;
	private LoadImgsUtils utils;
	private int type; //0:资源图片，1：本地文件，2：网络图片
	/**
	 * Set only by the file-loader callback, so it stays null for types 0 and 2 and until a file
	 * load succeeds; it outlives the view, so a re-created view reuses it.
	 */
	private Bitmap picBitmap = null;
	
	private ImageView picIv;
	
	public CirclebgFragment() {
	}
	
	/**
	 * obj must match type: an Integer for 0, a String for 1 and 2, or the cast throws. Any other
	 * type stores nothing and the view stays empty. The values are also kept as the arguments,
	 * which the system hands to the fragment it re-creates with the constructor above.
	 */
	public CirclebgFragment(int type,Object obj) {
		this.type = type;
		if(this.type == 0){
			this.resId = (Integer) obj;
		}else if(this.type == 1){
			this.filePath = (String) obj;
		}else if(this.type == 2){
			this.imgUrl = (String) obj;
		}
		Bundle args = new Bundle();
		args.putInt("type", type);
		// Only the field matching type is filled; the rest go in as defaults (resId 0, path and
		// url null).
		args.putInt("id", resId);
		args.putString("path", filePath);
		args.putString("url", imgUrl);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// With no arguments the fields keep their defaults: type 0 and resId 0.
		if(getArguments() != null){
			type = getArguments().getInt("type");
			resId = getArguments().getInt("id");
			filePath = getArguments().getString("path");
			imgUrl = getArguments().getString("url");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_circle_bg_fragment, container, false);
		picIv = (ImageView) view.findViewById(R.id.pic_iv);
		if(type == 0){
			picIv.setImageResource(resId);
		}else if(type == 1){
			//如果图片已存在，则不再加载
			if(picBitmap != null){
				picIv.setImageBitmap(picBitmap);
			}else{
				utils = new LoadImgsUtils(getActivity());
				utils.imgExcute(picIv,new ImgCallBack(){

					@Override
					public void resultImgCall(ImageView iv, Bitmap bitmap,
							String filePath) {
						// A null bitmap leaves the view empty and picBitmap null, so the next
						// onCreateView tries the file again.
						if(bitmap!=null){
	                        iv.setImageBitmap(bitmap);
	                        picBitmap = bitmap;
	                    }
					}
				}, 800,800, filePath);
			}
		}else if(type == 2){
			MyApp.getCCBmp().display(picIv, imgUrl);
		}
		return view;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	public Bitmap getBitmap(){
		return picBitmap;
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	public int getType(){
		return type;
	}
	
	public String getImgUrl(){
		return imgUrl;
	}
	
}
