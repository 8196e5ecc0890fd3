package com.selsavan.interfaces;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图像返回信息
 *
 */
public interface ImgCallBack {

	/**
	 * 图片处理的返回
	 */
	public void resultImgCall(ImageView iv,Bitmap bm,String path);
	
}
