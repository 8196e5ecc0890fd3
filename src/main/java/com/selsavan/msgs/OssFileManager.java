/*
 * Uploads images and videos to object storage through OssMultipartUpload and deletes stored
 * objects; each asynchronous method starts its own thread and reports through SelsaVanMsgListener
 * on that thread. Image paths are first decoded into a stream and bitmaps are JPEG-compressed in
 * memory, and every image upload goes through syncUploadData, which turns any failure into an
 * empty string. result and the list upload map the empty string to an error callback and any other
 * string to the address. The video path also drives a Notifications progress bar and, once cover
 * and video are both stored, publishes a post through PostMsgManager.
 */
package com.selsavan.msgs;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.notications.Notifications;
import com.selsavan.oss.OssMultipartUpload;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.util.HttpPostSender;
import com.selsavan.util.HttpRequest;
import com.selsavan.util.OssFileUrlParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文件上传到对象存储（HTTP PUT 到 OssFileUrlParser.OSS_URL + 文件名），返回文件的访问地址。
 * 异步方法在新线程里上传，回调也在该线程：成功时为地址（或地址列表），失败时为提示文字。
 */
public class OssFileManager {
	/**
	 * Created lazily, and the Context passed to getInstace is not kept.
	 */
	private static OssFileManager mInstance;

	public static synchronized OssFileManager getInstace(Context context) {
		if (mInstance == null) {
			mInstance = new OssFileManager();
		}
		return mInstance;
	}

	/** 同步上传，返回访问地址，失败时返回"" */
	public String syncUploadData(InputStream input, String fileName) {
		// Any exception from building or running the upload, including a null input that
		// multipartUpload rejects, becomes "", so callers only need to test for the empty string.
		try {
			return createMultiPartUpload(fileName, input).multipartUpload();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public OssMultipartUpload createMultiPartUpload(String fileName, InputStream input) {
		return new OssMultipartUpload(OssFileUrlParser.OSS_URL + fileName, input, null);
	}

	/** 删除对象，path可以是key或完整地址 */
	public void removeObj(final String path) {
		new Thread() {
			public void run() {
				try {
					// A path that already starts with "http" is used as it is; any other path is
					// treated as a key, so "a.jpg" becomes OSS_URL + "a.jpg".
					String url = path.startsWith("http") ? path : OssFileUrlParser.OSS_URL + path;
					// Calling getResponseCode makes the DELETE go out; the code itself is ignored,
					// and only IOException is caught.
					HttpRequest.open(url, "DELETE").getResponseCode();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void uploadAsyncFileCache(final Bitmap bitmap, final SelsaVanMsgListener listener) {
		new Thread() {
			public void run() {
				// A bitmap upload always uses index 0 in its file name.
				result(syncUploadData(compress(bitmap), fileName(0)), listener);
			}
		}.start();
	}

	public void uploadAsyncFileCache(String filePath, LoadImgsUtils utils, int w, int h,
			SelsaVanMsgListener listener) {
		uploadAsyncArrayFileCache(filePath, utils, w, h, 0, listener);
	}

	/** 上传一张图片，index 用在文件名里 */
	public void uploadAsyncArrayFileCache(final String filePath, LoadImgsUtils utils, final int w,
			final int h, final int index, final SelsaVanMsgListener listener) {
		new Thread() {
			public void run() {
				// A null stream means the image could not be read, and it is reported as the same
				// failure as an upload error.
				InputStream input = HttpPostSender.decodeSampledBitmapFromResource(filePath, w, h);
				result(input == null ? "" : syncUploadData(input, fileName(index)), listener);
			}
		}.start();
	}

	public void uploadAsyncArrayFileCache(List<String> filePaths, LoadImgsUtils utils, int w, int h,
			SelsaVanMsgListener listener) {
		// utils is not passed on to the list upload.
		uploadAsyncArrayFileCache(filePaths, w, h, listener);
	}

	/**
	 * 依次上传，回调一次：按原顺序的地址列表（无法读取或上传失败的被略过），一张都没有成功时为错误。
	 */
	public void uploadAsyncArrayFileCache(List<String> filePaths, final int w, final int h,
			final SelsaVanMsgListener listener) {
		// The list is copied before the thread starts, so later changes made by the caller do not
		// affect the loop.
		final List<String> paths = new ArrayList<String>(filePaths);
		new Thread() {
			public void run() {
				ArrayList<String> urls = new ArrayList<String>();
				for (int index = 0; index < paths.size(); index++) {
					InputStream input = HttpPostSender.decodeSampledBitmapFromResource(paths.get(index), w, h);
					// index is the position in the original list, so file names keep that position
					// even when earlier images are skipped; if paths 0 and 2 succeed, the two
					// addresses have names starting "0_" and "2_".
					String url = input == null ? "" : syncUploadData(input, fileName(index));
					if (!url.equals("")) {
						urls.add(url);
					}
				}
				// Without a listener the uploads still run, and only the callback is skipped.
				if (listener == null) {
					return;
				}
				if (urls.size() > 0) {
					listener.retuenResult(urls, false);
				} else {
					listener.retuenResult("上传图片失败", true);
				}
			}
		}.start();
	}

	/**
	 * 在新线程里上传封面和视频（视频的进度显示在通知栏，点了通知上的取消就停下），再发布视频帖，结果写到通知栏。
	 * post_random：0 圈子，1 活动，2 我的动态，其他为社区新闻。
	 */
	public void resumableUploadVedio(final String circle_ids, final long assignid, final String content,
			final String address, final String vedioPath, final String vedioName, final Bitmap bitmap,
			final int post_random, final Notifications notification) {
		new Thread() {
			public void run() {
				// The prefix is the time to the second plus the user id, and it is shared by both
				// files of the post: prefix + "cover.jpg" and prefix + vedioName.
				String prefix = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
						+ MyApp.getInstance().getUserId_2() + "_";
				// The cover is uploaded first and without the notification, so the progress bar
				// and the cancel check apply only to the video.
				String img = syncUploadData(compress(bitmap), prefix + "cover.jpg");
				String mediafile = "";
				try {
					// The file is opened inside the try, so a missing file is caught and leaves
					// mediafile empty, like any other failure.
					mediafile = new OssMultipartUpload(OssFileUrlParser.OSS_URL + prefix + vedioName,
							new FileInputStream(vedioPath), notification).multipartUpload();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If either upload failed, nothing is published, and isCancelled decides which
				// message is shown.
				if (img.equals("") || mediafile.equals("")) {
					notification.setProgressState(MyApp.getContext(), notification.isCancelled() ? "任务已取消" : "上传视频失败");
					return;
				}
				JSONObject obj = new JSONObject();
				obj.put("data", content);
				obj.put("mediafile", mediafile);
				obj.put("img", img);
				String strJson = obj.toJSONString();
				// The publish result only updates the notification text, and nothing is returned
				// to the caller.
				SelsaVanMsgListener listener = new SelsaVanMsgListener() {
					public void retuenResult(Object result, boolean isError) {
						notification.setProgressState(MyApp.getContext(), isError ? "发布失败" : "发布成功");
					}
				};
				// assignid is used only when post_random is 1, and circle_ids only when it is 0.
				if (post_random == 0) {
					PostMsgManager.publishCircleArticalPost(circle_ids, 3, address, "", strJson, listener);
				} else if (post_random == 1) {
					PostMsgManager.publishActivitiesPost(assignid, 3, "", strJson, address, listener);
				} else if (post_random == 2) {
					PostMsgManager.publishUserPost("", strJson, address, 3, 0, 1, listener);
				} else {
					PostMsgManager.publishNews("", strJson, 3, 0, listener);
				}
			}
		}.start();
	}

	private static InputStream compress(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG, and the whole image is held in memory as both the
		// buffer and its byte array copy.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/** 格式：位置_随机数_时间用户id.jpg */
	private static String fileName(int index) {
		// The random part is 0 to 999 because Math.random() is below 1 and the cast truncates, so
		// index 2 gives a name like "2_417_<time><user id>.jpg".
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return index + "_" + (int) (Math.random() * 1000) + "_" + timeStamp
				+ MyApp.getInstance().getUserId_2() + ".jpg";
	}

	private static void result(String url, SelsaVanMsgListener listener) {
		if (listener == null) {
			return;
		}
		// Throughout this class an empty string means the upload failed.
		if (url.equals("")) {
			listener.retuenResult("上传图片失败", true);
		} else {
			listener.retuenResult(url, false);
		}
	}
}
