/*
 * Runs network, upload and publish jobs in the background and reports their results to listeners,
 * Handlers or Notifications. Each public method wraps its work in a Runnable and passes it to
 * addTask, which queues it and posts a message to a looper thread. That thread's handler takes one
 * task per message, submits it to a fixed thread pool, and then blocks on mPoolSemaphore until a
 * running task releases a permit, so no more than threadCount tasks are dispatched at once. Image
 * jobs shrink each file with decodeSampledBitmapFromResource and upload the JPEG bytes through
 * OssFileManager before posting or reporting the resulting URLs. uploadArticals registers its
 * notification id in taskTags so that cancleTask can stop it between files.
 */
package com.selsavan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.FileDownloadListner;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.SelsaVanMsgListener2;
import com.selsavan.model.ArticleElem;
import com.selsavan.model.ContentModel;
import com.selsavan.model.EmArtical;
import com.selsavan.model.Friend;
import com.selsavan.model.NearbyCommunity;
import com.selsavan.model.NearbyUser;
import com.selsavan.model.VoteItem;
import com.selsavan.msgs.ActivitiesMsgManager;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.msgs.PostMsgManager;
import com.selsavan.notications.Notifications;
import com.selsavan.oss.OssMultipartUpload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Single shared dispatcher: the constructor is private, so callers reach it only through one of
 * the getInstance methods.
 */
public class HttpPostSender {
	
	/**
	 * volatile is needed for the double-checked locking in getInstance, so another thread never
	 * sees a reference to a partly built instance.
	 */
	private static volatile HttpPostSender mInstance;
	private ExecutorService mThreadPool;
	private int mThreadCount = 1;
	/**
	 * Looper thread that owns mPoolThreadHander; the handler dispatches only while this field is
	 * non-null.
	 */
	private Thread mPoolThread;
	/**
	 * Created on mPoolThread after Looper.prepare, so it is null for a short time after
	 * construction; addTask waits on mSemaphore in that case.
	 */
	private Handler mPoolThreadHander;
	/**
	 * Pending tasks. Access is limited to the synchronized addTask and getTask, and tasks are
	 * taken from the tail.
	 */
	private LinkedList<Runnable> mTasks;
	/**
	 * Holds threadCount permits. The looper takes one after each dispatch, and each task body
	 * releases one as its last step, including on its early-return paths. A task that ends without
	 * releasing leaves one permit fewer for good.
	 */
	private volatile Semaphore mPoolSemaphore;
	/**
	 * Maps a notification progress id to a cancel flag. uploadArticals adds an id as false and
	 * removes it when it ends, and cancleTask sets an existing id to true.
	 */
	private Map<Integer, Boolean> taskTags = new HashMap<Integer, Boolean>();

	/* 使用信号量确保mPoolThreadhander初始化完成 */
	private volatile Semaphore mSemaphore = new Semaphore(0);

	/**
	 * Construction runs init before returning, so the pool, semaphore and queue are assigned
	 * before any caller can reach addTask.
	 */
	private HttpPostSender(int threadCount) {
		init(threadCount);
	}

	/**
	 * Creates a one-thread instance on first use. The first getInstance call fixes the pool size,
	 * so a later getInstance(4) still returns this instance.
	 */
	public static HttpPostSender getInstance() {
		if (mInstance == null) {
			synchronized (HttpPostSender.class) {
				if (mInstance == null) {
					mInstance = new HttpPostSender(1);
				}
			}
		}
		return mInstance;
	}

	/**
	 * threadCount takes effect only if this call creates the instance; once an instance exists,
	 * the argument is ignored.
	 */
	public static HttpPostSender getInstance(int threadCount) {
		if (mInstance == null) {
			synchronized (HttpPostSender.class) {
				if (mInstance == null) {
					mInstance = new HttpPostSender(threadCount);
				}
			}
		}
		return mInstance;
	}

	/**
	 * The looper thread starts first and then the pool fields are set. The handler reads those
	 * fields only when a message arrives, and a message can only arrive after construction has
	 * finished.
	 */
	private void init(int threadCount) {
		mPoolThread = new Thread() {
			@Override
			public void run() {
				// Looper.prepare must run before the Handler is created so that the handler binds
				// to this thread's message queue and not to the caller's.
				Looper.prepare();
				mPoolThreadHander = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (mPoolThread != null) {
							// One message is sent for each addTask, so each message normally takes
							// exactly one queued task. If the queue is empty, the message is
							// ignored.
							Runnable tasks = getTask();
							if (tasks != null) {
								mThreadPool.execute(tasks);
								try {
									// Blocks the looper thread until some task releases a permit.
									// Messages that arrive meanwhile wait in the looper queue,
									// which throttles dispatch to threadCount tasks.
									mPoolSemaphore.acquire();
								} catch (InterruptedException e) {
								}
							}
						}
					}

				};

				// Signals that mPoolThreadHander is now set, which unblocks an addTask call that
				// is waiting for it.
				mSemaphore.release();
				Looper.loop();

			}

		};
		mPoolThread.start();

		mThreadPool = Executors.newFixedThreadPool(threadCount);
		mPoolSemaphore = new Semaphore(threadCount);
		mTasks = new LinkedList<Runnable>();

	}

	/**
	 * Because the method is synchronized, only one caller can wait on mSemaphore. The single
	 * permit released by the looper thread therefore serves that first caller, and later callers
	 * find the handler already set and skip the wait.
	 */
	private synchronized void addTask(Runnable runnable) {

		try {
			// 请求一个信号量，这里如果mPoolThreadHander未初始化成功就会阻塞
			if (mPoolThreadHander == null)
				mSemaphore.acquire();

		} catch (InterruptedException e) {
		}
		mTasks.add(runnable);
		// handleMessage does not read the what value; each message only means that one more task
		// is queued.
		mPoolThreadHander.sendEmptyMessage(0x110);
	}

	private synchronized Runnable getTask() {
		// removeLast makes the queue last-in, first-out: when several tasks are waiting, the most
		// recently added one runs first. An empty queue gives null, and the handler then does
		// nothing.
		return mTasks.size() == 0 ? null : mTasks.removeLast();
	}
	
	
	
	/**
	 * 向网络上传多张图片，并且返回上传后的http地址
	 */
	public void sendPics(final List<String> filePaths,int w,int h,final SelsaVanMsgListener listener)
	{
		// Decodes each path with a 1000x1000 target, uploads it, and calls the listener once per
		// decoded file with either the URL or an error text. Files that fail to decode get no
		// callback at all.
		addTask(new Runnable() {
			
			public void run() {
				for(int index=0;index<filePaths.size();index++)
				{
					String filePath=filePaths.get(index);
					InputStream bm=decodeSampledBitmapFromResource(filePath,1000, 1000);
					if(bm!=null)
					{
						String timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						int value=(int)(Math.random()*1000);
						// Name parts are the list index, a random number from 0 to 999, the time
						// to the second, and the user id. For example, index 2 and value 57 give
						// "2_57_" followed by the timestamp, the user id and ".jpg"; the random
						// part keeps two uploads in the same second from colliding.
						String fileName=String.valueOf(index)+"_"+value+"_"+timeStamp+String.valueOf(MyApp.getInstance().getUserId_2())+".jpg";
						// Blocking upload that runs on a pool thread. A null or blank result is
						// treated as failure.
						String url=OssFileManager.getInstace(MyApp.getContext()).syncUploadData(bm, fileName);
						if(listener!=null)
						{
							if(url!=null&&!(url.trim()).equals(""))
							{
								listener.retuenResult(url, false);
							}
							else
								listener.retuenResult("上传图失败", true);
						}
					}
				}
				// Releases this task's dispatcher permit after every file has been handled.
				mPoolSemaphore.release();
			}
		});
	}
	
	/**
	 * Compresses each in-memory bitmap to JPEG at quality 100 without resizing and uploads it,
	 * with name indexes starting at 1. It then makes one callback: the list of successful URLs if
	 * any upload succeeded, otherwise an error text. A partial success reports only the URLs that
	 * uploaded.
	 */
	public void sendRawBitmaps(final List<Bitmap> bitmaps,final SelsaVanMsgListener listener)
	{
		addTask(new Runnable() {
			
			public void run() {
				List<String> urls=new ArrayList<>();
				for(int index=0;index<bitmaps.size();index++)
				{
					Bitmap bitmap=bitmaps.get(index);
					String timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					int value=(int)(Math.random()*1000);
					String fileName=(index+1)+"_"+value+"_"+timeStamp+String.valueOf(MyApp.getInstance().getUserId_2())+".jpg";
					
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
		    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		    		String url=OssFileManager.getInstace(MyApp.getContext()).syncUploadData(new ByteArrayInputStream(baos.toByteArray()),fileName);
		    		if(url!=null&&!url.trim().equals(""))
		    		{
		    			urls.add(url);
		    		}
				}
				if(urls.size()>0)
				{
					if(listener!=null)
						listener.retuenResult(urls, false);
				}
				else
				{
					if(listener!=null)
						listener.retuenResult(" 上传图片失败", true);
				}
				mPoolSemaphore.release();
			}
		});
	}
	
	/**
	 * 向网络上传多张图片，并且返回上传后的http地址和之前上传的图片地址
	 */
	public void sendPics(final List<String> filePaths,int w,int h,final SelsaVanMsgListener2 listener)
	{
		// Unlike the other sendPics, this one decodes with the caller's w and h and passes the
		// source path along with each URL, so the caller can match results to files. A failed
		// upload goes to the three-argument overload with two flags.
		addTask(new Runnable() {
			
			
			public void run() {
				for(int index=0;index<filePaths.size();index++)
				{
					String filePath=filePaths.get(index);
					InputStream bm=decodeSampledBitmapFromResource(filePath,w, h);
					if(bm!=null)
					{
						String timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						int value=(int)(Math.random()*1000);
						String fileName=String.valueOf(index)+"_"+value+"_"+timeStamp+String.valueOf(MyApp.getInstance().getUserId_2())+".jpg";
						String url=OssFileManager.getInstace(MyApp.getContext()).syncUploadData(bm, fileName);
						if(listener!=null)
						{
							if(url!=null&&!(url.trim()).equals(""))
							{
								listener.retuenResult(url,filePath, false);
							}
							else
								listener.retuenResult("上传图失败",false,true);
						}
					}
				}
				mPoolSemaphore.release();
			}
		});
	}
	
	/**
	 * Collects the URLs of all files that both decoded and uploaded, then calls back once: with
	 * the list if it is non-empty, otherwise with an error text.
	 */
	public void uploadPics(final List<String> filePaths,final int w,final int h,final SelsaVanMsgListener listener)
	{
		addTask(new Runnable() {
			
			public void run() {
				List<String> imgs=new ArrayList<>();
				for(int index=0;index<filePaths.size();index++)
				{
					String filePath=filePaths.get(index);
					InputStream bm=decodeSampledBitmapFromResource(filePath,w, h);
					if(bm!=null)
					{
						String timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						int value=(int)(Math.random()*1000);
						String fileName=String.valueOf(index)+"_"+value+"_"+timeStamp+String.valueOf(MyApp.getInstance().getUserId_2())+".jpg";
						String url=OssFileManager.getInstace(MyApp.getContext()).syncUploadData(bm, fileName);
						if(url!=null&&!(url.trim()).equals(""))
							imgs.add(url);
					}
				}
				if(imgs.size()>0)
				{
					if(listener!=null)
						listener.retuenResult(imgs, false);
				}	
				else {
					
					
					if(listener!=null)
						listener.retuenResult("上传图片失败",true);
				} 
					
				mPoolSemaphore.release();
			}
		});
	}
	
	
	/**
	 * 向服务器下载文件
	 */
	public void downFile(final String url,final String fileName,final FileDownloadListner listener)
	{
		// The listener is passed straight to HttpRequest.downLoadFile. The permit is released only
		// after that call returns.
		addTask(new Runnable() {
			
			public void run() {
				
				 HttpRequest.downLoadFile(url, fileName, listener);
				 mPoolSemaphore.release();
			}
		});
	}
	

	

	/**
	 * Builds the query string by plain concatenation, so values are appended without URL encoding.
	 * Because the first parameter starts with '&', url must already contain a query part. For
	 * example, radius 500, limit 20 and page 2 append "&radius=500", then
	 * "&sortrule=_distance&limit=20&page=2".
	 */
	public void searchNearByUser(String url, String keywords, String center, int radius,
			String filter, int page, int limit, SelsaVanMsgListener listener) {
		String strUrl = url + "&keywords=" + keywords;
		strUrl += "&center=" + center;
		strUrl += "&radius=" + String.valueOf(radius);
		strUrl += "&filter=" + filter;
		strUrl += "&sortrule=_distance";
        strUrl += "&limit="+String.valueOf(limit);
		strUrl += "&page=" + page;

		final String strUrl2 = strUrl;
		
		addTask(new Runnable() {
			public void run() {
				String result = HttpRequest.sendHttpGet(strUrl2);
				try {
					// A status of 1 means success, and "datas" is parsed into NearbyUser objects.
					// Otherwise "info" is the error text. Any exception, such as a null response
					// leaving obj null, is reported as a fixed connection-failure message.
					JSONObject obj = JSON.parseObject(result);
					int ret = obj.getIntValue("status");
					if (ret == 1) {

						String strJson = obj.getString("datas");
						List<NearbyUser> users = JSON.parseArray(strJson, NearbyUser.class);
						if (listener != null)
							listener.retuenResult(users, false);
					} else {

						String msg = obj.getString("info");
						if (listener != null)
							listener.retuenResult(msg, true);
					}

				} catch (Exception e) {
					if(listener!=null)
						listener.retuenResult("链接服务器失败", true);;
				}

				mPoolSemaphore.release();

			}
		});
	}
	
	
	/**
	 * Same request and reply handling as searchNearByUser, but with no center or radius, and with
	 * city fixed to the nationwide value.
	 */
	public void searchGlobalUser(String url, String keywords,String filter, int page, int limit, SelsaVanMsgListener listener)
	{
		String strUrl = url + "&keywords=" + keywords;
		strUrl+="&city=全国";
		strUrl += "&filter=" + filter;
		strUrl += "&limit="+String.valueOf(limit);
		strUrl += "&page=" + page;
		final String strUrl2 = strUrl;
		addTask(new Runnable() {
			
			public void run() {
				String result = HttpRequest.sendHttpGet(strUrl2);
				try {
					JSONObject obj = JSON.parseObject(result);
					int ret = obj.getIntValue("status");
					if (ret == 1) {

						String strJson = obj.getString("datas");
						List<NearbyUser> users = JSON.parseArray(strJson, NearbyUser.class);
						if (listener != null)
							listener.retuenResult(users, false);
					} else {

						String msg = obj.getString("info");
						if (listener != null)
							listener.retuenResult(msg, true);
					}

				} catch (Exception e) {
					if(listener!=null)
						listener.retuenResult("链接服务器失败", true);;
				}

				mPoolSemaphore.release();
			}
		});
		
	}
	
	

	public void getFriends(final String url,final long userid,final SelsaVanMsgListener listener) {
		// Sends user_id and sessionid as a POST body. sendPost returns a map in which ret "0"
		// means the request went through and msg holds the body. Inside the body, code 0 means
		// success.
		addTask(new Runnable() {

			public void run() {
				

				String strParams = "user_id=" + String.valueOf(userid);
				String strSeesion = "&sessionid=" + MyApp.getInstance().getSessionid();
				strParams += strSeesion;
				Map<String, String> map = HttpRequest.sendPost(url, strParams);
				String strCode = map.get("ret");
				if (strCode.equals("0")) {
					String strJson = map.get("msg");
					try {
						JSONObject obj = JSON.parseObject(strJson);
						int code = obj.getIntValue("code");
						if (code == 0) {
							String strData = obj.getString("data");
							List<Friend> friends = JSON.parseArray(strData, Friend.class);
							// Keyed by rc_id, so two friends with the same rc_id keep only the
							// later one. A null list gives an empty map, which still replaces the
							// contact list.
							Map<String, Friend> contactList = new HashMap<>();
							if (friends != null) {

								for (int i = 0; i < friends.size(); i++) {

									Friend friend = friends.get(i);
									contactList.put(friend.getRc_id(), friend);
								}
							}
							MyApp.hxSDKHelper.setContactList(contactList);
							
						} else {
							
							String errMsg=obj.getString("msg");
							if (listener!=null)
								listener.retuenResult(errMsg, true);
						}

					} catch (Exception e) {
						
						String errMsg=e.getMessage();
						if (listener!=null)
							listener.retuenResult(errMsg, true);

					}
				} else 
				{
					String errMsg=map.get("msg");
					if (listener!=null)
						listener.retuenResult(errMsg, true);

				}
				// Runs after every branch, so on an error the listener first gets the error text
				// and then this empty non-error result. On success, this is the only callback.
				if(listener!=null)
					listener.retuenResult("", false);
				mPoolSemaphore.release();
			}
		});
	}

	public void searchNearByCommunity(String url, String city, int page, int limit,
			SelsaVanMsgListener listener) {
		
		MyApp.getInstance().getVersionCode();
		// Values are concatenated without encoding, and keywords is sent as a single space.
		String strUrl = url + "&city=" + city;
		strUrl += "&limit=" + String.valueOf(limit);
		strUrl += "&page=" + String.valueOf(page);
		strUrl += "&keywords= ";

		final String strUrl2 = strUrl;
		
		addTask(new Runnable() {
			public void run() {
				String result = HttpRequest.sendHttpGet(strUrl2);
				try {
					JSONObject obj = JSON.parseObject(result);
					int ret = obj.getIntValue("status");
					if (ret == 1) {

						String strJson = obj.getString("datas");
						List<NearbyCommunity> communitys = JSON.parseArray(strJson,
								NearbyCommunity.class);
						if (listener != null)
							listener.retuenResult(communitys, false);
					} else {

						String msg = obj.getString("info");
						if (listener != null)
							listener.retuenResult(msg, true);
					}

				} catch (Exception e) {
					if(listener!=null)
						listener.retuenResult("链接服务器失败", true);;
				}

				mPoolSemaphore.release();
			}
		});
	}

	/**
	 * Sends key, tableid, data and _id as a form POST. In the reply, status 1 means success and
	 * "info" otherwise holds the error text.
	 */
	public void updateUserLocation(String url, String data, String _id,
			SelsaVanMsgListener listener) {

		final String GAODE_KEY = "";
		final String USER_TABLEID = "";
		String params = "key=" + GAODE_KEY;
		params += "&tableid=" + USER_TABLEID;
		params += "&data=" + data;
		params += "&_id=" + _id;

		final String strUrl = url;
		final String strParams = params;
		
		addTask(new Runnable() {
			public void run() {
				String strJson = HttpRequest.sendHttpPost(strUrl, strParams);
				try {
					JSONObject obj = JSON.parseObject(strJson);
					int ret = obj.getIntValue("status");
					if (ret == 1) {
						if (listener != null)
							listener.retuenResult("更新成功", false);
					} else {
						String msg = obj.getString("info");
						if (listener != null)
							listener.retuenResult(msg, true);
					}
				} catch (Exception e) {
					if(listener!=null)
						listener.retuenResult("链接服务器失败", true);;
				}
				mPoolSemaphore.release();
			}
		});
	}
	
	
	/**
	 * Uploads the cover bitmap and, for an image vote, each vote image, then publishes the
	 * activity. Progress is shown as notification.uploadProgress over a step count that starts at
	 * 2 and grows by one per vote image. With three vote images the count is 5, and an
	 * uploadProgress of 2 shows 40 percent.
	 */
	public void publishActivities(final Map<String, VoteItem> voteMap,final Bitmap bgBitmap,final String name,
			            final String desc,final String address,final long start_time,final long end_time,final long join_end_time,
			            final int join_limit,final float cost,final String phone,final int is_confirm,final int is_voted,
			            final int voted_type,final long circle_id,final double latitude,final double longitude,
			            final int is_post,final Notifications notification)
	{
		addTask(new Runnable() {
			
			public void run() {
				int size=2;

				if(is_voted==1)
				{
					if(voted_type==1)
					{
						if(voteMap.size()>0)
							size+=voteMap.size();

					}
				}
				
				String bg_cover="";

				String timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				String fileName="bg_"+timeStamp+String.valueOf(MyApp.getInstance().getUserId_2())+".jpg";
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				// The cover is compressed at quality 100 and is not resampled, unlike the vote
				// images.
				bgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				OssFileManager manager=OssFileManager.getInstace(MyApp.getContext());
				bg_cover=manager.syncUploadData(new ByteArrayInputStream(baos.toByteArray()),fileName);

				// An empty cover URL aborts the whole publish. The permit is released before
				// return so the dispatcher keeps going.
				if(bg_cover.trim().equals(""))
				{
					notification.setProgressState(MyApp.getContext(), "上传活动封面失败");
					mPoolSemaphore.release();
					return;
				}

				String strVoteItem="";
				
				if(is_voted==1)
				{
					if(voted_type==1)
					{
						if(voteMap.size()>0)
						{
							int progress=0;
							progress=(int)((float)notification.uploadProgress/(float)size*100f);
							notification.setProcessNotify(MyApp.getContext(), progress);
							// Works on a copy of voteMap. Iteration follows HashMap key order, so
							// the numeric prefixes in file names do not follow the caller's order.
							Map<String, VoteItem> map=new HashMap<String, VoteItem>();
							map.putAll(voteMap);
							List<VoteItem> uploaded=new ArrayList<VoteItem>();
							int index=1;
							for(String filePath:map.keySet())
							{
								InputStream bm=decodeSampledBitmapFromResource(filePath,1000,1000);
								if(bm!=null)
								{
									timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
									fileName=String.valueOf(index)+"_"+timeStamp+String.valueOf(MyApp.getInstance().getUserId_2())+".jpg";
									index++;
									String url=OssFileManager.getInstace(MyApp.getContext()).syncUploadData(bm, fileName);

									VoteItem item=map.get(filePath);
									if(item!=null)
									{
										// setImg runs even when the upload fails, which leaves
										// that item with a null or blank image. Only items with a
										// non-blank URL enter uploaded.
										item.setImg(url);
										if(url!=null&&!url.trim().equals(""))
											uploaded.add(item);
									}
									progress=(int)((float)notification.uploadProgress/(float)size*100f);
									notification.setProcessNotify(MyApp.getContext(), progress);
								}
							}

							// Rebuilds the list in map value order, keeping items found in
							// uploaded by List.contains, which compares with VoteItem.equals.
							List<VoteItem> items=new ArrayList<VoteItem>();
							for(VoteItem item:map.values())
							{
								if(uploaded.contains(item))
									items.add(item);
							}

							if(items.size()==0)
							{
								notification.setProgressState(MyApp.getContext(), "上传图片失败");
								mPoolSemaphore.release();
								return;
							}

							// Serialized as a JSON array. When voting is off or is not
							// image-based, strVoteItem stays an empty string.
							strVoteItem=JSON.toJSONString(items);
						}

					}
				}

				// The permit is released as soon as this call returns, whenever the callback that
				// sets the final notification text runs.
				ActivitiesMsgManager.publishActivities(name, bg_cover, desc, address, start_time, end_time, join_end_time, join_limit, 
						cost, phone,is_confirm, is_voted, voted_type, circle_id, latitude, longitude, is_post, strVoteItem, new SelsaVanMsgListener() {

					public void retuenResult(Object result, boolean isError) {
						if(!isError)
						{
							notification.setProgressState(MyApp.getContext(), "发布活动成功");
						}
						else
						{
							notification.setProgressState(MyApp.getContext(), "发布活动失败");
						}
					}
				});
				mPoolSemaphore.release();
			}
		});
		
		
			    
	}
	


	/**
	 * Uploads the vote images the same way publishActivities does and sends the successful items
	 * for activityId. Progress divides uploadProgress by index after it has been incremented; for
	 * example, uploadProgress 1 after two images (index 3) shows 33 percent.
	 */
	public void publishVoteItem(final String url,final long activityId,final Map<String,VoteItem> voteMap,final Notifications notification) {

		addTask(new Runnable() {
			public void run() {

				Map<String, VoteItem> map=new HashMap<String, VoteItem>();
	    		map.putAll(voteMap);
	    		List<VoteItem> uploaded=new ArrayList<VoteItem>();
	    		int index=1;
	    		int progress=0;

	    		for(String filePath:map.keySet())
	    		{
	    			InputStream bm=decodeSampledBitmapFromResource(filePath,1000,1000);
	    			if(bm!=null)
	    			{
	    				String timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	    				String fileName=String.valueOf(index)+"_"+timeStamp+String.valueOf(MyApp.getInstance().getUserId_2())+".jpg";
	    				index++;
	    				String urlst=OssFileManager.getInstace(MyApp.getContext()).syncUploadData(bm, fileName);

	    				VoteItem item=map.get(filePath);
	    				if(item!=null)
	    				{
	    					item.setImg(urlst);
	    					if(urlst!=null&&!urlst.trim().equals(""))
	    						uploaded.add(item);
	    				}
	    				progress=(int)((float)notification.uploadProgress/(float)index*100f);
	    				notification.setProcessNotify(MyApp.getContext(), progress);
	    			}
	    		}

	    		List<VoteItem> items=new ArrayList<VoteItem>();
	    		for(VoteItem item:map.values())
	    		{
	    			if(uploaded.contains(item))
	    				items.add(item);
	    		}
	    		// If no image uploaded, nothing is published and the notification shows a failure.
	    		if(items.size()==0)
	    		{
	    			notification.setProgressState(MyApp.getContext(), "上传图片失败");
	    			mPoolSemaphore.release();
	    			return;
	    		}
	    		String strData=JSON.toJSONString(items);

	    		ActivitiesMsgManager.publishVoteItemes(activityId,strData, new SelsaVanMsgListener() {

	    			public void retuenResult(Object result, boolean isError) {
	    				if(!isError)
	    				{
	    					notification.setProgressState(MyApp.getContext(), "发布投票选项成功");
	    				}
	    				else
	    				{
	    					notification.setProgressState(MyApp.getContext(), "发布投票选项失败");
	    				}
	    			}
	    		});
	    		mPoolSemaphore.release();
			}
		});

	}

	public void sendAlbumData(final List<String> filePaths,final String url,final Map<String, String> params,final Handler handler) {
		// Reports each file to handler with what 102 and a map of ret ("0" or "-1") and filepath,
		// then POSTs the uploaded URLs. A final what 101 message carries msg and ret, and ret is
		// "0" only when the server's JSON ret is 0.
		addTask(new Runnable() {
			public void run() {

				int code = -1;
				String strMsg = "";
				List<String> res_paths = new ArrayList<String>();
				for (int index = 0; index < filePaths.size(); index++) {
					String filePath = filePaths.get(index);
					InputStream bm = decodeSampledBitmapFromResource(filePath,
							1000, 1000);
					if (bm != null) {
						String timeStamp = new SimpleDateFormat(
								"yyyyMMddHHmmss").format(new Date());
						int value = (int) (Math.random() * 1000);
						String fileName = String.valueOf(index) + "_" + value
								+ "_" + timeStamp
								+ String.valueOf(MyApp.getInstance().getUserId_2())
								+ ".jpg";
						// This url exists only inside the block. The later sendPost uses the url
						// parameter of sendAlbumData.
						String url = OssFileManager.getInstace(
								MyApp.getContext()).syncUploadData(bm, fileName);
						if (url != null && !(url.trim()).equals("")) {
							res_paths.add(url);
							Map<String, String> map = new HashMap<String, String>();
							map.put("ret", "0");
							map.put("filepath", filePath);
							Message message = Message.obtain();
							message.obj = map;
							message.what = 102;
							if (handler != null)
								handler.sendMessage(message);

						} else
						{
							Map<String, String> map = new HashMap<String, String>();
							map.put("ret", "-1");
							map.put("filepath", filePath);
							Message message = Message.obtain();
							message.obj = map;
							message.what = 102;
							if (handler != null)
								handler.sendMessage(message);
						}
					}
				}
				if (res_paths.size() != 0) {
					String strParams = "userid="
							+ String.valueOf(MyApp.getInstance().getUserId_2());
					strParams += "&communityid="
							+ String.valueOf(MyApp.getInstance().getCommunityId());
					strParams += ("&sessionid=" + MyApp.getInstance()
							.getSessionid());

					

					// Caller params are appended after userid, communityid and sessionid without
					// encoding. A key that repeats one of those is sent twice.
					for (Map.Entry<String, String> entry : params
							.entrySet()) {
						strParams += "&";
						strParams += entry.getKey();
						strParams += "=";
						strParams += entry.getValue();

					}
					
					// The true argument pretty-prints the JSON array, which is then appended raw
					// as imgurls.
					String filesJson = JSONArray.toJSONString(res_paths, true);
					strParams += "&imgurls=";
					strParams += filesJson;

					Map<String, String> resultMap = HttpRequest
							.sendPost(url, strParams);
					String strCode = resultMap.get("ret");
					if (strCode.equals("0")) {
						String result = resultMap.get("msg");
						try {
							JSONObject obj = JSON.parseObject(result);
							int ret = obj.getIntValue("ret");
							if (ret == 0) {
								strMsg = "上传成功";
								code = 0;
							} else {
								strMsg = obj.getString("msg");
							}
						} catch (Exception e) {
							strMsg = "链接服务器失败";
						}
					} else {
						strMsg = resultMap.get("msg");
					}

				} else {
					strMsg = "上传相片失败";
				}
				Map<String, String> msg = new HashMap<String, String>();
				msg.put("msg", strMsg);
				msg.put("ret", String.valueOf(code));
				Message message = Message.obtain();
				message.obj = msg;
				message.what = 101;
				if (handler != null)
					handler.sendMessage(message);
				mPoolSemaphore.release();
			}
		});
	}
	
	
	public void resumableUploadVedio(final String circle_ids,final long assignid,final String content,
			           final String address,final String vedioPath,final String vedioName,final Bitmap bitmap,
			           final int post_random,final Notifications notification)
	{
		// The whole resumable video upload, including its notification updates, is delegated. The
		// permit is released after that call returns.
		addTask(new Runnable() {
			
			public void run() {
				
				OssFileManager.getInstace(MyApp.getContext()).resumableUploadVedio(circle_ids,assignid, content, address, vedioPath, 
						                                                           vedioName, bitmap,post_random,notification);
				mPoolSemaphore.release();
			}
		});
	}
	
	public void publishPhoto(final List<String> filePaths,final int w,final int h,final int postRandom,final String circleIds,final long assignId,
			final String content,final SelsaVanMsgListener listener) {
		// Publishes only if every file decoded and uploaded. Any shortfall, for example four paths
		// but three URLs, gives one error callback and no post.
		addTask(new Runnable() {
			public void run() {
				List<String> imgs=new ArrayList<>();
				for(int index=0;index<filePaths.size();index++)
				{
					String filePath=filePaths.get(index);
					InputStream bm=decodeSampledBitmapFromResource(filePath,w, h);
					if(bm!=null)
					{
						String timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
						int value=(int)(Math.random()*1000);
						String fileName=String.valueOf(index)+"_"+value+"_"+timeStamp+String.valueOf(MyApp.getInstance().getUserId_2())+".jpg";
						String url=OssFileManager.getInstace(MyApp.getContext()).syncUploadData(bm, fileName);
						if(url!=null&&!(url.trim()).equals(""))
							imgs.add(url);
					}
				}
				if(filePaths.size()!=imgs.size())
				{
					if(listener!=null)
						listener.retuenResult("相片上传失败", true);
				}
				else
				{
					JSONObject jsObj=new JSONObject();
					jsObj.put("data", content);
					jsObj.put("mediafile", imgs);
					String strJsContent=jsObj.toJSONString();
					
					// postRandom chooses where the post goes (0 to 3). Any other value publishes
					// nothing and makes no listener callback.
					if(postRandom==0)
					{
						PostMsgManager.publishCircleArticalPost(circleIds, 0, "", "", strJsContent,listener);
					}
					else if(postRandom==1)
					{
						PostMsgManager.publishActivitiesPost(assignId, 0, "", strJsContent,"",listener);
					}
					else if(postRandom==2)
					{
						// The cast holds because imgs was created as an ArrayList.
						ContentModel model=new ContentModel(content,(ArrayList<String>)imgs);
						PostMsgManager.publishUserPost("",JSON.toJSONString(model), "", 0, 0, 1, listener);
					}
					else if(postRandom==3)
					{
						PostMsgManager.publishNewsPost(assignId, strJsContent, listener);
					}	
				}
				
				mPoolSemaphore.release();
			}
		});
	}
	
	public void syncMultiPartUpload(final OssMultipartUpload ossMulti,final SelsaVanMsgListener listener)
	{
		// Runs the blocking multipart upload on a pool thread. Client, service and I/O exceptions
		// are each reported with their message as an error.
		addTask(new Runnable() {
			
			public void run() {
				
				try {
					String resPath=ossMulti.multipartUpload();
					if(listener!=null)
						listener.retuenResult(resPath, false);
				} catch (ClientException e) {
					e.printStackTrace();
					if(listener!=null)
						listener.retuenResult(e.getMessage(), true);
				} catch (ServiceException e) {
					e.printStackTrace();
					if(listener!=null)
						listener.retuenResult(e.getMessage(), true);
				} catch (IOException e) {
					e.printStackTrace();
					if(listener!=null)
						listener.retuenResult(e.getMessage(), true);
				}
				mPoolSemaphore.release();
			}
		});
		
	}

	public void uploadArticals(final Map<String, ArticleElem> article,final String circle_id,final long assign_id,
			final String title,final String data,final String address,final List<ArticleElem> articalsList,final int post_random,final Notifications notification) {

		addTask(new Runnable() {
			// Uploads each article image in turn, checking the cancel flag before each one. It
			// then publishes the uploaded elements, sorted by their sort value, as one post.
			public void run() {
				int index=1;
				taskTags.put(notification.getNotifyProgressId(), false);
				boolean isCancle=false;
				// One step per image plus one for publishing. With four images, size is 5; if
				// uploadProgress starts at 0, two finished files show 2/5*100 = 40 percent. Failed
				// files also advance progress.
				int size=article.size()+1;
				for(String filepath:article.keySet())
				{
					// Cancellation takes effect only between files; an upload already in progress
					// runs to completion.
					isCancle=taskTags.get(notification.getNotifyProgressId());
					if(isCancle)
					{
						break;
					}
					String timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					String fileName=String.valueOf(index)+"_"+timeStamp+String.valueOf(MyApp.getInstance().getUserId_2())+".jpg";
					index++;
					InputStream input=decodeSampledBitmapFromResource(filepath, 1000, 1000);
					OssMultipartUpload upload=OssFileManager.getInstace(MyApp.getContext()).createMultiPartUpload(fileName, input);
					String resUrl="";
					try {
						resUrl=upload.multipartUpload();
					} catch (ClientException e) {
						
					} catch (ServiceException e) {
						
					} catch (IOException e) {
						
					}
					// A failed upload leaves resUrl empty, so that element is skipped.
					if(!resUrl.trim().equals(""))
					{
						if(article.containsKey(filepath))
						{
							ArticleElem elem=article.get(filepath);
							elem.setUrl(resUrl);
							// articalsList is appended in upload order, but it is only used to
							// check whether anything uploaded. The published order comes from
							// sorting article.values().
							articalsList.add(elem);
						}
					}
					notification.uploadProgress++;
					int progress=(int)((float)notification.uploadProgress/(float)size*100f);
					notification.setProcessNotify(MyApp.getContext(),progress);
					
				}
				SelsaVanMsgListener listener=new SelsaVanMsgListener() {
					
					public void retuenResult(Object result, boolean isError) {
						if(!isError)
						{
							    notification.setProcessNotify(MyApp.getContext(), 100);
								notification.setProgressState(MyApp.getContext(), "发布成功");
						}
						else
						{
							notification.setProgressState(MyApp.getContext(), "发布失败");
						}
					}
				};
					
					// isCancle holds the last value read in the loop, so a cancel that arrives
					// after the final file is not seen, and the post is still published.
					if(!isCancle)
					{
						if(articalsList.size()!=0)
						{
							List<ArticleElem> sorts=new ArrayList<ArticleElem>();
							// Picks every element with a non-blank URL, including any whose URL
							// was already set before this run.
							for(ArticleElem articleElem:article.values())
							{
								if(articleElem.getUrl()!=null&&!articleElem.getUrl().trim().equals(""))
								{
									sorts.add(articleElem);
								}
							}
							sortList(sorts);
							List<EmArtical> emArticals=new ArrayList<EmArtical>();
							for(ArticleElem elem:sorts)
							{
								EmArtical emArticle=new EmArtical();
								emArticle.setDesc(elem.getDesc());
								emArticle.setImg(elem.getUrl());
								emArticals.add(emArticle);
							}
							sorts.clear();
							JSONObject obj=new JSONObject();
							obj.put("article", emArticals);
							obj.put("content", data);
							if(post_random==0)
							{
								PostMsgManager.publishCircleArticalPost(circle_id, 2, address, title, obj.toJSONString(), listener);
							}
							else if(post_random==1)
							{
								PostMsgManager.publishActivitiesPost(assign_id, 2, title, obj.toJSONString(), address, listener);
							}
							else if(post_random==2)
							{
								PostMsgManager.publishUserPost(title, obj.toJSONString(), address, 2, 0, 1, listener);
							}
							else {
								PostMsgManager.publishNews(title, obj.toJSONString(),2,0, listener);
							}
							
						}
						else {
							notification.setProgressState(MyApp.getContext(), "上传图片失败");
						}
					}
					else {
						notification.setProgressState(MyApp.getContext(), "任务已取消");
					}
				// Removing the tag makes later cancleTask calls for this id do nothing.
				taskTags.remove(notification.getNotifyProgressId());
				mPoolSemaphore.release();
			}
		});
	}
	
	/**
	 * Sorts by ascending getSort. Collections.sort is stable, so elements with equal sort values
	 * keep their map order.
	 */
	private static void sortList(List<ArticleElem> list)
	{
		Collections.sort(list, new Comparator<ArticleElem>() {

			public int compare(ArticleElem lhs, ArticleElem rhs) {
				
				return lhs.getSort()==rhs.getSort()?0:lhs.getSort()>rhs.getSort()?1:-1;
			}
		});
	}
	
	/**
	 * Only flags ids that a running uploadArticals has registered; an unknown id is ignored. The
	 * flag is read at the start of that task's next file.
	 */
	public void cancleTask(int ntifyId)
	{
		if(taskTags!=null)
		{
			if(taskTags.containsKey(ntifyId))
			{
					taskTags.put(ntifyId, true);
			}
		}
	}
	
	/**
	 * Decodes in two passes: first bounds only to choose a sample size, then the real decode. It
	 * re-encodes as JPEG, lowering quality by 10 until the result is at most 140 KB. For example,
	 * 300 KB at 100, 200 KB at 90 and 130 KB at 80 stop at quality 80.
	 */
	public static InputStream decodeSampledBitmapFromResource(String pathName, int reqWidth, int reqHeight){
    	BitmapFactory.Options options=new BitmapFactory.Options();
    	options.inJustDecodeBounds=true;
    	// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
    	// allocated.
    	BitmapFactory.decodeFile(pathName, options);
    	
    	options.inSampleSize=calculateInSampleSize(options, reqWidth, reqHeight);
    	
    	options.inJustDecodeBounds=false;
    	Bitmap bitmap=BitmapFactory.decodeFile(pathName, options);
    	// 文件无法解码为图片时返回null，调用方会跳过
    	if(bitmap==null)
    		return null;
    	
    	ByteArrayOutputStream baos=new ByteArrayOutputStream();
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    	int ops=100;
    	int size=baos.toByteArray().length/1024;
    	while(size>140)
    	{
    		baos.reset();
    		ops-=10;
    		bitmap.compress(Bitmap.CompressFormat.JPEG, ops, baos);
    		size=baos.toByteArray().length/1024;
    	}
    	ByteArrayInputStream isBm=new ByteArrayInputStream(baos.toByteArray());
    	// The bytes are already copied into the input stream, so the bitmap's pixel memory can be
    	// freed before returning.
    	if(!bitmap.isRecycled())
    		bitmap.recycle();
    	return isBm;
    }
    
    /**
     * Samples down only when both dimensions exceed the target, using the larger rounded ratio.
     * For example, 4000x3000 against 1000x1000 gives ratios 4 and 3, so the sample size is 4 and
     * the decode is about 1000x750. For 4000x800, the sample size stays 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
    	final int width=options.outWidth;
    	final int height=options.outHeight;
    	int inSampleSize=1;
    	
    	if(width>reqWidth&&height>reqHeight)
    	{
    		final int widthRatio=Math.round((float)width/(float)reqWidth);
    		final int heightRatio=Math.round((float)height/(float)reqHeight);
    		inSampleSize=Math.max(widthRatio, heightRatio);
    	}
    	return inSampleSize;
    }


	

}
