package com.selsavan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.selsavan.activity.CommunityNearbyActivity;
import com.selsavan.activity.GuideActivity;
import com.selsavan.activity.SplashActivity;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.dialog.VersionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import appserver.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen's jump: the version check and the timer, and where a logged-in user goes. */
public class SplashTest extends AppTest {
	@Test
	public void newerVersionHoldsTheJump() throws Exception {
		// update_mode 0 is the mode the optional-update tests use, against 1 in the forced one;
		// the finally block inserts the 1.0 row again even when an assertion fails.
		AppServer.insert("version", JSON.parseObject("{version_code:2,version_name:'1.1',update_mode:0,size:12.5,"
				+ "version_description:'修复问题',download_url:'http://app.example/selsavan.apk'}"));
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(texts(dialog.getWindow().getDecorView()).contains("版本:1.1"));
			// 计时（3.5秒）先到，对话框还开着，不跳转
			Thread.sleep(4000);
			// Draining the main looper runs any callback the timer has posted by now, so the null
			// check below shows whether the timer alone started an activity.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// 以后再说：计时已到，这时跳转
			dialog.findViewById(R.id.rl_late_update_btn).performClick();
			// The guide screen is started only by this click, although the timer has already run
			// out.
			assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			AppServer.insert("version", JSON.parseObject("{version_code:1,version_name:'1.0',update_mode:0}"));
		}
	}

	@Test
	public void loggedInUserSkipsGuide() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		assertEquals(CommunityNearbyActivity.class.getName(),
				logIn(phone, "abc123").getComponent().getClassName());
		// 再次启动应用：保存的用户还在，聊天连接随上次的进程断了
		EMChatManager.getInstance().logout(null);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// substring(7) keeps what follows the seventh character, which for an 11-digit number is
		// its last four digits, so 13800001234 is greeted as 邻居1234.
		assertTrue(texts(splash.getWindow().getDecorView()).contains("邻居" + phone.substring(7)));
		Intent next = nextStarted();
		assertEquals(CommunityNearbyActivity.class.getName(), next.getComponent().getClassName());
		// After the logout above, the splash has signed the chat SDK back in.
		assertTrue(MyApp.hxSDKHelper.isLogined());
	}

	@Test
	public void updateDownloadsTheNewVersion() throws Exception {
		byte[] apk = "新版本安装包".getBytes("UTF-8");
		// The package bytes are first stored at the download URL with an HTTP PUT, so the
		// downloaded file can be compared with them byte for byte below.
		HttpURLConnection put = (HttpURLConnection) new URL("http://app.example/download/selsavan.apk").openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(apk);
		assertEquals(200, put.getResponseCode());
		Activity splash = updateNow(0, "http://app.example/download/selsavan.apk");
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, whose bytes must equal those stored by
		// the PUT.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		// The finished progress dialog reads 100 and is closed, while an optional update leaves
		// the splash running.
		assertTrue(!progress.isShowing() && !splash.isFinishing());
	}

	@Test
	public void forcedUpdateClosesWhenTheDownloadFails() throws Exception {
		Activity splash = updateNow(1, "http://app.example/download/missing.apk");
		// A forced update whose download fails closes the splash, shows the failure toast and
		// starts no activity.
		idleUntil(() -> splash.isFinishing());
		assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void failedOptionalUpdateGoesOnWhenTheTimerEnds() throws Exception {
		updateNow(0, "http://app.example/download/missing.apk");
		idleUntil(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed optional update only shows a toast, and the splash still moves on to the
		// guide screen.
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** A newer version on the server; the splash starts, 立即更新, then 确定 on the mobile-network prompt. */
	private static Activity updateNow(int mode, String url) throws Exception {
		// The mode and URL are spliced into the JSON text, so mode 1 gives update_mode:1 and the
		// URL appears between the quotes of download_url.
		AppServer.insert("version", JSON.parseObject("{version_code:2,version_name:'1.1',update_mode:" + mode
				+ ",download_url:'" + url + "'}"));
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
			ShadowDialog.getLatestDialog().findViewById(R.id.rl_now_update_btn).performClick();
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertAddDlg);
			ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn_id).performClick();
			return splash;
		} finally {
			AppServer.insert("version", JSON.parseObject("{version_code:1,version_name:'1.0',update_mode:0}"));
		}
	}

	@Test
	public void failedChatLoginStillLeavesTheSplash() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		// 再次启动应用：聊天连接断了，存下的聊天账号也没了，聊天登录失败
		EMChatManager.getInstance().logout(null);
		MyApp.getInstance().setUserName("");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Although the chat login fails, the splash still moves on to CommunityNearbyActivity.
		assertEquals(CommunityNearbyActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
