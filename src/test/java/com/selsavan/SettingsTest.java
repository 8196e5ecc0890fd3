/*
 * Drives the settings and password screens end to end against the test server. The tests reset a
 * forgotten password with the SMS code and check the forgot, reset, change and album password
 * screens. They also keep the notification sound setting across an app restart, and clear the
 * image and video caches. Finally they show the user protocol text and open a link posted in a
 * circle as a web page with its own like and comment bar. Each test launches screens from intents,
 * types into fields by id, clicks, and asserts on toasts, started intents and view text. The sound
 * test reads the chat helper's stored context by reflection, because that helper keeps the first
 * context it was given.
 */
package com.selsavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.ChangePassWordActivity;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.CommunityNearbyActivity;
import com.selsavan.activity.ForgetPassWordActivity;
import com.selsavan.activity.ForgetPassWordActivity2;
import com.selsavan.activity.LoginActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.MySetActivity;
import com.selsavan.activity.PassWordActivity;
import com.selsavan.activity.UserProtocolActivity;
import com.selsavan.activity.WebViewActivity;
import com.selsavan.app.MyApp;
import com.selsavan.chat.utils.HXSDKHelper;
import com.selsavan.tools.MD5Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import appserver.AppServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, forgotten and changed passwords, the protocol and a shared link's page. */
public class SettingsTest extends AppTest {
	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		// The account is registered directly on the server, and the flow starts from the login
		// screen's forgot-password link.
		String phone = newPhone();
		register(phone, "abc123");
		LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.tv_forget_psw).performClick();
		Activity forget = launch(nextStarted());
		type(forget, R.id.et_user_phone_num, phone);
		forget.findViewById(R.id.tv_send_verification_code).performClick();
		final String[] code = new String[1];
		// The assignment inside the lambda stores the code the server generated once
		// AppServer.lastCode returns it.
		idleUntil(() -> (code[0] = AppServer.lastCode(phone)) != null);
		// A wrong code is made by adding one and wrapping within six digits, so 999999 becomes
		// 000000. It always differs from the real code yet still passes any six-digit format
		// check.
		type(forget, R.id.et_verification_code, String.format("%06d", (Integer.parseInt(code[0]) + 1) % 1000000));
		forget.findViewById(R.id.btn_next_step).performClick();
		waitToast("验证码错误");
		type(forget, R.id.et_verification_code, code[0]);
		forget.findViewById(R.id.btn_next_step).performClick();
		Intent next = nextStarted();
		assertEquals(ForgetPassWordActivity2.class.getName(), next.getComponent().getClassName());
		// A correct code opens the second step and finishes this screen, so back does not return
		// to it.
		assertTrue(forget.isFinishing());

		// The reset screen reuses the ids: et_user_phone_num holds the new password and
		// et_verification_code its confirmation.
		Activity reset = launch(next);
		type(reset, R.id.et_user_phone_num, "xyz789");
		type(reset, R.id.et_verification_code, "xyz788");
		reset.findViewById(R.id.btn_next_step).performClick();
		assertEquals("确认密码必须和密码一致", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_verification_code, "xyz789");
		reset.findViewById(R.id.btn_next_step).performClick();
		waitToast("修改成功");
		assertTrue(reset.isFinishing());
		// Logging in with the new password is expected to reach CommunityNearbyActivity, which
		// shows the server stored it.
		assertEquals(CommunityNearbyActivity.class.getName(), logIn(phone, "xyz789").getComponent().getClassName());
	}

	@Test
	public void passwordScreensCheckWhatIsTypedBeforeSending() throws Exception {
		// 找回密码：号码要11位，下一步要号码和验证码，验证码只发给注册过的号码
		Activity forget = launch(new Intent(RuntimeEnvironment.getApplication(), ForgetPassWordActivity.class));
		// 1390000 is refused on the send button with a local toast and no request.
		type(forget, R.id.et_user_phone_num, "1390000");
		forget.findViewById(R.id.tv_send_verification_code).performClick();
		assertEquals("请输入正确号码", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_user_phone_num, newPhone());
		// With a valid but unregistered number and no code, Next is refused locally. Sending a
		// code then reaches the server, so its reply toast has to be awaited.
		forget.findViewById(R.id.btn_next_step).performClick();
		assertEquals("请输入正确手机号码或验证码", ShadowToast.getTextOfLatestToast());
		forget.findViewById(R.id.tv_send_verification_code).performClick();
		waitToast("该手机号未注册");
		// 新密码至少6位
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPassWordActivity2.class);
		// The reset screen is opened directly with phone and identify_code extras, so only its
		// local length check runs. Five characters are refused.
		intent.putExtra("phone", newPhone());
		intent.putExtra("identify_code", "123456");
		Activity reset = launch(intent);
		type(reset, R.id.et_user_phone_num, "abc12");
		type(reset, R.id.et_verification_code, "abc12");
		reset.findViewById(R.id.btn_next_step).performClick();
		assertEquals("用户密码至少6位", ShadowToast.getTextOfLatestToast());

		// 修改密码：要原密码、两次一致、6到16位、只有数字和字母
		Activity change = launch(new Intent(RuntimeEnvironment.getApplication(), ChangePassWordActivity.class));
		// Each row holds the old password, the new one, the confirmation and the expected toast.
		// Each row breaks exactly one rule, so every toast pins down one check.
		String[][] cases = { { "", "xyz789", "xyz789", "请输入原密码" }, { "abc123", "xyz789", "xyz788", "两次输入的密码不一致" },
				{ "abc123", "xyz78", "xyz78", "密码长度必须是6至16位" }, { "abc123", "xyz_789", "xyz_789", "密码只能由数字和字母组成" } };
		for (String[] c : cases) {
			type(change, R.id.et_old_psw, c[0]);
			type(change, R.id.et_new_psw, c[1]);
			type(change, R.id.et_once_new_psw, c[2]);
			change.findViewById(R.id.btn_commit).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of these bad inputs may close the screen.
		assertFalse(change.isFinishing());

		// 私密相册的密码：空的不验（UserMyAlbumActivity 传的 extras）
		Intent album = new Intent(RuntimeEnvironment.getApplication(), PassWordActivity.class);
		album.putExtra("type", 0);
		album.putExtra("album_id", 1L);
		album.putExtra("name", "日记");
		album.putExtra("target_id", 1L);
		album.putExtra("password", MD5Util.get32MD5("2468"));
		Activity ask = launch(album);
		// An empty entry is refused with a prompt rather than compared with the stored password.
		ask.findViewById(R.id.tv_head_right).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soundIsKeptAcrossARestartAndReceivedChatsFollowIt() throws Exception {
		// other is a second account whose chats arrive while the sound setting is tested.
		JSONObject other = register(newPhone(), "abc123", "阿银");
		join("阿水", "青石社区");
		// 这台手机的提示音可以响
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Robolectric's shadow MediaPlayer plays only sources it has media info for. This gives
		// the default notification sound a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// 聊天帮助类用它第一次初始化时的 Context（在这个测试JVM里是最早那个测试的应用）
		Field context = HXSDKHelper.class.getDeclaredField("appContext");
		context.setAccessible(true);
		// Volume is raised on that stored context's AudioManager. Every stream from 0 through
		// STREAM_NOTIFICATION gets volume 5, so any volume check the helper makes finds sound
		// allowed.
		AudioManager audio = (AudioManager) ((Context) context.get(MyApp.hxSDKHelper)).getSystemService(Context.AUDIO_SERVICE);
		for (int stream = 0; stream <= AudioManager.STREAM_NOTIFICATION; stream++) {
			audio.setStreamVolume(stream, 5, 0);
		}
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Each MediaPlayer created from here on is recorded, so the number of sounds started can
		// be counted.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		// 开始是关着的，点一下打开
		MySetActivity set = launch(new Intent(RuntimeEnvironment.getApplication(), MySetActivity.class));
		set.findViewById(R.id.tb_voicw_selected).performClick();
		// 重新启动应用后仍然开着：收到消息时响
		closeScreens();
		// Screens are closed and MyApp.onCreate runs again, so the switch state must come from
		// stored settings, not from memory left by the click.
		MyApp.getInstance().onCreate();
		set = launch(new Intent(RuntimeEnvironment.getApplication(), MySetActivity.class));
		launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		deliver(other, "在吗");
		// Exactly one player in the started state means the first chat rang once.
		idleUntil(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);

		// 再点一下关掉，收到消息不再响
		set.findViewById(R.id.tb_voicw_selected).performClick();
		deliver(other, "还在吗");
		// The second chat is awaited through the contact's latest text. Only then is the player
		// count checked, to show nothing new rang.
		idleUntil(() -> MyApp.hxSDKHelper.getContactors().get(other.getString("rc_id")).getMsg().equals("还在吗"));
		assertEquals(1, players.size());
	}

	@Test
	public void clearCacheEmptiesTheImageAndVideoCachesAndTheProtocolShowsItsText() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		logIn(phone, "abc123");
		File images = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ccbitmap");
		File videos = new File(Environment.getExternalStorageDirectory(), "rc_vedios");
		// Puts one small file in each cache folder. After clearing, both folders must still exist
		// with nothing in them, since list() must not return null.
		for (File file : new File[] { new File(images, "a1b2"), new File(videos, "clip.mp4") }) {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(new byte[] { 1, 2, 3 });
			out.close();
		}
		MySetActivity set = launch(new Intent(RuntimeEnvironment.getApplication(), MySetActivity.class));
		set.findViewById(R.id.rl_clear).performClick();
		// Clearing first asks in a dialog, and sure_btn_id confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn_id).performClick();
		assertEquals(0, images.list().length);
		assertEquals(0, videos.list().length);

		set.findViewById(R.id.rl_user_protocol).performClick();
		Intent next = nextStarted();
		assertEquals(UserProtocolActivity.class.getName(), next.getComponent().getClassName());
		Activity protocol = launch(next);
		// The \A delimiter makes next() return the whole asset, which must match the protocol text
		// view exactly.
		Scanner in = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("user_protocal.txt"), "UTF-8").useDelimiter("\\A");
		assertEquals(in.next(), text(protocol.getWindow().getDecorView(), R.id.tv_protocol_content));
	}

	@Test
	public void linkPostedInACircleOpensWithItsCommentBar() throws Exception {
		join("阿金", "柳荫社区");
		// ChatJobsTest.circle gives the id used as circle_id below.
		long circle = ChatJobsTest.circle(communityId, "摄影社");
		// 圈主从别处分享进圈子的一个链接
		assertEquals(0, post("post/push", "sessionid", MyApp.getInstance().getSessionid(), "circle_id", String.valueOf(circle),
				"post_type", "1", "content", JSON.toJSONString(row("title", "秋天的银杏", "desc", "去哪里拍银杏",
						"img", "", "url", "http://photo.example/ginkgo"))).getIntValue("code"));
		// The post above is post_type 1, whose content is a JSON object with title, desc, img and
		// url. The first row after the headers is expected to render it as a share item.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class);
		intent.putExtra("circle_id", circle);
		intent.putExtra("community_id", communityId);
		Activity detail = launch(intent);
		ListView list = ((StickyListHeadersListView) detail.findViewById(R.id.stick_list_view_id)).getListView();
		// Waits until the list holds a real row besides headers and footers, then builds that row
		// directly from the adapter.
		idleUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		View item = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("秋天的银杏", text(item, R.id.share_tv_id));
		item.findViewById(R.id.post_share_id).performClick();
		Intent next = nextStarted();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		Activity web = launch(next);
		// The web page loads the posted url, starts at zero likes, and hides the comment count
		// while it is zero.
		assertEquals("http://photo.example/ginkgo", shadowOf((WebView) web.findViewById(R.id.web_view_id)).getLastLoadedUrl());
		View root = web.getWindow().getDecorView();
		assertEquals("0人喜欢", text(root, R.id.tv_dianzans));
		assertEquals(View.GONE, web.findViewById(R.id.tv_pinglun).getVisibility());
		// 评论栏：空的不发，发出后计数加一
		EditText comment = (EditText) web.findViewById(R.id.content_et_id);
		// Text of only spaces is not sent. The count appears only after a real comment, reading 1,
		// and the input field is emptied.
		comment.setText("  ");
		comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
		type(web, R.id.content_et_id, "拍得真好");
		comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
		idleUntil(() -> web.findViewById(R.id.tv_pinglun).getVisibility() == View.VISIBLE);
		assertEquals("1", text(root, R.id.tv_pinglun));
		assertEquals("", text(root, R.id.content_et_id));
	}
}
