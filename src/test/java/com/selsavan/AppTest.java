package com.selsavan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selsavan.activity.ApplyInvitationCodeActivity;
import com.selsavan.activity.CommunityNearbyActivity;
import com.selsavan.activity.LoginActivity;
import com.selsavan.app.MyApp;
import com.selsavan.db.DbOpenHelper;
import com.selsavan.model.CommunityModel;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.tools.MD5Util;
import com.selsavan.util.OssFileUrlParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private static final List<Activity> created = new ArrayList<Activity>();
	private static long next = System.nanoTime() % 100000000L;
	/** The community that join() made and joined. */
	protected long communityId;

	@BeforeClass
	public static void startServer() {
		AppServer.start();
	}

	/**
	 * Each test is a new process: nobody logged in, the chat logged out, no database open, no screen waiting to
	 * start. A test may run in another Robolectric sandbox than its class (another graphics mode), with its own
	 * copy of the stand-in: the proxy is pointed at that copy.
	 */
	@Before
	public void freshProcess() {
		AppServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		MyApp.hxSDKHelper.logout(false, null);
		MyApp.getInstance().setUserName("");
		MyApp.getInstance().setPassword("");
		DbOpenHelper.getInstance(MyApp.getContext()).closeDB();
		MyApp.setUser(null);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity the app starts and returns its intent. */
	public static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(c, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Notes every screen the process creates, however it is started. */
	@Before
	public void watchScreens() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				created.add(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * The process ends: its screens stop listening (to the chat service, among others), their timers stop and
	 * the requests on their way are answered, so that none of them reaches into the next test (MainActivity's
	 * timer sends the login time a minute on; an answer 1002 logs out whoever is logged in).
	 */
	@After
	public void closeScreens() throws Exception {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		screens.clear();
		for (Activity activity : created) {
			for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.getType() == Timer.class) {
						field.setAccessible(true);
						Timer timer = (Timer) field.get(activity);
						if (timer != null) {
							timer.cancel();
						}
					}
				}
			}
		}
		created.clear();
		// 还在路上的请求在这个进程里得到回答（回答 1002 时登出的也是这个进程的用户）
		idleUntil(AppTest::requestsAnswered);
	}

	/** True once no request of the app's HTTP client is on its way. */
	public static boolean requestsAnswered() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getClass().getName().startsWith("cc.frame.base.CCHttp$")) {
				return false;
			}
		}
		return true;
	}

	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			return t.length() > 0 ? t + " | " : "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Saves a picture of the activity's screen and returns its path. */
	public static String screenshot(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File f = new File("target/screens/" + a.getClass().getSimpleName() + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** A phone number no test has used yet. */
	public static String newPhone() {
		return "139" + String.format("%08d", next++ % 100000000L);
	}

	/** Registers through the server paths that the register screens use; returns the user with its session. */
	public static JSONObject register(String phone, String password) throws Exception {
		return register(phone, password, "邻居" + phone.substring(7));
	}

	public static JSONObject register(String phone, String password, String nickname) throws Exception {
		post("user/sendIdentifyCode", "phone", phone);
		post("user/checkIdentifyCode", "phone", phone, "identify_code", AppServer.lastCode(phone));
		return post("user/userRegister", "phone", phone, "password", MD5Util.get32MD5(password),
				"nickname", nickname, "sex", "0").getJSONObject("data");
	}

	/** Logs in on the login screen; returns the screen it opens. */
	public static Intent logIn(String phone, String password) throws Exception {
		Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.et_user_phone_num, phone);
		type(login, R.id.et_login_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return nextStarted();
	}

	/** Sends a form to the app server as the app does (another device, or the admin). */
	public static JSONObject post(String path, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/AppServer/" + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return JSON.parseObject(in.next());
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void waitToast(String text) throws Exception {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * A new user registered through the server paths the register screens post to, logged in through
	 * LoginActivity, who then enters a new community and joins it with its invitation code; returns the phone.
	 */
	public String join(String nickname, String name) throws Exception {
		String phone = newPhone();
		register(phone, "abc123", nickname);
		assertEquals(CommunityNearbyActivity.class.getName(), logIn(phone, "abc123").getComponent().getClassName());
		communityId = AppServer.insert("community", row("community_name", name, "city", "北京", "invitation_code", "C" + phone))
				.getLongValue("community_id");
		// 选定社区（同 CommunitySelectDialog），再用邀请码加入
		final CommunityModel[] model = new CommunityModel[1];
		UserMsgManager.getCommunityInfo(communityId, (data, isError) -> model[0] = (CommunityModel) data);
		idleUntil(() -> model[0] != null);
		MyApp.getInstance().setCommunity(model[0]);
		Activity apply = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyInvitationCodeActivity.class));
		type(apply, R.id.et_invitation_con, "C" + phone);
		apply.findViewById(R.id.tv_commit).performClick();
		idleUntil(apply::isFinishing);
		return phone;
	}

	public static Map<String, Object> row(Object... pairs) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A text from the other user, delivered by the chat service as his chat screen sends it. */
	public static void deliver(JSONObject from, String text) {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from.getString("rc_id"));
		message.setAttribute("fromNickName", from.getString("nickname"));
		message.setAttribute("fromAvatar", "");
		message.addBody(new TextMessageBody(text));
		assertTrue(EMChatManager.getInstance().deliver(message));
	}

	/** A picture put into the object store as the app's uploads do; returns its address. */
	static String upload(int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		String url = OssFileUrlParser.OSS_URL + "up_" + System.nanoTime() + ".jpg";
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(png.toByteArray());
		out.close();
		assertEquals(200, c.getResponseCode());
		return url;
	}
}
