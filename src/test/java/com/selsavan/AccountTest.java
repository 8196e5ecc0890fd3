/*
 * Drives the registration, login, logout and password screens under Robolectric and checks the
 * server side through post(...) and AppServer. Screens are launched by hand from the intent the
 * previous screen started (nextStarted), so each step asserts where the app navigates before
 * moving on. Checks made at tap time read the latest toast at once with assertToast; checks that
 * need a server answer wait with waitToast.
 */
package com.selsavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.CommunityNearbyActivity;
import com.selsavan.activity.LoginActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.MySetActivity;
import com.selsavan.activity.RegisterStep1Activity;
import com.selsavan.activity.RegisterStep2Activity;
import com.selsavan.activity.RegisterStep3Activity;
import com.selsavan.app.MyApp;
import com.selsavan.widget.wheel.WheelView;
import com.selsavan.tools.MD5Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Registration, log-in and log-out, as a new user goes through them. */
public class AccountTest extends AppTest {
	@Test
	public void registersThroughThreeSteps() throws Exception {
		String phone = newPhone();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterStep1Activity.class);
		intent.putExtra("type", 0);
		Activity step1 = launch(intent);
		step1.findViewById(R.id.btn_next_step).performClick();
		assertToast("请输入手机号码");
		type(step1, R.id.et_user_phone_num, phone);
		step1.findViewById(R.id.tv_send_verification_code).performClick();
		final String[] code = new String[1];
		// Polls until the server holds a code for this phone; the one-element array lets the
		// lambda hand the code out.
		idleUntil(() -> (code[0] = AppServer.lastCode(phone)) != null);
		step1.findViewById(R.id.btn_next_step).performClick();
		assertToast("请输入验证码");
		// A six-digit code that differs from the real one: the real code plus one, wrapped, so
		// 999999 becomes 000000 and 012345 becomes 012346.
		type(step1, R.id.et_verification_code, String.format("%06d", (Integer.parseInt(code[0]) + 1) % 1000000));
		step1.findViewById(R.id.btn_next_step).performClick();
		waitToast("验证码错误");
		type(step1, R.id.et_verification_code, code[0]);
		step1.findViewById(R.id.btn_next_step).performClick();
		// The step only starts the next screen; the test checks its class and then launches it
		// itself.
		Intent next = nextStarted();
		assertEquals(RegisterStep2Activity.class.getName(), next.getComponent().getClassName());

		Activity step2 = launch(next);
		type(step2, R.id.et_login_password, "abc123");
		type(step2, R.id.et_confirm_password, "abc124");
		step2.findViewById(R.id.btn_next_step).performClick();
		assertToast("两次输入的密码不一致");
		type(step2, R.id.et_confirm_password, "abc123");
		step2.findViewById(R.id.btn_next_step).performClick();
		next = nextStarted();
		assertEquals(RegisterStep3Activity.class.getName(), next.getComponent().getClassName());

		Activity step3 = launch(next);
		step3.findViewById(R.id.btn_next_step).performClick();
		assertToast("请输入昵称");
		type(step3, R.id.et_nickname, "小林");
		step3.findViewById(R.id.tv_sex).performClick();
		// The gender picker is the latest dialog; its wheel's item 1 is what is later checked as
		// sex 1.
		Dialog gender = ShadowDialog.getLatestDialog();
		((WheelView) gender.findViewById(R.id.id_gender)).setCurrentItem(1);
		gender.findViewById(R.id.btn_sure_id).performClick();
		// Confirming the gender choice brings up a second dialog, which must be accepted too.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		step3.findViewById(R.id.btn_next_step).performClick();
		next = nextStarted();
		assertEquals(CommunityNearbyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, MyApp.getUser_2().getPhone());
		assertEquals("小林", MyApp.getUser_2().getNickname());
		assertEquals(1, MyApp.getUser_2().getSex());
		// Registration also leaves hxSDKHelper reporting a login.
		assertTrue(MyApp.hxSDKHelper.isLogined());
		// 注册时设的密码能登录
		assertEquals(0, post("user/userLogin", "phone", phone, "password", MD5Util.get32MD5("abc123")).getIntValue("code"));
	}

	@Test
	public void logsInAndOut() throws Exception {
		String phone = newPhone();
		// This user is made without the screens; the community is then written straight into its
		// table with the invitation code used next.
		JSONObject user = register(phone, "abc123");
		JSONObject community = AppServer.insert("community", JSON.parseObject(
				"{community_name:'望京花园',city:'北京',address:'望京街1号',longitude:116.47,latitude:39.99,invitation_code:'8866'}"));
		assertEquals(0, post("apply/joinCommunityByInvitation", "sessionid", user.getString("session_id"),
				"community_id", community.getString("community_id"), "invitation_code", "8866").getIntValue("code"));

		LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.et_user_phone_num, phone);
		// A wrong password comes first; the error comes back from the server, hence waitToast.
		type(login, R.id.et_login_password, "abc124");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("手机号或密码错误");
		type(login, R.id.et_login_password, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		Intent next = nextStarted();
		// A user who belongs to a community lands on the main screen; in the next test, a user
		// without one lands on the nearby-communities screen.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(MyApp.hxSDKHelper.isLogined());
		// The joined community's id must have reached MyApp after login.
		assertEquals(community.getLongValue("community_id"), MyApp.getInstance().getCommunityId());
		launch(next);

		// 设置页的注销按钮和确认框
		MySetActivity set = launch(new Intent(RuntimeEnvironment.getApplication(), MySetActivity.class));
		set.findViewById(R.id.rl_cancel).performClick();
		// Accepting the confirm dialog logs out and sends the app to the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertLoggedOut();
		assertFalse(MyApp.hxSDKHelper.isLogined());
	}

	@Test
	public void loginElsewhereLogsOut() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		Intent next = logIn(phone, "abc123");
		assertEquals(CommunityNearbyActivity.class.getName(), next.getComponent().getClassName());
		// Requests from the old session now fail; typing a search word makes this screen send one.
		Activity nearby = launch(next);
		// 另一台设备登录后，本机的会话失效（1002）
		post("user/userLogin", "phone", phone, "password", MD5Util.get32MD5("abc123"));
		((EditText) nearby.findViewById(R.id.et_search)).setText("花园");
		next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
		assertLoggedOut();
	}

	/**
	 * The logged-out state: no user object, an empty cached login and an empty stored password.
	 */
	private static void assertLoggedOut() {
		assertNull(MyApp.getUser_2());
		assertTrue(MyApp.getCache().getAsString("login_user").isEmpty());
		assertEquals("", MyApp.getInstance().getPassword());
	}

	@Test
	public void changesPasswordFromSettings() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		MySetActivity set = launch(new Intent(RuntimeEnvironment.getApplication(), MySetActivity.class));
		set.findViewById(R.id.rl_change_psw).performClick();
		// The settings row only starts the change-password screen, which is launched from that
		// intent.
		Activity change = launch(nextStarted());
		type(change, R.id.et_old_psw, "abc124");
		type(change, R.id.et_new_psw, "xyz789");
		type(change, R.id.et_once_new_psw, "xyz789");
		change.findViewById(R.id.btn_commit).performClick();
		// The old password is checked by the server, so its error arrives later.
		waitToast("原密码错误");
		type(change, R.id.et_old_psw, "abc123");
		change.findViewById(R.id.btn_commit).performClick();
		waitToast("修改成功");
		// The new password logs in, and the old one is refused with the login error.
		assertEquals(0, post("user/userLogin", "phone", phone, "password", MD5Util.get32MD5("xyz789")).getIntValue("code"));
		assertEquals("手机号或密码错误", post("user/userLogin", "phone", phone, "password", MD5Util.get32MD5("abc123")).getString("msg"));
	}

	private static void assertToast(String text) {
		// Reads the latest toast without waiting, so it suits messages raised during the click
		// itself.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
