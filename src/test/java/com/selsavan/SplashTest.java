package com.selsavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.selsavan.activity.CommunityNearbyActivity;
import com.selsavan.activity.GuideActivity;
import com.selsavan.activity.SplashActivity;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.VersionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen's jump: the version check and the timer, and where a logged-in user goes. */
public class SplashTest extends AppTest {
	@Test
	public void newerVersionHoldsTheJump() throws Exception {
		AppServer.insert("version", JSON.parseObject("{version_code:2,version_name:'1.1',update_mode:0,size:12.5,"
				+ "version_description:'修复问题',download_url:'http://app.example/selsavan.apk'}"));
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(texts(dialog.getWindow().getDecorView()).contains("版本:1.1"));
			// 计时（3.5秒）先到，对话框还开着，不跳转
			Thread.sleep(4000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// 以后再说：计时已到，这时跳转
			dialog.findViewById(R.id.rl_late_update_btn).performClick();
			assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			AppServer.insert("version", JSON.parseObject("{version_code:1,version_name:'1.0',update_mode:0}"));
		}
	}

	@Test
	public void loggedInUserSkipsGuide() throws Exception {
		String phone = AccountTest.newPhone();
		AccountTest.register(phone, "abc123");
		assertEquals(CommunityNearbyActivity.class.getName(),
				AccountTest.logIn(phone, "abc123").getComponent().getClassName());
		// 再次启动应用：保存的用户还在，聊天连接随上次的进程断了
		EMChatManager.getInstance().logout(null);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(texts(splash.getWindow().getDecorView()).contains("邻居" + phone.substring(7)));
		Intent next = nextStarted();
		assertEquals(CommunityNearbyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(MyApp.hxSDKHelper.isLogined());
	}
}
