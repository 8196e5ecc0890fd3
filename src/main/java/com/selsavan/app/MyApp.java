/*
 * Keeps process-wide state for the app in one Application subclass: static handles (context, API
 * client, image loader, cache, font, logged-in user), plus in-memory lists of system messages and
 * contact-list entries. onCreate restores the user, community, profile, joined circles and local
 * config from ACache JSON under fixed string keys, then sets up the chat helper and the
 * notification-button receiver. Message methods keep each in-memory list in step with the
 * JMessageDao and JChildMessageDao tables. jMessages feeds getSystemMsgCount, and contactMessages
 * (entry types 2, 5 and 6 built from message ids) feeds getContactorsMsgCount. Most getters read
 * the static fields directly, so onCreate must have run first.
 */
package com.selsavan.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;

import cc.frame.base.CCBitmap;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.etrump.jni.ETConverter;
import com.selsavan.activity.ApplyCommunityActivity;
import com.selsavan.activity.LoginActivity;
import com.selsavan.activity.RegisterStep1Activity;
import com.selsavan.chat.utils.DemoHXSDKHelper;
import com.selsavan.common.ACache;
import com.selsavan.common.ApiClient;
import com.selsavan.db.ContactorDao;
import com.selsavan.db.DbOpenHelper;
import com.selsavan.db.JChildMessageDao;
import com.selsavan.db.JMessageDao;
import com.selsavan.model.CircleItem;
import com.selsavan.model.CommunityModel;
import com.selsavan.model.ConfigModel;
import com.selsavan.model.Contactor;
import com.selsavan.model.ContactorMessage;
import com.selsavan.model.Friend;
import com.selsavan.model.JChildMessage;
import com.selsavan.model.JMessage;
import com.selsavan.model.User;
import com.selsavan.model.UserMineModel;
import com.selsavan.notications.Notifications;
import com.selsavan.tools.T;
import com.selsavan.util.HttpPostSender;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyApp extends Application
{
	private static MyApp instance;
	private static Context applicationContext;
	private static CCBitmap ccBitmap;
	private static ApiClient apiClient;
	private static ACache cache;
	private static User user;
	/**
	 * Single shared bitmap slot; setBitmap replaces it and may recycle the previous one.
	 */
	private static Bitmap bitmap = null;
	private static Typeface typeFace;

	/**
	 * Contact-list entries: types 2, 5 and 6 wrap a JMessage in obj and are built by getJMessages
	 * and saveJMessage; types 3 and 4 wrap a Contactor and are handled by
	 * clearAllStangerContactors.
	 */
	private List<ContactorMessage> contactMessages = new ArrayList<>();
	/**
	 * System messages loaded by getSysJMessages; getSysJMessages can replace this list with a new
	 * one, so references taken earlier may go stale.
	 */
	private List<JMessage> jMessages = new ArrayList<JMessage>();
	private CommunityModel curCommunity;
	private UserMineModel uMinemodel;
	private ConfigModel config;
	private List<CircleItem> myJoinCircles = new ArrayList<>();
	/**
	 * Created when the class loads, but only usable after initHuaiXin calls onInit during
	 * onCreate.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private LocationManagerProxy locationManager;
	/**
	 * Zero in longitude or latitude means "not set yet"; the getters then fill the value lazily
	 * from the cached user.
	 */
	private double longitude;
	private double latitude;

	@Override
	public void onCreate()
	{
		// cache and instance are assigned first because initUser, initLocalConfig, getMyJoinCirlce
		// and getSoundViration all read cache, and static callers reach this object through
		// getInstance.
		super.onCreate();
		cache = ACache.get(this);
		applicationContext = this.getApplicationContext();
		instance = this;
		apiClient = ApiClient.getInstance();
		ccBitmap = CCBitmap.create(this);
		locationManager = LocationManagerProxy.getInstance(this);
		// 不开启定位功能
		locationManager.setGpsEnable(false);
		initFonts();
		initUser();
		initCurCommunity();
		initUserMine();
		getMyJoinCirlce();
		initHuaiXin();
		// 强制上报
		MobclickAgent.setCatchUncaughtExceptions(true);
		initLocalConfig();

		// 注册广播
		ButtonBroadcastReceiver bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selsavan.notifys.intent.action.buttonaclick");
		this.registerReceiver(bReceiver, intentFilter);
	}

    //自定义的按钮broadcastreceiver
    public class ButtonBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.selsavan.notifys.intent.action.buttonaclick")){
                int id =intent.getIntExtra("NotifyButtonId", 0);
                if(id == 1001){
                   int notifyId =intent.getIntExtra("notifyId",0);
                    Notifications.clearNotify(MyApp.getContext(), notifyId);
                    HttpPostSender.getInstance().cancleTask(notifyId);
                }
            }
        }
    }


	/**
	 * Message vibration is always turned off, and the sound setting comes from the cached
	 * "sound_verater" flag, which defaults to false.
	 */
	private void initHuaiXin() {
		hxSDKHelper.onInit(applicationContext);
		hxSDKHelper.getModel().setSettingMsgVibrate(false);
		boolean isSound = getSoundViration();
		hxSDKHelper.getModel().setSettingMsgSound(isSound);
	}

	private void initJpush() {
		// Debug mode is set before init so that it covers the init call itself.
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

	public static MyApp getInstance()
	{
		return instance;
	}

	public static Context getContext()
	{
		return applicationContext;
	}

	public static CCBitmap getCCBmp()
	{
		return ccBitmap;
	}

	public static Typeface getFont()
	{
		return typeFace;
	}

	public static ApiClient getApiClient()
	{
		return apiClient;
	}

	public static Bitmap getBitmap()
	{
		return bitmap;
	}

	public static void setBitmap(Bitmap corpBitmap)
	{
		// The old bitmap is recycled only when a non-null replacement arrives; passing null just
		// drops the reference without recycling. Callers must stop drawing the previous bitmap
		// once they set a non-null one.
		if (bitmap != null && !bitmap.isRecycled() && corpBitmap != null)
		{
			bitmap.recycle();
		}
		bitmap = corpBitmap;
	}

	/**
	 * Records only one-to-one chat messages whose "isSent" attribute is true. The Contactor is
	 * keyed by the lower-cased user name, takes its nickname and avatar from the "toNickName" and
	 * "toAvatar" attributes, and has type 1. It is stored in the helper's contactor map and then
	 * persisted through hxSDKHelper.saveContactor.
	 */
	public static void saveContactor(EMMessage message) {
		if (message == null) {
			return;
		}
		// Returns before onCreate has run, when the helper and its map may not be ready.
		if(getInstance()==null){
			return;
		}
		Contactor contactor = new Contactor();
		if (message.getChatType() == EMMessage.ChatType.Chat) {
            boolean isSend = message.getBooleanAttribute("isSent", false);
            if(isSend){
                // 发出的消息
                String avatar = "";
                String nick = "";
                avatar = message.getStringAttribute("toAvatar", "");
                nick = message.getStringAttribute("toNickName", "");
                String key = message.getUserName().toLowerCase();
                contactor.setToRcid(key);
                contactor.setContactorType(1);
                contactor.setTime(message.getMsgTime());
                contactor.setNickName(nick);
                contactor.setHeadIcon(avatar);
                String msg = "";
                // Non-text types get a fixed Chinese label as preview text; a type not listed
                // keeps the empty string.
                if (message.getType() == EMMessage.Type.FILE) {
                    msg = "文件";
                } else if (message.getType() == EMMessage.Type.IMAGE) {
                    msg = "图片";
                } else if (message.getType() == EMMessage.Type.VIDEO) {
                    msg = "视频";
                } else if (message.getType() == EMMessage.Type.LOCATION) {
                    msg = "地理位置";
                } else if (message.getType() == EMMessage.Type.VOICE) {
                    msg = "语音";
                } else if (message.getType() == EMMessage.Type.TXT) {
                    // The cast holds because the TXT branch is only taken for text messages.
                    TextMessageBody textMessage = (TextMessageBody) message.getBody();
                    msg = textMessage.getMessage();
                }
                contactor.setMsg(msg);
                Map<String, Contactor> contactors = hxSDKHelper.getContactors();
                // Any earlier entry for the same key is replaced, so each chat partner keeps only
                // its latest outgoing message.
                if (contactors.containsKey(key)) {
                    contactors.remove(key);
                    contactors.put(key, contactor);
                } else {
                    contactors.put(key, contactor);
                }
                hxSDKHelper.saveContactor(contactor);
            }
        }
	}

	public LocationManagerProxy getLocationManager()
	{
		// Rebuilds the proxy lazily with GPS off, the same setup onCreate uses.
		if(locationManager == null){
			locationManager = LocationManagerProxy.getInstance(this);
			// 不开启定位功能
			locationManager.setGpsEnable(false);
		}
		return locationManager;
	}

	public void setUModel(UserMineModel model)
	{
		// A null model is ignored; the JSON stored under "cur_mine_info" is what initUserMine
		// reads at the next start.
		if (model != null)
		{
			this.uMinemodel = model;
			getCache().put("cur_mine_info", JSON.toJSONString(model));
		}
	}

	public void clearAllUModel()
	{
		this.uMinemodel = null;
		// Overwrites the cached JSON with an empty string instead of removing the key.
		getCache().put("cur_mine_info", "");

	}

	public void loadDbData()
	{
		// isLoad is true, so both lists are reloaded from the database: system message ids go into
		// jMessages, and ids 9 to 21 and 89 are rebuilt into contactMessages. The last call only
		// warms the helper's contactor map.
		getSysJMessages(
				true,
				new int[] {
						1, 2, 3, 4, 5, 6, 7, 8, 80, 81, 83, 84, 85, 86, 87, 88,
						90, 91, 92, 93, 150, 151, 152, 155, 154, 153, 156, 157, 158});


		getJMessages(true, new int[]{
                9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 89 }
		);
		hxSDKHelper.getContactors();
	}

	public void initLocalConfig()
	{
		// A missing or blank value builds a default config with hasFirst and hasGard set, and
		// persists it through setLocalConfig so the next start parses it instead.
		String strJson = cache.getAsString("local_config");
		if (strJson != null && !strJson.trim().equals(""))
		{
			this.config = JSON.parseObject(strJson, ConfigModel.class);
		}else{
			ConfigModel model = new ConfigModel();
			model.setHasFirst(true);		//首次显示介绍
			model.setHasGard(true);     //是否有门卫
			setLocalConfig(model);
		}
	}

	public void setLocalConfig(ConfigModel model)
	{
		if (model != null)
		{
			getCache().put("local_config", JSON.toJSONString(model));
			this.config = model;
		}
	}

	public List<CircleItem> getMyJoinCirlce()
	{
		// Reads the cache on every call. When the cache is blank or parses to null, whatever list
		// is already in memory is returned, so after clearMyJoinCircle the emptied list comes
		// back.
		String strJson = cache.getAsString("mine_join_circles");
		if (strJson != null && !strJson.trim().equals(""))
		{
			List<CircleItem> datas = JSON.parseArray(strJson, CircleItem.class);
			if (datas != null)
			{
				this.myJoinCircles = datas;
			}
		}

		return this.myJoinCircles;
	}

	public void setMyJoinCircle(List<CircleItem> datas)
	{
		if (datas != null)
		{
			this.myJoinCircles = datas;
			getCache().put("mine_join_circles", JSON.toJSONString(datas));
		}
	}

	public void clearMyJoinCircle()
	{
		// Clears in place, so any list a caller got earlier from getMyJoinCirlce is emptied too.
		this.myJoinCircles.clear();
		getCache().put("mine_join_circles", "");
	}

	public void clearCommunityCache()
	{
		this.curCommunity = null;
		getCache().put("cur_community", "");
	}

	public ConfigModel getLocalConfig()
	{
		// Lazy reload from "local_config"; returns null if the field is unset and the cache is
		// blank.
		if (this.config != null)
		{
			return config;
		} else
		{
			String strJson = cache.getAsString("local_config");
			if (strJson != null && !strJson.trim().equals(""))
			{
				this.config = JSON.parseObject(strJson, ConfigModel.class);
			}
			return config;
		}
	}

	public UserMineModel getUserMine()
	{
		return uMinemodel;
	}


	public float getDisanceBylat(double xlatitude, double xlongitude,
			double ylatitude, double ylongitude)
	{
		// LatLng takes latitude first, so each pair of arguments is passed latitude then longitude
		// to AMapUtils for the straight-line distance.
		LatLng latLng1 = new LatLng(xlatitude, xlongitude);
		LatLng latLng2 = new LatLng(ylatitude, ylongitude);
		return AMapUtils.calculateLineDistance(latLng1, latLng2);
	}

	public void setUserName(String username)
	{
		// Chat credentials live only in hxSDKHelper; getUserName and getPassword read them back
		// from there.
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd)
	{
		hxSDKHelper.setPassword(pwd);
	}

	public void setCommunity(CommunityModel model)
	{
		if (model != null)
		{
			this.curCommunity = model;
			getCache().put("cur_community", JSON.toJSONString(model));
		}
	}

	public CommunityModel getCurCommunity()
	{
		return curCommunity;
	}

	public long getUserId_2()
	{
		// Returns 0 when no user is logged in, and getCommunityId also returns 0 when no community
		// is set.
		return user != null ? user.getUser_id() : 0;
	}

	public String getUserAvatar()
	{
		return user != null ? user.getHeadicon() : "";
	}

	public String getNickName()
	{
		return user != null ? user.getNickname() : "";
	}

	public double getLongitude()
	{
		// Parses the user's string longitude while the field is still 0. For example "121.47" is
		// kept as 121.47, while "abc" gives 0 and is parsed again on the next call. A real
		// coordinate of exactly 0 cannot be told apart from "unset".
		if(this.longitude == 0 && user!=null && user.getLongitude()!=null){
			try{
				this.longitude =Double.parseDouble(user.getLongitude());
			}catch(NumberFormatException ex){
				this.longitude = 0;
			}
		}
		return this.longitude;
	}

	public double getLatitude()
	{
		// Same lazy parse as getLongitude, applied to the user's latitude string.
		if(this.latitude == 0 && user!=null && user.getLatitude()!=null){
			try{
				this.latitude = Double.parseDouble(user.getLatitude());
			}catch(NumberFormatException ex){
				this.latitude = 0;
			}
		}
		return this.latitude;
	}

	/**
	 * Argument order is longitude then latitude. The values are also written into the user and
	 * "login_user" is re-persisted, so initUser restores them after a restart.
	 */
	public void setLoation(double longitude, double latitude)
	{
		this.longitude = longitude;
		this.latitude = latitude;
		if(user!=null){
			user.setLatitude(String.valueOf(latitude));
			user.setLongitude(String.valueOf(longitude));
			getCache().put("login_user", JSON.toJSONString(user));
		}
	}

	public long getCommunityId()
	{
		return curCommunity != null ? curCommunity.getCommunity_id() : 0;
	}

	public String getSessionid()
	{
		return user != null ? user.getSession_id() : "";
	}

	public String getUserName()
	{
		return hxSDKHelper.getHXId();
	}

	public String getPassword()
	{
		return hxSDKHelper.getPassword();
	}

	public String getPhone()
	{
		return user != null ? user.getPhone() : "";
	}

	/**
	 * type selects the path. With 0, the DB row is updated and the message is merged into
	 * contactMessages, but only when msgIds is non-null. With 1 or 2, the message is appended to
	 * jMessages and saved through a different DAO method each. Any other type does nothing.
	 */
	public void saveJMessage(JMessage message, int type ,int[] msgIds)
	{
		if (message != null)
		{
			JMessageDao dao = new JMessageDao(getApplicationContext());
			if(type == 0)
			{
				if(msgIds!=null){
					dao.updateJMessage(message, msgIds);
					boolean isUpdate = false;
					// Every type 2, 5 or 6 entry whose current message id appears in msgIds is
					// bumped. The inner break only stops the scan of msgIds, so several entries
					// can match. Example: msgIds {9..16} and an entry holding msgid 12 with count
					// 3; a new msgid 9 message makes the count 4, and that message becomes the
					// entry's obj.
					for (int index = 0; index < contactMessages.size(); index++)
					{
						ContactorMessage contactor = contactMessages
								.get(index);
						if (contactor.getMsgType() == 2 || contactor.getMsgType() == 5 || contactor.getMsgType() == 6)
						{
							JMessage jmessage = (JMessage) contactor.getObj();
							if (jmessage != null && msgIds!= null) {
                                for (int i = 0; i < msgIds.length; i++) {
                                    if (msgIds[i] == jmessage.getMsgid()) {
                                        int msgCount = contactor.getMsgCount();
                                        msgCount++;
                                        contactor.setMsgCount(msgCount);
                                        contactor.setObj(message);
                                        isUpdate = true;
                                        break;
                                    }
                                }
                            }
						}
					}
					if (!isUpdate) {
						ContactorMessage cMsg = new ContactorMessage();
						cMsg.setCreate_time(message.getCreate_time());
						cMsg.setMsgCount(1);
						cMsg.setObj(message);
						// The type follows the same id mapping as getJMessages: 9 to 16 give 5, 17
						// gives 2, and 18 to 21 or 89 give 6. An id outside these ranges leaves
						// msgType at whatever ContactorMessage starts with.
						if (message.getMsgid() >= 9	&& message.getMsgid() <= 16) {
							cMsg.setMsgType(5);
						} else if (message.getMsgid() == 17) {
							cMsg.setMsgType(2);
						} else if (message.getMsgid() == 18
								|| message.getMsgid() == 19
								|| message.getMsgid() == 20
								|| message.getMsgid() == 21
								|| message.getMsgid() == 89) {
							cMsg.setMsgType(6);
						}
						contactMessages.add(cMsg);
					}
				}
			}else if(type == 1){
				// Nothing checks for duplicates in memory; the same message saved twice appears
				// twice in jMessages.
				jMessages.add(message);
				dao.saveJMessage(message);
			}else if(type == 2){
				jMessages.add(message);
				dao.saveCommunityManagerJMessage(message);
			}
		}
	}

	public void updateJMessageByAssignId(JMessage message)
	{
		JMessageDao dao = new JMessageDao(getApplicationContext());
		// The 0 passed here and the 1 in updateJmessageByUid pick how the DAO matches rows.
		dao.updateJMessage(message, 0);
		if (jMessages != null)
		{
			boolean isExisted = false;
			for (int index = 0; index < jMessages.size(); index++)
			{
				JMessage jMsg = jMessages.get(index);
				// There is no break, so every in-memory entry with the same msgid and assign_id
				// has its count raised by one. Only when none matches is the message added with
				// count 1.
				if (jMsg.getMsgid() == message.getMsgid()
						&& jMsg.getAssign_id() == message.getAssign_id())
				{
					int count = jMsg.getMsgCount();
					count++;
					jMsg.setMsgCount(count);
					isExisted = true;
				}
			}
			if (!isExisted)
			{
				message.setMsgCount(1);
				jMessages.add(message);
			}
		}
	}

	public void updateJmessageByUid(JMessage message)
	{
		if(message!=null){
			JMessageDao dao = new JMessageDao(getApplicationContext());
			dao.updateJMessage(message, 1);
			if (jMessages != null)
			{
				boolean isExisted = false;
				for (int index = 0; index < jMessages.size(); index++)
				{
					JMessage jMsg = jMessages.get(index);
					if (jMsg.getMsgid() == message.getMsgid()
							&& jMsg.getUser_id() == message.getUser_id()
							&& jMsg.getAssign_id() == message.getAssign_id())
					{
						// Unlike the assign-id variant, a match resets the count to 1 instead of
						// adding to it.
						jMsg.setMsgCount(1);
						isExisted = true;
					}
				}
				if (!isExisted)
				{
					message.setMsgCount(1);
					jMessages.add(message);
				}
			}
		}
	}

	public void decreaseJMessageCount(int msgId,long assignId,boolean isReset){
		JMessageDao dao = new JMessageDao(getApplicationContext());
		// Changes only the database; in-memory jMessages counts stay as they are until the next
		// reload.
		dao.decreaseMessageCount(msgId, assignId, isReset);
	}

	public void resetJMessageCount(int[] ids)
	{
		if (ids != null) {
			if (jMessages != null && jMessages.size() > 0)
			{
				// Sets the count to zero on every in-memory message whose msgid is in ids. The
				// database reset then runs even when the in-memory list is empty.
				for(int index = 0;index<ids.length;index++){
					for (int i = 0; i < jMessages.size(); i++)
					{
						JMessage message = jMessages.get(i);
						if (message.getMsgid() == ids[index])
						{
							message.setMsgCount(0);
						}
					}
				}

			}
			JMessageDao dao = new JMessageDao(getApplicationContext());
			dao.resetMessageCount(ids);
		}
	}

	public void resetCountContactMessage(int msgType){
		// Changes only the in-memory count of every entry of the given type; nothing is written to
		// the database.
		if (contactMessages != null) {
			for(int index =0;index<contactMessages.size();index++){
				ContactorMessage msg = contactMessages.get(index);
				if (msg.getMsgType() == msgType) {
					msg.setMsgCount(0);
				}
			}
		}
	}

	public void removeJmessageByAssignId(int msgId, long assignId)
	{
		JMessageDao dao = new JMessageDao(getApplicationContext());
		dao.removeJmessageByAssignId(msgId, assignId);
		if (jMessages != null)
		{
			JMessage temp = null;
			// Only the first in-memory match is removed; when nothing matches, temp stays null and
			// remove(null) leaves the list unchanged.
			for (int index = 0; index < jMessages.size(); index++)
			{
				JMessage message = jMessages.get(index);
				if (message.getAssign_id() == assignId
						&& message.getMsgid() == msgId)
				{
					temp = message;
					break;
				}
			}
			jMessages.remove(temp);
		}
	}

	public void removeJMessageByUid(int msgId, long assignid, long uid)
	{
		JMessageDao dao = new JMessageDao(getApplicationContext());
		// The database delete uses assignid, but the in-memory match uses only uid and msgId.
		dao.removeJmessageByUidId(msgId, assignid, uid);
		if (jMessages != null)
		{
			JMessage temp = null;
			for (int index = 0; index < jMessages.size(); index++)
			{
				JMessage message = jMessages.get(index);
				if (message.getUser_id() == uid
						&& message.getMsgid() == msgId)
				{
					temp = message;
					break;
				}
			}
			jMessages.remove(temp);
		}
	}

	public void saveJChildMessage(JMessage message)
	{
		if (message != null)
		{
			JChildMessageDao dao = new JChildMessageDao(getApplicationContext());
			dao.saveJChildMessage(message);
		}
	}

	public List<JChildMessage> getChildMessagsByMsgId(int msgId, int num,
			int pageCount)
	{
		JChildMessageDao dao = new JChildMessageDao(getApplicationContext());
		// num and pageCount are passed through to the DAO unchanged.
		return dao.getJChildMessageByMsgId(msgId, num, pageCount);
	}
	
	public List<JChildMessage> getChildMessageByAssignId(long assignId, int num,  int pageCount){
		JChildMessageDao dao = new JChildMessageDao(getApplicationContext());
		return dao.getJChildMessageByAssignId(assignId, num, pageCount);
	}
	public List<JChildMessage> getChildMesssagesByUid(long uid, int num, int pageCount){
		JChildMessageDao dao = new JChildMessageDao(getApplicationContext());
		return dao.getJChildMessageByUid(uid, num, pageCount);
	}

	public List<JChildMessage> getChildMessagesByMsgIds(int[] msgIds, int num,
			int pageCount)
	{
		// A null id array gives null, not an empty list, so callers must check for it.
		if (msgIds == null)
		{
			return null;
		}
		JChildMessageDao dao = new JChildMessageDao(getApplicationContext());
		return dao.getJChildMessages(msgIds, num, pageCount);
	}

	public void removeChildMessagesByMsgId(int msgId)
	{
		JChildMessageDao dao = new JChildMessageDao(getApplicationContext());
		dao.removeChildJmessages(msgId);
	}
	
	public void removeChildMessageByUid(long uid){
		JChildMessageDao dao = new JChildMessageDao(getApplicationContext());
		dao.removeChildJMessageByUid(uid);
	}
	
	public void removeChildMessage(int id){
		JChildMessageDao dao = new JChildMessageDao(getApplicationContext());
		dao.removeChildJMessage(id);
	}

	public List<JMessage> getSysJMessages(boolean isLoad, int[] msgIds)
	{
		if (msgIds == null)
		{
			// With null ids the current list is returned without touching the database. The
			// returned list is always the live field, never a copy.
			return this.jMessages;
		} else
		{
			if (isLoad)
			{
				JMessageDao dao = new JMessageDao(getApplicationContext());
				List<JMessage> jMsgs = dao.getArrayJmessages(msgIds);
				// The old list is cleared before the DAO result replaces it, so lists handed out
				// earlier become empty instead of holding outdated data.
				this.jMessages.clear();
				this.jMessages = jMsgs;
			} else
			{
				// When isLoad is false, the database is read only if nothing is loaded yet.
				if (this.jMessages == null || this.jMessages.size() == 0)
				{
					JMessageDao dao = new JMessageDao(getApplicationContext());
					List<JMessage> jMsgs = dao.getArrayJmessages(msgIds);
					this.jMessages.clear();
					this.jMessages = jMsgs;
				}
			}
			return this.jMessages;
		}
	}

	public void removeAllSysJMessage(int[] msgIds)
	{
		if(msgIds!=null){
			// The whole in-memory list is cleared, whatever ids are passed, while the database
			// delete is limited to msgIds.
			jMessages.clear();
			JMessageDao dao = new JMessageDao(getApplicationContext());
			dao.removeJmessages(msgIds);
		}
	}

	public void clearAllCircleNotify()
	{
		// These ids are the ones getJMessages turns into type 5 entries, so their rows, their
		// child rows and the first type 5 entry are removed together.
		int[] ids = new int[] { 9, 10, 11, 12, 13, 14, 15, 16 };
		JMessageDao dao = new JMessageDao(getApplicationContext());
		dao.removeJmessages(ids);
		JChildMessageDao dao2 = new JChildMessageDao(getApplicationContext());
		dao2.removeAllChildMessages(ids);
		if (contactMessages != null && contactMessages.size() > 0){

			ContactorMessage cMsg = null;
			for(int i = 0;i<contactMessages.size();i++){
				ContactorMessage temp = contactMessages.get(i);
				if(temp.getMsgType() == 5){
					 cMsg = temp;
					 break;
				}
			}
			if(cMsg!=null){
				contactMessages.remove(cMsg);
			}
		}
	}
	
	public void clearFriend(ContactorMessage message){
		if(message!=null){
			contactMessages.remove(message);
			// The caller must pass an entry whose obj is a Contactor; the contactor's row is
			// deleted along with the list entry.
			Contactor contactor = (Contactor)message.getObj();
			if(contactor!=null){
				ContactorDao dao = new ContactorDao(getContext());
				dao.removeContactor(contactor.getContactorId());
			}
		}
	}

	public void clearAllStangerContactors(ContactorMessage message){
		if(message!=null){
			ContactorDao dao = new ContactorDao(getContext());
			// Type 3 entries remove stranger contactors with flag 1. Type 4 entries first reset
			// unread counts on each received stranger's one-to-one conversation and then remove
			// with flag 0.
			if (message.getMsgType() == 3) {
				dao.removeAllStrangerContactor(1);
			} else if (message.getMsgType() == 4) {
				List<Contactor> contactors = dao.getRecvAllStrangerContsactor();
				for (Contactor contact : contactors) {
					String from = null;
					// The peer id depends on the contactor type: 0 uses fromRcid and 1 uses
					// toRcid. Any other type, or a blank id, skips the unread reset.
					if (contact.getContactorType() == 0) {
						from = contact.getFromRcid();
					} else if (contact.getContactorType() == 1) {
						from = contact.getToRcid();
					}
					if (from != null && !from.trim().equals("")) {
						EMConversation conversation = EMChatManager.getInstance().getConversationByType(from,
								EMConversation.EMConversationType.Chat);
						if (conversation != null) {
							conversation.resetUnreadMsgCount();
						}
					}
				}
				dao.removeAllStrangerContactor(0);
			}
			contactMessages.remove(message);
			Contactor contactor = (Contactor)message.getObj();
			if(contactor!=null){
				dao.removeContactor(contactor.getContactorId());
			}
		}
	}
	
	public void clearAllSelsaVanNotify(){
		// Ids 18 to 21 and 89 map to type 6 entries, so those rows, their child rows and the first
		// type 6 entry are cleared.
		int[] ids = new int[] { 18, 19, 20, 21, 89 };
		JMessageDao dao = new JMessageDao(getApplicationContext());
		dao.removeJmessages(ids);
		JChildMessageDao dao2 = new JChildMessageDao(getApplicationContext());
		dao2.removeAllChildMessages(ids);
		if (contactMessages != null && contactMessages.size() > 0){

			ContactorMessage cMsg = null;
			for(int i = 0;i<contactMessages.size();i++){
				ContactorMessage temp = contactMessages.get(i);
				if(temp.getMsgType() == 6){
					cMsg = temp;
					break;
				}
			}
			if(cMsg!=null){
				contactMessages.remove(cMsg);
			}
		}
	}
	
	public void clearAllAttendedNotiy(){
		// Id 17 maps to the type 2 entry, cleared here together with its database rows.
		int[] ids = new int[]{17};
		JMessageDao dao = new JMessageDao(getApplicationContext());
		dao.removeJmessages(ids);
		JChildMessageDao dao2 = new JChildMessageDao(getApplicationContext());
		dao2.removeAllChildMessages(ids);
		if (contactMessages != null && contactMessages.size() > 0){

			ContactorMessage cMsg = null;
			for(int i = 0;i<contactMessages.size();i++){
				ContactorMessage temp = contactMessages.get(i);
				if(temp.getMsgType() == 2){
					cMsg = temp;
					break;
				}
			}
			if(cMsg!=null){
				contactMessages.remove(cMsg);
			}
		}
	}
	public void removeSysJmessage(JMessage jMsg)
	{
		if(jMsg!=null){
			// The list removal matches this exact object, while the database delete is keyed only
			// by its msgid.
			jMessages.remove(jMsg);
			JMessageDao dao = new JMessageDao(getApplicationContext());
			dao.removeJmessage(jMsg.getMsgid());
		}
	}

	public List<ContactorMessage> getJMessages(boolean isLoad, int[] msgIds)
	{
		// Builds entries from stored messages: ids 9 to 16 become type 5, 17 becomes type 2, and
		// 18 to 21 or 89 become type 6, each copying the count and create time. Other ids are
		// skipped. The list is cleared in place, so references returned earlier stay valid.
		if (msgIds == null) {
			return contactMessages;
		} else {
			if (isLoad) {
				JMessageDao dao = new JMessageDao(getApplicationContext());
				List<JMessage> jMsgs = dao.getArrayJmessages(msgIds);
				contactMessages.clear();
				for (int i = 0; i < jMsgs.size(); i++) {
					JMessage jMsg = jMsgs.get(i);
					if (jMsg.getMsgid() >= 9
							&& jMsg.getMsgid() <= 16) {
						ContactorMessage msg = new ContactorMessage();
						msg.setMsgType(5);
						msg.setMsgCount(jMsg.getMsgCount());
						msg.setCreate_time(jMsg.getCreate_time());
						msg.setObj(jMsg);
						contactMessages.add(msg);
					} else if (jMsg.getMsgid() == 17) {
						ContactorMessage msg = new ContactorMessage();
						msg.setMsgType(2);
						msg.setMsgCount(jMsg.getMsgCount());
						msg.setCreate_time(jMsg.getCreate_time());
						msg.setObj(jMsg);
						contactMessages.add(msg);
					} else if (jMsg.getMsgid() == 18
							|| jMsg.getMsgid() == 19
							|| jMsg.getMsgid() == 20
							|| jMsg.getMsgid() == 21
							|| jMsg.getMsgid() == 89) {
						ContactorMessage msg = new ContactorMessage();
						msg.setMsgType(6);
						msg.setMsgCount(jMsg.getMsgCount());
						msg.setCreate_time(jMsg.getCreate_time());
						msg.setObj(jMsg);
						contactMessages.add(msg);
					}
				}
			} else {
                //重新加载数据
				if (this.contactMessages.size() == 0) {
					JMessageDao dao = new JMessageDao(getApplicationContext());
					List<JMessage> jMsgs = dao.getArrayJmessages(msgIds);
					this.contactMessages.clear();
					for (int i = 0; i < jMsgs.size(); i++) {
						JMessage jMsg = jMsgs.get(i);
						if (jMsg.getMsgid() >= 9
								&& jMsg.getMsgid() <= 16) {
							ContactorMessage msg = new ContactorMessage();
							msg.setMsgType(5);
							msg.setMsgCount(jMsg.getMsgCount());
							msg.setCreate_time(jMsg.getCreate_time());
							msg.setObj(jMsg);
							this.contactMessages.add(msg);
						} else if (jMsg.getMsgid() == 17) {
							ContactorMessage msg = new ContactorMessage();
							msg.setMsgType(2);
							msg.setMsgCount(jMsg.getMsgCount());
							msg.setCreate_time(jMsg.getCreate_time());
							msg.setObj(jMsg);
							this.contactMessages.add(msg);
						} else if (jMsg.getMsgid() == 18
								|| jMsg.getMsgid() == 19
								|| jMsg.getMsgid() == 20
								|| jMsg.getMsgid() == 21
								|| jMsg.getMsgid() == 89) {
							ContactorMessage msg = new ContactorMessage();
							msg.setMsgType(6);
							msg.setMsgCount(jMsg.getMsgCount());
							msg.setCreate_time(jMsg.getCreate_time());
							msg.setObj(jMsg);
							this.contactMessages.add(msg);
						}
					}
				}
			}
			return contactMessages;
		}
	}

	public int getContactorsMsgCount() {
		int msgCount = 0;
		for (int i = 0; i < contactMessages.size(); i++) {
			ContactorMessage msg = contactMessages.get(i);
			// Adds the counts of types 2, 5 and 6 to the unread counts of one-to-one chat
			// conversations. Example: entries of type 5 with 3 and type 2 with 1, plus a chat with
			// 2 unread and a group with 4, give 3+1+2 = 6.
			if (msg.getMsgType() == 2
					|| msg.getMsgType() == 5
					|| msg.getMsgType() == 6) {
				int count = msg.getMsgCount();
				msgCount += count;
			}
		}
		Map<String, EMConversation> conversations = EMChatManager.getInstance()
				.getAllConversations();
		Iterator<EMConversation> its = conversations.values().iterator();
		while (its.hasNext()) {
			EMConversation conversation = its.next();
			if (conversation.getType() == EMConversation.EMConversationType.Chat) {
				int count = conversation.getUnreadMsgCount();
				msgCount += count;
			}
		}
		return msgCount;
	}
	
	public int getSystemMsgCount(){
		int msgCount = 0;
		// Sums the counts of every loaded system message regardless of id.
		for (int i = 0; i < jMessages.size(); i++) {
			JMessage jMsg = jMessages.get(i);
			msgCount += jMsg.getMsgCount();
		}
		return msgCount;
	}

	public static User getUser_2()
	{
		return user;
	}

	public static void setUser(User user)
	{
		MyApp.user = user;
	}

	public static ACache getCache()
	{
		return cache;
	}

	private void initUser()
	{
		// Parse errors are swallowed, leaving the user null, which every user getter turns into 0
		// or an empty string.
		String loginCache = cache.getAsString("login_user");
		if (loginCache != null)
		{
			try
			{
				User user = JSON.parseObject(loginCache, User.class);
				setUser(user);
			} catch (Exception ex)
			{
			}
		}
	}

	private void initCurCommunity()
	{
		// As with the user, a bad or empty cached value leaves curCommunity null, so
		// getCommunityId returns 0.
		String communityCache = cache.getAsString("cur_community");
		if (communityCache != null)
		{
			try
			{
				CommunityModel model = JSON.parseObject(communityCache,
						CommunityModel.class);
				if (model != null)
				{
					this.curCommunity = model;
				}
			} catch (Exception ex)
			{
			}
		}
	}

	private void initFonts()
	{
		// If the converted font file is already present it is loaded directly. Otherwise the asset
		// fonts are copied in, the source font is read whole, and ETConverter writes the converted
		// file to newFontFilePath. Any IO failure falls back to Typeface.SERIF.
		String fulltypeFontPath = getFilesDir().getAbsolutePath() + "/"
				+ "fulltype_fonts";
		String truetypeFontPath = getFilesDir().getAbsolutePath() + "/"
				+ "fulltype_fonts";
		String newFontFilePath = truetypeFontPath
				+ "/HYQiH18030F45F_0.ttf_new.ttf";
		File file = new File(newFontFilePath);
		if (file.exists() && file.isFile())
		{
			typeFace = Typeface.createFromFile(file);
		} else
		{
			boolean isError = false;
			copyFontFiles(fulltypeFontPath);
			fulltypeFontPath = fulltypeFontPath + "/HYQiH18030F45F_0.ttf";
			try
			{
				FileInputStream in = new FileInputStream(fulltypeFontPath);
				// available() is used as the file size, so the whole font is read into one buffer
				// in a single call.
				int len = in.available();
				byte[] buffer = new byte[len];
				in.read(buffer);
				in.close();
				ETConverter.getInstance().native_ftf2ttf_ex(buffer,
						newFontFilePath, null, 19);
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				isError = true;
			} catch (IOException e)
			{
				e.printStackTrace();
				isError = true;
			}
			if (!isError)
			{
				typeFace = Typeface.createFromFile(new File(newFontFilePath));
			} else
			{
				typeFace = Typeface.SERIF;
			}
		}
	}

	private void initUserMine()
	{
		// Same restore pattern as initCurCommunity: the field is set only when parsing gives a
		// non-null model.
		String userMineCache = cache.getAsString("cur_mine_info");
		if (userMineCache != null)
		{
			try
			{
				UserMineModel model = JSON.parseObject(userMineCache,
						UserMineModel.class);
				if (model != null)
				{
					this.uMinemodel = model;
				}
			} catch (Exception ex)
			{
			}
		}
	}

	private void copyFontFiles(String rootDir)
	{
		File file = new File(rootDir);
		// mkdir creates only the last directory level, which works here because getFilesDir
		// already exists.
		if (!file.exists())
		{
			file.mkdir();
		}
		try
		{
			String assetFontPath = "fonts";
			// Every asset under "fonts" is copied, overwriting existing files; one IOException
			// stops the remaining copies.
			String[] assetFileNames = getAssets().list(assetFontPath);
			String[] mFullTypeFontList = new String[assetFileNames.length];
			for (int i = 0; i < assetFileNames.length; i++)
			{
				mFullTypeFontList[i] = assetFileNames[i];
				InputStream in = getAssets().open(
						assetFontPath + "/" + assetFileNames[i]);
				int len = in.available();
				byte[] buffer = new byte[len];
				in.read(buffer);
				in.close();
				File f = new File(rootDir + "/" + assetFileNames[i]);
				FileOutputStream out = new FileOutputStream(f);
				out.write(buffer);
				out.flush();
				out.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

    // 验证用户是否是物业成员
    public boolean verificateCommunityMembers(Activity activity){
        // Returns true only when a user exists, the phone is not blank, and the current community
        // is either null or has a role_id other than 0. A missing user or phone opens registration
        // with type 1, and role 0 opens ApplyCommunityActivity; in both cases the result is false.
        boolean flag = false;
        if (MyApp.getInstance().getUser_2() == null) {
            Intent intent = new Intent(activity, RegisterStep1Activity.class);
            intent.putExtra("type", 1);
            activity.startActivity(intent);
        } else {
            String phone = MyApp.getInstance().getUser_2().getPhone();
            if (phone == null||phone.trim().equals("")) {
                Intent intent = new Intent(activity, RegisterStep1Activity.class);
                intent.putExtra("type", 1);
                activity.startActivity(intent);
            }else{
                // 判断是否已经加入小区
                CommunityModel curModel = MyApp.getInstance()
                        .getCurCommunity();
                if (curModel != null
                        && curModel.getRole_id() == 0) {
                    Intent intent = new Intent(activity,
                            ApplyCommunityActivity.class);
                    activity.startActivity(intent);
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

	// 验证用户手机号是否已经绑定
	public boolean verificateBand(Activity activity)
	{
		// Same user and phone checks as verificateCommunityMembers but without the community step,
		// so a bound phone alone gives true.
		boolean flag = false;
		if (MyApp.getInstance().getUser_2() == null)
		{
			Intent intent = new Intent(activity,
					RegisterStep1Activity.class);
			intent.putExtra("type", 1);
			activity.startActivity(intent);
		} else
		{
			String phone = MyApp.getInstance().getUser_2().getPhone();
			if (phone == null || phone.trim().equals(""))
			{
				Intent intent = new Intent(activity,
						RegisterStep1Activity.class);
				intent.putExtra("type", 1);
				activity.startActivity(intent);
			} else
			{
				flag = true;
			}
		}

		return flag;
	}

	public void clearCache()
	{
		// Clears the image loader's disk cache, then deletes the files directly inside rc_vedios
		// on external storage. listFiles returns null when that directory is missing, which skips
		// the loop.
		ccBitmap.clearDiskCache();
		String path = Environment.getExternalStorageDirectory() + "/"
				+ "rc_vedios";
		File file = new File(path);
		if (file != null)
		{
			File[] childFile = file.listFiles();
			if (childFile != null)
			{
				for (File f : childFile)
				{
					f.delete();
				}
			}
		}
	}

	public void logoutByConfict(){
		String password = getInstance().getPassword();
		// Runs only while a chat password is stored; it sets the password to "", so repeated
		// conflict events after the first do nothing.
		if(password !=null && !password.trim().equals("")){
			getInstance().setUserName("");
			getInstance().setPassword("");
			getInstance().clearMyJoinCircle();
			getInstance().clearAllUModel();
			getInstance().clearCommunityCache();
			MyApp.getCache().put("login_user", "");
			setUser(null);
			hxSDKHelper.clearAllFriends();
			// hasJpush is turned off in the persisted config, so the flag is false the next time
			// it is read.
			com.selsavan.model.ConfigModel model = getInstance()
					.getLocalConfig();
			if (model != null) {
				model.setHasJpush(false);
				getInstance().setLocalConfig(model);
			}
			DbOpenHelper.getInstance(applicationContext).closeDB();
			Intent intent = new Intent(applicationContext, LoginActivity.class);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			applicationContext.startActivity(intent);
			T.ShortToast("您的账号已在其他设备登录");
			// The login screen is started before finishAllActivity runs, so the app is not left
			// without an activity.
			AppManager.getAppManager().finishAllActivity();
		}
	}

	public String getAliseByRcid(String rcId) {
		if (rcId == null) {
			return null;
		}
		Map<String, Friend> friends = hxSDKHelper.getContactList();
		String alise = null;
		// Returns null when the id is not a friend, the stored friend is null, or no alias is set.
		if (friends.containsKey(rcId)) {
			Friend friend = friends.get(rcId);
			if (friend == null) {
				return null;
			}
			alise = friend.getAlias();
		}
		return alise;
	}
	
	public String getAliseByUserId(long userId){
		String alise = null;
		Map<String, Friend> friends = hxSDKHelper.getContactList();
		// Linear scan that returns the alias of the first friend with this user id, or null.
		for(Friend friend : friends.values()){
			if(friend.getUser_id() == userId){
				alise = friend.getAlias();
				break;
			}
		}
		return alise;
	}

	public void setSoundVibration(boolean isSound) {
		hxSDKHelper.getModel().setSettingMsgSound(isSound);
		// Stored as the string "true" or "false"; getSoundViration turns it back into a boolean,
		// with false as the default when nothing is stored.
		cache.put("sound_verater", String.valueOf(isSound));
	}

	public boolean getSoundViration() {
		String strSound = cache.getAsString("sound_verater");
		boolean isSound = false;
		if (strSound != null && !strSound.trim().equals("")) {
			try {
				// parseBoolean never throws; only "true", in any letter case, gives true.
				isSound = Boolean.parseBoolean(strSound);
			} catch (Exception ex) {

			}
		}
		return isSound;
	}

	public boolean hasFriend(String rcId) {
		boolean flag = false;
		if (rcId != null) {
			Map<String, Friend> friends = hxSDKHelper.getContactList();
			if (friends.containsKey(rcId)) {
				flag = true; 
			}
		}
		return flag;
	}

	public boolean hasBlackList(String rcId) {
		if (rcId == null) {
			return false;
		} else {
			// Exact, case-sensitive comparison against the chat SDK blacklist, whereas
			// saveContactor lower-cases user names for its keys.
			List<String> blackList = EMContactManager.getInstance().getBlackListUsernames();
			for (int i = 0; i < blackList.size(); i++) {
				String temp = blackList.get(i);
				if (temp.equals(rcId)) {
					return true;
				}
			}
		}
		return false;
	}

    public int getVersionCode(){
        PackageManager manager=getPackageManager();
        int code =0;
        try {
            // Returns 0 if the package info lookup fails.
            code=manager.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
