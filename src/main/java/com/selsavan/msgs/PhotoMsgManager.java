/*
 * Sends photo actions to a remote server and reports each outcome to a SelsaVanMsgListener as a
 * message plus a flag, true for failure and false for success. Deleting a comment and praising a
 * photo each post form parameters through the app's shared API client and read a JSON reply in
 * which code 0 means success. Publishing uploads local images one at a time on a new thread. It
 * then hands the collected image addresses and the text to one of four post-publishing routines,
 * chosen by an integer. Every listener call is guarded, so a null listener is allowed.
 */
package com.selsavan.msgs;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.ContentModel;
import com.selsavan.util.HttpPostSender;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoMsgManager {
	/**
	 * Posts the comment and album ids. A reply with code 0 reports a fixed success message, and
	 * any other code passes the server's msg field on as a failure.
	 */
	public static void delPhotoComment(long comment_id,long album_id,final SelsaVanMsgListener listener){
		String url = "http://app.photos.example/AppServer/photo/delPhotoComment"; 
		AjaxParams params = new AjaxParams();
		params.put("comment_id", String.valueOf(comment_id));
		params.put("album_id", String.valueOf(album_id));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post(url, params,new BaseAjaxCallBack<String>(){
			@Override
			protected void onMySuccess(String result) {
				try{
					JSONObject obj = JSON.parseObject(result);
					// fastjson's getIntValue yields 0 when the key is absent, so a reply without a
					// code field is treated as success.
					int code = obj.getIntValue("code");
					if(code == 0){//成功
						 String msg="删除成功";
						 if (listener!=null) {
							 listener.retuenResult(msg, false);
						 }
					}else{
						String msg = obj.getString("msg");
						if (listener!=null) {
							 listener.retuenResult(msg, true);
						}
					}
				}catch(Exception e){
					// A null or malformed reply makes parsing throw, and the exception's message
					// is reported as the failure.
					String msg = e.getMessage();
					if (listener!=null) {
						listener.retuenResult(msg, true);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Every transport failure is reported with the same fixed message, and the error
				// number and text are not used.
				String msg = "网络信号不给力，请您稍后再试";
				if (listener!=null) {
					 listener.retuenResult(msg, true);
				}				
			}
			
		});
	}
	/**
	 * Handles the request and reply the same way as delPhotoComment, except that success reports
	 * an empty message.
	 */
	public static void praisePhoto(long photo_id,long album_id,final SelsaVanMsgListener listener){
		String url = "http://app.photos.example/AppServer/photo/praisePhoto";
		AjaxParams params = new AjaxParams();
		params.put("photo_id", String.valueOf(photo_id));
		params.put("album_id", String.valueOf(album_id));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				
				try{
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if(code == 0){//成功
						 String msg="";
						 if (listener!=null) {
							 listener.retuenResult(msg, false);
						 }
					}else{
						String msg = obj.getString("msg");
						if (listener!=null) {
							 listener.retuenResult(msg, true);
						}
					}
				}catch(Exception e){
					String msg = e.getMessage();
					if (listener!=null) {
						listener.retuenResult(msg, true);
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				String msg = "网络信号不给力，请您稍后再试";
				if (listener!=null) {
					 listener.retuenResult(msg, true);
				}
			}
		});
	}
	
	public static void publishPhoto(final List<String> filePaths,final int w, final int h, final int postRandom,
            final String circleIds, final long assignId, final String content,final SelsaVanMsgListener listener) {
		// Uploads block, so the whole sequence runs on a new thread, and the upload-failure report
		// reaches the listener from that thread rather than the caller's.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<String> imgs = new ArrayList<>();
	            //上传数据
	            for (int index = 0; index < filePaths.size(); index++) {
	                String filePath = filePaths.get(index);
	                InputStream bm = HttpPostSender.decodeSampledBitmapFromResource(filePath, w, h);
	                // A file that cannot be decoded is skipped and does not count as an error.
	                if (null == bm) {
	                    continue;
	                }
	                //格式：位置_随机数_时间戳.jpg
	                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
	                        .format(new Date());
	                int value = (int) (Math.random() * 1000);
	                // For example, the file at index 2 with random value 57 is named 2_57_
	                // followed by the second-resolution timestamp and .jpg. The index prefix keeps
	                // names within one batch distinct even when the random values and seconds
	                // coincide.
	                String fileName = index + "_" + value + "_" + timeStamp
	                        + ".jpg";
	                String url = OssFileManager.getInstace(MyApp.getContext()).syncUploadData(bm, fileName);
	                // A null or blank address means the upload failed, so the list holds only
	                // successful uploads, in input order.
	                if (url != null && !url.trim().equals("")) {
	                    imgs.add(url);
	                }
	            }
	            // Failure is reported only when no image uploaded, which includes an empty
	            // filePaths. A partial upload publishes the images that succeeded.
	            if (imgs.size() == 0) {
	                String msg = "相片上传失败";
	                if (listener != null) {
	                    listener.retuenResult(msg, true);
	                }
	            } else {
	            	//图片添加成功
	            	 JSONObject jsObj = new JSONObject();
	            	 // The payload takes the form {"data": content, "mediafile": [address1,
	            	 // address2]}.
	            	 jsObj.put("data", content);
	            	 jsObj.put("mediafile", imgs);
	            	 String strJsContent = jsObj.toJSONString();
	            	 // Values of postRandom outside 0 to 3 publish nothing and leave the listener
	            	 // uncalled.
	            	 if (postRandom == 0) {
	            		 //圈子发帖
	            		 PostMsgManager.publishCircleArticalPost(circleIds,0,"", "", strJsContent, listener);
	            	 }else if(postRandom == 1){
	            		 //精彩互动
	            		 PostMsgManager.publishActivitiesPost(assignId, 0, "", strJsContent, "", listener);
	            	 }else if(postRandom == 2){
	            		 //精彩动态
	            		 ContentModel model =new ContentModel(content, (ArrayList<String>) imgs);
	            		 // Type 2 sends a ContentModel built from the same text and images instead
	            		 // of strJsContent. The cast holds because imgs was created as an
	            		 // ArrayList.
	            		 PostMsgManager.publishUserPost("", JSON.toJSONString(model), "", 0, 0, 1, listener);
	            	 }else if(postRandom == 3){
	            		 //新鲜时事
	            		 PostMsgManager.publishNewsPost(assignId, strJsContent, listener);
	            	 }
	            }	
			}
		});
		thread.setPriority(Thread.MAX_PRIORITY); 
		thread.start();
	}
	
}
