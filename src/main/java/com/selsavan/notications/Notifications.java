/*
 * Shows and updates an upload progress notification on one channel, keyed by an id the caller
 * supplies. showCustomProgressNotify must run first, because it sets the title and icon that every
 * later build uses and creates the channel. setProcessNotify redraws the bar with a cancel action,
 * setProgressState replaces it with the final text, and clearNotify marks an id in a static set
 * that isCancelled reads from upload threads.
 */
package com.selsavan.notications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 通知栏里的上传进度。进度条下有"取消"按钮，点击后发出广播
 * com.selsavan.notifys.intent.action.buttonaclick（NotifyButtonId=1001，notifyId=本通知的id），
 * 由MyApp清除通知并取消对应的上传任务。被取消的通知记下来，正在上传的视频据此停下（isCancelled）。
 */
public class Notifications {
	private static final String CHANNEL_ID = "upload_progress";
	/**
	 * The set is static and synchronized because clearNotify writes to it while upload threads
	 * read it; all instances share it, keyed by id.
	 */
	private static final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());
	/** 已完成的上传步数，由上传任务累加 */
	public int uploadProgress = 0;
	private int notifyProgressId;
	private String title;
	private int icon;

	public Notifications(int notifyProgressId) {
		this.notifyProgressId = notifyProgressId;
	}

	public int getNotifyProgressId() {
		return notifyProgressId;
	}

	/** 用户已在通知栏上点了"取消" */
	public boolean isCancelled() {
		return cancelled.contains(notifyProgressId);
	}

	/** 显示进度为0的上传通知（这个id的上传重新开始，未被取消） */
	public void showCustomProgressNotify(Context context, String title, int icon) {
		// Removing the id first means that an id cancelled earlier and now reused does not stop
		// the new upload at once.
		cancelled.remove(notifyProgressId);
		this.title = title;
		this.icon = icon;
		// The channel is created before the first notify, because every build posts to CHANNEL_ID.
		getManager(context).createNotificationChannel(
				new NotificationChannel(CHANNEL_ID, "上传进度", NotificationManager.IMPORTANCE_LOW));
		setProcessNotify(context, 0);
	}

	/** 更新进度（0到100） */
	public void setProcessNotify(Context context, int progress) {
		Intent intent = new Intent("com.selsavan.notifys.intent.action.buttonaclick");
		intent.setPackage(context.getPackageName());
		intent.putExtra("NotifyButtonId", 1001);
		intent.putExtra("notifyId", notifyProgressId);
		// Using the id as the request code gives each upload its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes its extras instead of sharing one intent across uploads.
		PendingIntent cancel = PendingIntent.getBroadcast(context, notifyProgressId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// setOngoing keeps the bar from being swiped away during the upload, while the final state
		// notification is made auto-cancelling instead.
		Notification notification = builder(context).setContentText(progress + "%")
				.setProgress(100, progress, false).setOngoing(true)
				.addAction(0, "取消", cancel).build();
		getManager(context).notify(notifyProgressId, notification);
	}

	/** 结束时显示结果文字，去掉进度条和取消按钮 */
	public void setProgressState(Context context, String state) {
		getManager(context).notify(notifyProgressId,
				builder(context).setContentText(state).setAutoCancel(true).build());
	}

	public static void clearNotify(Context context, int notifyId) {
		// The id stays in the set until showCustomProgressNotify starts that id again.
		cancelled.add(notifyId);
		getManager(context).cancel(notifyId);
	}

	private Notification.Builder builder(Context context) {
		return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(icon)
				.setContentTitle(title).setOnlyAlertOnce(true);
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
