/*
 * Base chat helper: the most recently constructed instance is kept statically for getInstance, and
 * onInit stores the context and builds the settings model once. The id and password are cached in
 * memory, read lazily from the model, and saved only after the chat SDK reports a successful
 * login. HXNotifier passes each new message to the subclass's onMessageReceived, then rings and
 * vibrates as the settings allow.
 */
package com.selsavan.chat.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.selsavan.chat.model.DefaultHXSDKModel;

import java.util.List;

/**
 * 环信帮助类：初始化聊天服务、保存设置模型、登录登出和新消息提醒。应用相关的部分由子类实现。
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me;

	protected Context appContext;
	protected DefaultHXSDKModel hxModel;
	private HXNotifier notifier = new HXNotifier();
	private String hxId;
	private String password;
	private boolean sdkInited = false;
	private boolean contactsSynced = false;
	private boolean groupsSynced = false;

	public HXSDKHelper() {
		// Each construction overwrites the static instance, so getInstance returns the last helper
		// created.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		// Only the first call stores the context and model; later calls change nothing. The result
		// is always true.
		if (!sdkInited) {
			appContext = context;
			hxModel = createModel();
			sdkInited = true;
		}
		return true;
	}

	protected abstract DefaultHXSDKModel createModel();

	/**
	 * 收到一条单聊或群聊消息
	 */
	protected abstract void onMessageReceived(EMMessage message);

	public DefaultHXSDKModel getModel() {
		return hxModel;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public String getHXId() {
		// The model is read only while the cache is null. Before onInit, with no model, this
		// returns null.
		if (hxId == null && hxModel != null) {
			hxId = hxModel.getHXId();
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		// hxModel is used without a check, so setHXId and setPassword require onInit first.
		hxModel.setHXId(hxId);
	}

	public String getPassword() {
		if (password == null && hxModel != null) {
			password = hxModel.getPassword();
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		hxModel.setPassword(password);
	}

	/**
	 * 聊天服务器上是否有登录中的会话
	 */
	public boolean isLogined() {
		return EMChatManager.getInstance().isLoggedIn();
	}

	/**
	 * 登录成功后保存账号和密码，再通知callback
	 */
	public void login(final String username, final String pwd, final EMCallBack callback) {
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The credentials are stored before the caller's onSuccess runs, so the caller can
				// already read them. callback must not be null.
				setHXId(username);
				setPassword(pwd);
				callback.onSuccess();
			}

			@Override
			public void onError(int code, String message) {
				callback.onError(code, message);
			}

			@Override
			public void onProgress(int progress, String status) {
				callback.onProgress(progress, status);
			}
		});
	}

	/**
	 * unbindDeviceToken: 是否解绑推送，本应用聊天不用推送，不需要解绑
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		// The sync flags are reset before logging out, whatever the result; unbindDeviceToken is
		// not used here.
		contactsSynced = false;
		groupsSynced = false;
		EMChatManager.getInstance().logout(callback);
	}

	public boolean isContactsSyncedWithServer() {
		return contactsSynced;
	}

	protected void setContactsSynced(boolean synced) {
		contactsSynced = synced;
	}

	public boolean isGroupsSyncedWithServer() {
		return groupsSynced;
	}

	protected void setGroupsSynced(boolean synced) {
		groupsSynced = synced;
	}

	/**
	 * 界面准备好了，开始接收离线期间的消息
	 */
	public void notifyForRecevingEvents() {
		// Tells the SDK the app is ready, after which it delivers messages received while offline.
		EMChatManager.getInstance().setAppInited();
	}

	/**
	 * 新消息提醒：保存消息联系人，按设置响铃、震动
	 */
	public class HXNotifier {
		public void onNewMsg(EMMessage message) {
			onMessageReceived(message);
			notifyUser();
		}

		/**
		 * Every message is stored, but there is one ring and vibration per batch, and none for an
		 * empty list.
		 */
		public void onNewMesg(List<EMMessage> messages) {
			for (EMMessage message : messages) {
				onMessageReceived(message);
			}
			if (!messages.isEmpty()) {
				notifyUser();
			}
		}

		private void notifyUser() {
			if (hxModel.getSettingMsgSound()) {
				// The default notification sound may be absent, which is why a null ringtone is
				// skipped. Vibration lasts 500 ms.
				Ringtone ringtone = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				if (ringtone != null) {
					ringtone.play();
				}
			}
			if (hxModel.getSettingMsgVibrate()) {
				Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null) {
					vibrator.vibrate(500);
				}
			}
		}
	}
}
