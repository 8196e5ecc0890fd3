/*
 * Runs the app's circle screens under Robolectric against the in-process AppServer. The logged-in
 * user taps through screens, while other residents act only through post() calls with their own
 * sessions, as if from their own phones. Setup goes join, then circleType and circle, which apply
 * for a circle and have AppServer approve it, then neighbour for each extra resident. Because the
 * test launches each next screen itself from the intent the last one started, results are passed
 * back by hand with receiveResult, which answer() wraps. List rows are read through item and rows:
 * these build fresh row views from the adapter and skip header and footer views.
 */
package com.selsavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selsavan.activity.ApplyCircle1Activity;
import com.selsavan.activity.ApplyCircle2Activity;
import com.selsavan.activity.ApplyCircle3Activity;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.AttornCircleActivity;
import com.selsavan.activity.CircleManageActivity;
import com.selsavan.activity.CircleMemberActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.MemberManagerActivity;
import com.selsavan.activity.ModifyCircleInfoActivity;
import com.selsavan.activity.CommunityCircleListActivity;
import com.selsavan.app.MyApp;
import com.selsavan.fragment.CircleFragment;
import com.selsavan.fragment.RcCommunityFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Circles: browsing and opening one, its posts, joining and quitting, creating one, managing one. */
public class CircleTest extends AppTest {

	@Test
	public void browsesATypesCirclesAndOpensOne() throws Exception {
		String phone = join("小鹿", "枫林社区");
		long type = circleType("跑步");
		// The circle belongs to a neighbour, so the logged-in user sees it as an outsider, with a
		// join button and one member.
		long circle = circle(neighbour("老周", phone), "晨跑团", type);
		// as RcCommunityFragment opens a type
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityCircleListActivity.class);
		intent.putExtra("type_id", type);
		intent.putExtra("type_name", "跑步");
		Activity list = launch(intent);
		View screen = list.getWindow().getDecorView();
		// The description "每天六点" comes from circle(), which gives every circle the same one.
		shows(screen, "加入 | 晨跑团 | 1 成员 | 每天六点 | Lv.1 | ");
		// The title bar shows the type name passed in the intent.
		assertTrue(texts(screen).startsWith("返回 | 跑步 | "));
		ListView rows = (ListView) list.findViewById(R.id.xlv_circle_list);
		// Clicking the adapter's row view for position 0 is enough to start the detail screen.
		item(rows, 0).performClick();
		Intent opened = nextStarted();
		assertEquals(CircleDetailActivity.class.getName(), opened.getComponent().getClassName());
		Activity detail = launch(opened);
		// Member count, level and circle id are one text on the detail screen, and the button
		// reads join for an outsider.
		shows(detail.getWindow().getDecorView(), "晨跑团 | 每天六点 | 1成员·等级LV1·圈号" + circle + " | + 加入 | ");
	}

	@Test
	public void ownersPostsPageLoadsMoreAndTheOwnerTopsMarksAndDeletes() throws Exception {
		join("阿梅", "栖霞社区");
		String me = MyApp.getInstance().getSessionid();
		// The logged-in user owns this circle, so each post's more menu offers the owner's
		// actions.
		long circle = circle(me, "花友会", circleType("园艺"));
		// Sixteen posts, one more than the first page holds.
		for (int i = 1; i <= 16; i++) {
			push(me, circle, "第" + i + "盆花");
		}
		Activity detail = openCircle(circle);
		ListView list = ((StickyListHeadersListView) detail.findViewById(R.id.stick_list_view_id)).getListView();
		// The first page holds fifteen posts.
		assertEquals(15, rows(list));
		// 查看更多
		loadMore(list);
		// The footer tap fetches the next page, which holds the one remaining post.
		idleUntil(() -> rows(list) == 16);
		// 圈主把最后一帖置顶、设为推荐，再删掉第一帖
		item(list, 15).findViewById(R.id.rl_more_btn).performClick();
		// This dialog is tapped again after the second menu tap, which works only while the screen
		// reuses one menu dialog.
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.rl_top).performClick();
		waitToast("操作成功");
		item(list, 15).findViewById(R.id.rl_more_btn).performClick();
		more.findViewById(R.id.rl_essence).performClick();
		// The essence tag shows once the list reloads after the call; the top tag must be on the
		// same row.
		idleUntil(() -> item(list, 15).findViewById(R.id.ession_tag_id).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, item(list, 15).findViewById(R.id.top_tag_id).getVisibility());
		// Row 0 is the newest post; removing it leaves fifteen of sixteen.
		item(list, 0).findViewById(R.id.rl_more_btn).performClick();
		more.findViewById(R.id.rl_remove).performClick();
		// Removal asks for a second confirmation before the request is sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn_id).performClick();
		waitToast("删除成功");
		assertEquals(15, rows(list));
		// 刷新后置顶的第一盆花在最前
		pull(detail.findViewById(R.id.stick_list_view_id));
		// After the refresh the topped post leads the list although it is the oldest.
		idleUntil(() -> rows(list) == 15 && item(list, 0).findViewById(R.id.top_tag_id).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.ession_tag_id).getVisibility());
		// The title label shows the poster's role in the circle.
		assertEquals("圈主", text(item(list, 0), R.id.title_tv_id));
		// 推荐页只有推荐的那一帖
		detail.findViewById(R.id.rl_recommand).performClick();
		// The recommend view lists only essence posts, here one.
		idleUntil(() -> rows(list) == 1);
		assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.ession_tag_id).getVisibility());
	}

	@Test
	public void joinsByReviewSignsInAndQuitsAndMyCirclesFollow() throws Exception {
		String phone = join("小麦", "麦田社区");
		String me = MyApp.getInstance().getSessionid();
		// The owner is another resident, so the user applies as an outsider.
		String owner = neighbour("老陈", phone);
		long circle = circle(owner, "书友会", circleType("读书"));
		// 圈主要求加入前审核
		assertEquals(0, post("circle/setCircleConfig", "sessionid", owner, "circle_id", String.valueOf(circle),
				"is_examine", "1", "examine_tips", "说说你在读的书", "is_password", "0", "password", "", "is_private", "0")
				.getIntValue("code"));
		// The setting was sent before the screen opens, so the detail screen loads in review mode.
		Activity detail = openCircle(circle);
		detail.findViewById(R.id.tv_register).performClick();
		Intent apply = nextStarted();
		// With review on, the join tap opens the apply screen in its examineMsg mode.
		assertEquals("examineMsg", apply.getStringExtra("showType"));
		Activity join = launch(apply);
		// The input's hint is the owner's examine_tips.
		assertEquals("说说你在读的书", ((EditText) join.findViewById(R.id.et_examine_msg)).getHint().toString());
		type(join, R.id.et_examine_msg, "在读三体");
		join.findViewById(R.id.tv_head_right).performClick();
		waitToast("申请成功");
		assertTrue(join.isFinishing());
		// 再打开圈子：申请还在审核中
		Activity again = openCircle(circle);
		again.findViewById(R.id.tv_register).performClick();
		// While the application is pending, a second tap only shows a toast.
		waitToast("您已提交申请，正在审核中");
		// A pending application is not a joined circle.
		assertTrue(circles(me).isEmpty());
		// 圈主在另一台手机上看到申请并通过
		JSONObject waiting = post("circle/getMember", "sessionid", owner, "circle_id", String.valueOf(circle), "type", "0")
				.getJSONArray("members").getJSONObject(0);
		assertEquals("小麦", waiting.getString("nickname"));
		assertEquals("在读三体", waiting.getString("desc"));
		// Op "2" from the owner's session approves; the steps below show the circle among the
		// user's circles.
		assertEquals(0, post("circle/confirmMember", "sessionid", owner, "circle_id", String.valueOf(circle),
				"target_id", waiting.getString("user_id"), "op", "2").getIntValue("code"));
		// 我的圈子页有了它，从这里打开
		Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The third tab shows CircleFragment, which page() finds once the switch has run.
		main.findViewById(R.id.tab_btn_3).performClick();
		ListView joined = (ListView) page(main, CircleFragment.class).findViewById(R.id.xlv_circle);
		// Polled on a fresh row view until the joined circle has loaded.
		idleUntil(() -> texts(item(joined, 0)).contains("书友会 | "));
		item(joined, 0).findViewById(R.id.rl_circle_info).performClick();
		Intent open = nextStarted();
		Activity mine = launch(open);
		View screen = mine.getWindow().getDecorView();
		// 成员签到，一天一次
		shows(screen, "2成员·等级LV1·圈号" + circle + " | + 签到 | ");
		mine.findViewById(R.id.tv_register).performClick();
		// One tap signs in and relabels the button.
		shows(screen, " | + 已签到 | ");
		// A second sign-in the same day is refused by the server with this message.
		assertEquals("今天已经签到过了", post("circle/sign", "sessionid", me, "circle_id", String.valueOf(circle)).getString("msg"));
		// 退出圈子，我的圈子页随之刷新
		mine.findViewById(R.id.side_return).performClick();
		// Quitting asks for confirmation first.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		waitToast("操作成功");
		assertTrue(mine.isFinishing());
		// The detail screen's result code and data go to the main screen under the intent that
		// opened it, which makes the circle tab reload.
		shadowOf(main).receiveResult(open, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
		idleUntil(() -> !texts(item(joined, 0)).contains("书友会"));
		// The server agrees that the user has no circles left.
		assertTrue(circles(me).isEmpty());
	}

	@Test
	public void createsACircleInThreeStepsAndTheManagerApprovesIt() throws Exception {
		join("小舟", "江畔社区");
		long type = circleType("摄影");
		Activity step1 = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyCircle1Activity.class));
		// The pickers are answered before the text fields are typed; next needs all of these set.
		pickIcon(step1);
		pickBackgrounds(step1, picture("江景"));
		type(step1, R.id.et_circle_name, "江边摄影");
		type(step1, R.id.et_circle_introduce, "拍江景");
		type(step1, R.id.et_circle_reason, "喜欢拍照");
		step1.findViewById(R.id.tv_nextStep).performClick();
		// 第二步：位置替身定位后列出附近的地点，选一个
		Activity step2 = launch(nextStarted());
		ListView places = (ListView) step2.findViewById(R.id.address_list_id);
		// Step two lists nearby places once the location is found; this waits for them.
		idleUntil(() -> rows(places) > 0);
		assertEquals("天安门", text(item(places, 0), R.id.address_content_tv));
		item(places, 0).findViewById(R.id.rl_item).performClick();
		Intent third = nextStarted();
		// Picking a place starts step three and finishes step two.
		assertTrue(step2.isFinishing());
		Activity step3 = launch(third);
		assertEquals("江边摄影", text(step3.getWindow().getDecorView(), R.id.tv_circle_name));
		// The address is province, city and place name run together.
		assertEquals("北京市北京市天安门", text(step3.getWindow().getDecorView(), R.id.tv_circle_address));
		step3.findViewById(R.id.tv_establish_circle).performClick();
		waitToast("提交成功");
		// Submitting finishes step three and step one together.
		assertTrue(step3.isFinishing() && step1.isFinishing());
		// 社区管理员批准后，我是这个圈子的圈主
		JSONObject circle = AppServer.approveCircle("江边摄影", type);
		assertEquals(MyApp.getInstance().getUserId_2(), circle.getLongValue("user_id"));
		// The circle's latitude is the picked place's.
		assertEquals(39.908823, circle.getDoubleValue("latitude"), 1e-6);
		// The cropped icon was uploaded, so the stored icon is a URL.
		assertTrue(circle.getString("headicon").startsWith("http"));
		// One background picture gives one entry in the comma-separated list.
		assertEquals(1, circle.getString("bg").split(",").length);
		Activity detail = openCircle(circle.getLongValue("circle_id"));
		shows(detail.getWindow().getDecorView(), "拍江景 | 1成员·等级LV1·圈号" + circle.getLongValue("circle_id") + " | + 签到 | ");
		detail.findViewById(R.id.side_caozuo_ll2).performClick();
		// The approved circle's owner gets the management screen from the side menu.
		assertEquals(CircleManageActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theAddressCanComeFromATypedSearch() throws Exception {
		join("小帆", "海湾社区");
		// 第二步，如第一步打开它
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyCircle2Activity.class);
		intent.putExtra("name", "外滩跑团");
		intent.putExtra("desc", "沿江跑");
		intent.putExtra("reason", "锻炼");
		// The background paths go as an ArrayList of strings under filePaths, the way step one
		// hands them on.
		intent.putExtra("filePaths", new ArrayList<String>(Arrays.asList(picture("江"))));
		Activity step2 = launch(intent);
		step2.findViewById(R.id.btn_searcher_id).performClick();
		// The search screen is started for a result, so its intent is taken from the for-result
		// queue in order to answer it.
		Intent searchIntent = shadowOf(step2).getNextStartedActivityForResult().intent;
		Activity search = launch(searchIntent);
		type(search, R.id.searcher_et_id, "外滩");
		ListView tips = (ListView) search.findViewById(R.id.address_list_id);
		// The typed word yields exactly one suggestion.
		idleUntil(() -> rows(tips) == 1);
		item(tips, 0).findViewById(R.id.rl_item).performClick();
		idleUntil(search::isFinishing);
		// The search result goes back to step two, which moves straight on to step three.
		shadowOf(step2).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Intent third = nextStarted();
		assertEquals(ApplyCircle3Activity.class.getName(), third.getComponent().getClassName());
		// Step three gets the address and latitude from the search, and the name from step one's
		// extras.
		assertEquals("上海市上海市外滩", third.getStringExtra("address"));
		assertEquals(31.2403, third.getDoubleExtra("latitude", 0), 1e-6);
		assertEquals("外滩跑团", third.getStringExtra("name"));
	}

	@Test
	public void anEmptyNameShowsTheCodesMessage() throws Exception {
		join("小桨", "湖心社区");
		Activity step1 = launch(new Intent(RuntimeEnvironment.getApplication(), ApplyCircle1Activity.class));
		pickIcon(step1);
		pickBackgrounds(step1, picture("湖"));
		// A name of two spaces counts as no name.
		type(step1, R.id.et_circle_name, "  ");
		type(step1, R.id.et_circle_introduce, "划船");
		type(step1, R.id.et_circle_reason, "喜欢");
		step1.findViewById(R.id.tv_nextStep).performClick();
		waitToast("请输入圈子名称");
		// No next screen was started.
		assertEquals(null, shadowOf(step1).getNextStartedActivity());
	}

	/** The names of the circles the user joined, as the circle tab asks for them. */
	private static List<String> circles(String session) throws Exception {
		List<String> names = new ArrayList<String>();
		// Page 0 with 20 per page, so at most twenty names are read.
		for (Object item : post("circle/getJoinCircles", "sessionid", session, "page", "0", "pagecount", "20").getJSONArray("data")) {
			// The key is read exactly as the server spells it.
			names.add(((JSONObject) item).getString("cirlcleName"));
		}
		return names;
	}

	/** The avatar picker answers with a cropped picture, handed over in MyApp as the crop screen does. */
	private static void pickIcon(Activity step1) {
		step1.findViewById(R.id.rl_upload_pic).performClick();
		// This pops the plain started entry so later nextStarted calls do not get the picker; the
		// for-result entry carries the intent to answer.
		shadowOf(step1).getNextStartedActivity();
		Intent pick = shadowOf(step1).getNextStartedActivityForResult().intent;
		// The icon picker asks for a cropped picture.
		assertTrue(pick.getBooleanExtra("iscut", false));
		Bitmap icon = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.BLUE);
		// The cropped image goes through MyApp, not through the result intent, so it is set before
		// the result arrives.
		MyApp.setBitmap(icon);
		Intent result = new Intent();
		result.putExtra("activityClass", "LoaderImgActivity");
		result.putExtra("iscut", true);
		// Result code 1, with activityClass and iscut as the screen reads them.
		shadowOf(step1).receiveResult(pick, 1, result);
	}

	/** The background picker answers with the chosen pictures' paths. */
	private static void pickBackgrounds(Activity step1, String... paths) {
		step1.findViewById(R.id.rl_bg).performClick();
		shadowOf(step1).getNextStartedActivity();
		Intent pick = shadowOf(step1).getNextStartedActivityForResult().intent;
		Intent result = new Intent();
		result.putExtra("activityClass", "LoaderImgActivity");
		result.putExtra("iscut", false);
		// Paths go as a String array under imgs, with iscut false for uncropped pictures.
		result.putExtra("imgs", paths);
		shadowOf(step1).receiveResult(pick, 1, result);
	}

	/** A picture in the phone's storage. */
	private static String picture(String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		// Named after the argument in the app's files directory; calling it twice with one name
		// overwrites the file.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void ownerEditsTheNameDescriptionAndCentre() throws Exception {
		join("阿茶", "茶山社区");
		long circle = circle(MyApp.getInstance().getSessionid(), "茶友会", circleType("茶"));
		// as the circle's side menu opens it for its owner
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleManageActivity.class);
		intent.putExtra("circle_id", circle);
		// Type 3 opens the management screen as the owner.
		intent.putExtra("type", 3);
		Activity manage = launch(intent);
		manage.findViewById(R.id.rl_modify_circle_info).performClick();
		Intent modifyIntent = nextStarted();
		Activity modify = launch(modifyIntent);
		View screen = modify.getWindow().getDecorView();
		shows(screen, "茶友会 | ");
		modify.findViewById(R.id.rl_circle_name).performClick();
		// answer launches the name editor, runs the steps, checks that it finished and forwards
		// its result to the modify screen.
		Activity name = answer(modify, nextStarted(), edit -> {
			assertEquals("茶友会", ((EditText) edit.findViewById(R.id.et_circle_name)).getText().toString());
			type(edit, R.id.et_circle_name, "品茶会");
			edit.findViewById(R.id.rctv_confirm).performClick();
		});
		modify.findViewById(R.id.ll_circle_desc).performClick();
		answer(modify, nextStarted(), edit -> {
			type(edit, R.id.et_circle_desc, "周末喝茶");
			edit.findViewById(R.id.rctv_confirm).performClick();
		});
		// 新头像：选图后裁剪，裁好的图经 MyApp 交回
		modify.findViewById(R.id.rl_circle_icon).performClick();
		Intent pick = nextStarted();
		// The icon picker asks for a crop, as in pickIcon.
		assertTrue(pick.getBooleanExtra("iscut", false));
		Bitmap icon = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		MyApp.setBitmap(icon);
		Intent cropped = new Intent();
		cropped.putExtra("activityClass", "LoaderImgActivity");
		cropped.putExtra("iscut", true);
		// The cropped bitmap was set in MyApp just before this result, as the crop screen does.
		shadowOf(modify).receiveResult(pick, 1, cropped);
		// 圈子中心：位置替身定位后列出的第一个地点
		modify.findViewById(R.id.rl_circle_centre).performClick();
		answer(modify, nextStarted(), centre -> {
			ListView places = (ListView) centre.findViewById(R.id.address_list_id);
			idleUntil(() -> rows(places) > 0);
			item(places, 0).findViewById(R.id.rl_item).performClick();
			// Picking a place finishes the centre screen by itself; answer needs it finished.
			idleUntil(centre::isFinishing);
		});
		// The modify screen shows every edit before anything is saved.
		assertEquals("品茶会", text(screen, R.id.rctv_circle_name));
		assertEquals("周末喝茶", text(screen, R.id.rctv_circle_desc));
		assertEquals("北京市北京市天安门", text(screen, R.id.rctv_circle_centre));
		modify.findViewById(R.id.rctv_confirm).performClick();
		waitToast("修改成功");
		assertTrue(modify.isFinishing());
		shadowOf(manage).receiveResult(modifyIntent, 1, shadowOf(modify).getResultIntent());
		// The modify screen's result makes the management screen finish too.
		assertTrue(manage.isFinishing());
		JSONObject info = post("circle/getCircleInfo", "sessionid", MyApp.getInstance().getSessionid(),
				"circle_id", String.valueOf(circle)).getJSONObject("data");
		assertEquals("品茶会", info.getString("name"));
		// Both name columns take the new name.
		assertEquals("品茶会", info.getString("circle_name"));
		assertEquals("周末喝茶", info.getString("desc"));
		assertEquals("北京市北京市天安门", info.getString("circle_address"));
		// The longitude belongs to the picked place.
		assertEquals(116.39747, info.getDoubleValue("longitude"), 1e-6);
		assertTrue(info.getString("headicon").startsWith("http"));
	}

	@Test
	public void ownerAddsPreviewsAndRemovesBackgroundPictures() throws Exception {
		join("阿画", "画坊社区");
		String me = MyApp.getInstance().getSessionid();
		long circle = circle(me, "画友会", circleType("画"));
		// Two background URLs are set through the server before the screen opens.
		post("circle/updateCircleInfo", "sessionid", me, "circle_id", String.valueOf(circle),
				"bg", "http://oss.example/circle/a.jpg,http://oss.example/circle/b.jpg");
		// as CircleManageActivity opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyCircleInfoActivity.class);
		intent.putExtra("circle_id", circle);
		Activity modify = launch(intent);
		shows(modify.getWindow().getDecorView(), "画友会 | ");
		modify.findViewById(R.id.rl_circle_bg_img).performClick();
		Intent picturesIntent = nextStarted();
		Activity pictures = launch(picturesIntent);
		GridView grid = (GridView) pictures.findViewById(R.id.gv_photo);
		// Three cells: the add cell plus two pictures.
		assertEquals(3, grid.getAdapter().getCount());
		// 预览第一张并移除
		cell(grid, 1).performClick();
		answer(pictures, nextStarted(), preview -> {
			// The preview title reads index/total.
			assertEquals("1/2", text(preview.getWindow().getDecorView(), R.id.activity_title_id));
			preview.findViewById(R.id.rl_remove_btn).performClick();
			assertEquals("1/1", text(preview.getWindow().getDecorView(), R.id.activity_title_id));
			// Back closes the preview; answer requires it to finish.
			preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		});
		// The add cell plus the one remaining picture.
		assertEquals(2, grid.getAdapter().getCount());
		// 添加一张手机里的图片
		cell(grid, 0).performClick();
		Intent pick = nextStarted();
		// The picker is opened with a limit of 6.
		assertEquals(6, pick.getIntExtra("maxcount", 0));
		Intent picked = new Intent();
		picked.putExtra("activityClass", "LoaderImgActivity");
		picked.putExtra("imgs", new String[] { picture("画") });
		shadowOf(pictures).receiveResult(pick, 1, picked);
		// The add cell, the kept picture and the new one.
		assertEquals(3, grid.getAdapter().getCount());
		pictures.findViewById(R.id.rl_btn).performClick();
		waitToast("修改成功");
		assertTrue(pictures.isFinishing());
		shadowOf(modify).receiveResult(picturesIntent, 1, shadowOf(pictures).getResultIntent());
		// The returned pictures are uploaded by the modify screen, which then asks to confirm.
		waitToast("上传成功,请确定");
		modify.findViewById(R.id.rctv_confirm).performClick();
		idleUntil(modify::isFinishing);
		String[] bg = post("circle/getCircleInfo", "sessionid", me, "circle_id", String.valueOf(circle))
				.getJSONObject("data").getString("bg").split(",");
		// Two entries: the kept URL first, then the upload.
		assertEquals(2, bg.length);
		assertEquals("http://oss.example/circle/b.jpg", bg[0]);
		// The second entry is a fresh upload; the removed picture is gone.
		assertTrue(bg[1].startsWith("http") && !bg[1].contains("a.jpg"));
	}

	@Test
	public void ownerSwitchesJoiningBetweenReviewPasswordAndFree() throws Exception {
		String phone = join("阿琴", "琴台社区");
		long circle = circle(MyApp.getInstance().getSessionid(), "琴友会", circleType("乐"));
		// manage() waits until the settings have loaded, so the checks below see them.
		Activity manage = manage(circle);
		// With review off, the join conditions are hidden.
		assertTrue("review off shows no join choices", !manage.findViewById(R.id.ll_condition).isShown());
		manage.findViewById(R.id.tb_join_need_audit).performClick();
		// Switching review on shows the choice block.
		assertEquals(View.VISIBLE, manage.findViewById(R.id.ll_chose).getVisibility());
		type(manage, R.id.et_audit_condition, "会弹一种乐器");
		manage.findViewById(R.id.et_data_commint).performClick();
		waitToast("设置成功");
		assertTrue(manage.isFinishing());
		String first = neighbour("阿笛", phone);
		// The join request itself succeeds (code 0), but the power is 0: the application waits for
		// review.
		assertEquals(0, joinCircle(first, circle, "").getIntValue("code"));
		assertEquals(0, role(first, circle));
		// 改为凭口令加入
		Activity again = manage(circle);
		// The reopened screen keeps the saved condition.
		assertEquals("会弹一种乐器", ((EditText) again.findViewById(R.id.et_audit_condition)).getText().toString());
		// This row picks password mode instead of a written application.
		again.findViewById(R.id.ll_psw).performClick();
		type(again, R.id.et_join_auth_pwd, "8888");
		again.findViewById(R.id.et_data_commint).performClick();
		idleUntil(again::isFinishing);
		String second = neighbour("阿笙", phone);
		// A wrong password is refused with the server's message.
		assertEquals("密码错误", joinCircle(second, circle, "1234").getString("msg"));
		assertEquals(0, joinCircle(second, circle, "8888").getIntValue("code"));
		// The right password makes a member at once.
		assertEquals(1, role(second, circle));
		// 改为自由加入
		Activity free = manage(circle);
		// In password mode the password field stays visible when the screen reopens.
		assertEquals(View.VISIBLE, free.findViewById(R.id.et_join_auth_pwd).getVisibility());
		// Switching review off again sets free joining.
		free.findViewById(R.id.tb_join_need_audit).performClick();
		free.findViewById(R.id.et_data_commint).performClick();
		idleUntil(free::isFinishing);
		String third = neighbour("阿鼓", phone);
		assertEquals(0, joinCircle(third, circle, "").getIntValue("code"));
		// A free join makes a member at once.
		assertEquals(1, role(third, circle));
	}

	@Test
	public void ownerConfirmsAnApplicantMakesAManagerAndRemovesAMember() throws Exception {
		String phone = join("阿棋", "棋院社区");
		String me = MyApp.getInstance().getSessionid();
		long circle = circle(me, "棋友会", circleType("棋"));
		String b = neighbour("阿车", phone), c = neighbour("阿马", phone), a = neighbour("阿炮", phone);
		// These two join while joining is still free.
		joinCircle(b, circle, "");
		joinCircle(c, circle, "");
		// Review is switched on afterwards, so the next joiner must apply.
		post("circle/setCircleConfig", "sessionid", me, "circle_id", String.valueOf(circle), "is_examine", "1",
				"examine_tips", "段位", "is_password", "0", "password", "", "is_private", "0");
		// The text is stored as the application's desc.
		joinCircle(a, circle, "业余三段");
		// waitNum 1 tells the screen how many are waiting.
		Activity members = launch(membersScreen(circle, 1));
		View screen = members.getWindow().getDecorView();
		shows(screen, "阿棋 | 圈主 | ");
		assertTrue(texts(screen).contains("待审核(1) | "));
		assertTrue(texts(screen), texts(screen).contains("阿马 | ") && !texts(screen).contains("群成员"));
		ListView waiting = (ListView) members.findViewById(R.id.xlv_wait_check);
		idleUntil(() -> rows(waiting) == 1);
		// Position 1 and id 0 are what the list passes for a tap on its first applicant.
		waiting.performItemClick(item(waiting, 0), 1, 0);
		Activity check = launch(nextStarted());
		assertEquals("阿炮", text(check.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("业余三段", text(check.getWindow().getDecorView(), R.id.tv_desc));
		check.findViewById(R.id.tv_commit).performClick();
		waitToast("审核成功");
		// The approved applicant is now a member.
		assertEquals(1, role(a, circle));
		// 管理：把阿车设为管理员，把阿马移出圈子
		members.findViewById(R.id.Rtv_manager).performClick();
		Activity manager = launch(nextStarted());
		ListView list = (ListView) manager.findViewById(R.id.xlv_member_manager);
		// Four: owner, the two free joiners and the approved applicant.
		idleUntil(() -> rows(list) == 4);
		assertEquals("4", text(manager.getWindow().getDecorView(), R.id.Rtv_page_count));
		select(list, "阿车");
		manager.findViewById(R.id.Rtv_set_manager).performClick();
		// Appointing a manager asks for confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.Rtv_dialog_info_commit).performClick();
		// Power 2 is manager.
		idleUntil(() -> role(b, circle) == 2);
		select(list, "阿马");
		manager.findViewById(R.id.Rtv_set_out_circle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Rtv_dialog_out_commit).performClick();
		// The member count drops from four to three.
		idleUntil(() -> "3".equals(text(manager.getWindow().getDecorView(), R.id.Rtv_page_count)));
		// The removed member has power 0.
		assertEquals(0, role(c, circle));
		// 按昵称找成员
		members.findViewById(R.id.rl_search_member).performClick();
		Activity search = launch(nextStarted());
		// Part of a nickname is enough to find the member.
		type(search, R.id.et_search_member, "炮");
		ListView found = (ListView) search.findViewById(R.id.xlv_show_member);
		idleUntil(() -> rows(found) == 1);
		assertTrue(texts(item(found, 0)).contains("阿炮 | "));
	}

	@Test
	public void ownerTransfersTheCircleToAMemberFoundBySearch() throws Exception {
		String phone = join("阿松", "松林社区");
		String me = MyApp.getInstance().getSessionid();
		long circle = circle(me, "登山队", circleType("山"));
		String heir = neighbour("阿柏", phone);
		joinCircle(heir, circle, "");
		// as the circle's side menu opens it for its owner
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttornCircleActivity.class);
		// Type 3 opens the screen as the owner.
		intent.putExtra("type", 3);
		intent.putExtra("circle_id", circle);
		Activity attorn = launch(intent);
		attorn.findViewById(R.id.rl_search).performClick();
		Activity search = launch(nextStarted());
		type(search, R.id.et_search_member, "柏");
		ListView found = (ListView) search.findViewById(R.id.xlv_show_member);
		idleUntil(() -> rows(found) == 1);
		// Tapping the found member opens the transfer screen for that member.
		found.performItemClick(item(found, 0), 1, 0);
		Activity chosen = launch(nextStarted());
		assertEquals("阿柏", text(chosen.getWindow().getDecorView(), R.id.tv_nikyname));
		chosen.findViewById(R.id.tv_submit).performClick();
		// Submitting before tapping the selector only shows a toast.
		waitToast("请选择成员");
		chosen.findViewById(R.id.rl_selector).performClick();
		chosen.findViewById(R.id.tv_submit).performClick();
		// The transfer asks for confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		waitToast("转让圈子成功");
		assertEquals(3, role(heir, circle));
		// The heir becomes owner (3) and the former owner a member (1).
		assertEquals(1, role(me, circle));
	}

	@Test
	public void theCommunityTabListsItsRecommendedCircles() throws Exception {
		String phone = join("小燕", "燕园社区");
		long type = circleType("唱歌");
		// The circle is owned by a neighbour, so the user starts as an outsider.
		long choir = circle(neighbour("老燕", phone), "燕园合唱团", type);
		Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.tab_btn_2).performClick();
		View tab = page(main, RcCommunityFragment.class);
		// The type shows with its count of one circle.
		shows(tab, "唱歌 | 1 | ");
		tab.findViewById(R.id.rl_recommand_circles).performClick();
		ListView list = (ListView) tab.findViewById(R.id.stick_list_view_id);
		idleUntil(() -> texts(item(list, 0)).contains("燕园合唱团 | "));
		assertEquals(1, rows(list));
		// Recommended rows use the same layout as a type's list.
		assertEquals("加入 | 燕园合唱团 | 1 成员 | 每天六点 | Lv.1 | ", texts(item(list, 0)));
		// 加入了它，又有自己的圈子：从这里打开它发帖，选圈子时列出我在社区里的另一个圈子
		String me = MyApp.getInstance().getSessionid();
		assertEquals(0, post("circle/joinCircle", "sessionid", me, "circle_id", String.valueOf(choir)).getIntValue("code"));
		// A second circle owned by the user in the same community.
		circle(me, "燕园书友会", type);
		item(list, 0).performClick();
		Activity circleScreen = launch(nextStarted());
		idleUntil(() -> texts(circleScreen.findViewById(R.id.head_tv_title)).length() > 0);
		circleScreen.findViewById(R.id.rl_publish_post).performClick();
		// The photo choice in the publish dialog opens the publish screen for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_photo).performClick();
		Activity publish = launch(shadowOf(circleScreen).getNextStartedActivityForResult().intent);
		publish.findViewById(R.id.rl_select_circle).performClick();
		ListView circles = launch(shadowOf(publish).getNextStartedActivityForResult().intent).findViewById(R.id.select_circle_lv);
		idleUntil(() -> circles.getAdapter().getCount() == 1);
		// The circle picker lists one circle, the user's own one.
		assertTrue(texts(circles.getAdapter().getView(0, null, circles)).contains("燕园书友会"));
	}

	@Test
	public void aTypesCirclesComeTwentyAPage() throws Exception {
		String phone = join("小溪", "溪口社区");
		long type = circleType("钓鱼");
		String owner = neighbour("老溪", phone);
		// Twenty-one circles, one more than a page of twenty.
		for (int i = 1; i <= 21; i++) {
			circle(owner, "钓鱼" + i + "队", type);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityCircleListActivity.class);
		intent.putExtra("type_id", type);
		intent.putExtra("type_name", "钓鱼");
		Activity list = launch(intent);
		ListView rows = (ListView) list.findViewById(R.id.xlv_circle_list);
		idleUntil(() -> rows(rows) == 20);
		// Newest first: the last one made is on top.
		assertTrue(texts(item(rows, 0)).contains("钓鱼21队 | "));
		loadMore(rows);
		idleUntil(() -> rows(rows) == 21);
		// The second page holds only the oldest circle.
		assertTrue(texts(item(rows, 20)).contains("钓鱼1队 | "));
	}

	@Test
	public void aMemberSeesNoManagementAndDeletesOnlyOwnPosts() throws Exception {
		String phone = join("阿星", "星河社区");
		String me = MyApp.getInstance().getSessionid();
		String owner = neighbour("阿月", phone);
		long circle = circle(owner, "观星团", circleType("天文"));
		// The user joins as a plain member through the server.
		joinCircle(me, circle, "");
		push(owner, circle, "今晚月圆");
		// The user's post is the newest, so it is row 0.
		long mine = push(me, circle, "看到流星");
		Activity detail = openCircle(circle);
		ListView list = ((StickyListHeadersListView) detail.findViewById(R.id.stick_list_view_id)).getListView();
		idleUntil(() -> rows(list) == 2);
		// Row 1 is the owner's post, labelled with the owner's role.
		assertEquals("圈主", text(item(list, 1), R.id.title_tv_id));
		item(list, 1).findViewById(R.id.rl_more_btn).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// On the owner's post, a member gets none of the top, essence or remove actions.
		for (int id : new int[] { R.id.rl_top, R.id.rl_essence, R.id.rl_remove }) {
			assertEquals(View.GONE, more.findViewById(id).getVisibility());
		}
		item(list, 0).findViewById(R.id.rl_more_btn).performClick();
		// The same dialog is reused; on the member's own post, remove is shown.
		assertEquals(View.VISIBLE, more.findViewById(R.id.rl_remove).getVisibility());
		// The server also refuses topping for a member.
		assertEquals("您没有权限", post("circle/setPostTop", "sessionid", me, "circle_id", String.valueOf(circle),
				"circle_post_id", String.valueOf(mine), "state", "1").getString("msg"));
		// 侧栏的转让和管理只给圈主
		detail.findViewById(R.id.side_caozuo_ll2).performClick();
		// A member who taps management gets a toast instead of the screen.
		waitToast("您尚未有权限操作嗷");
		detail.findViewById(R.id.side_caozuo_ll1).performClick();
		// The transfer entry starts nothing for a member.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		// 成员页没有待审核和管理
		detail.findViewById(R.id.iv_circlemenber).performClick();
		Activity members = launch(nextStarted());
		// A member gets neither the waiting section nor the manage button.
		assertEquals(View.GONE, members.findViewById(R.id.rl_choice).getVisibility());
		assertEquals(View.GONE, members.findViewById(R.id.Rtv_manager).getVisibility());
		shows(members.getWindow().getDecorView(), "阿月 | 圈主 | ");
		assertTrue(texts(members.getWindow().getDecorView()), !texts(members.getWindow().getDecorView()).contains("待审核"));
		// 圈主不能退出
		assertEquals("请先转让圈子", post("circle/leaveCircle", "sessionid", owner, "circle_id", String.valueOf(circle)).getString("msg"));
	}

	@Test
	public void aManagerMayRemoveMembersButNotManagersNorAppoint() throws Exception {
		String phone = join("阿桥", "桥头社区");
		String me = MyApp.getInstance().getSessionid();
		String owner = neighbour("阿拱", phone), other = neighbour("阿索", phone), member = neighbour("阿板", phone);
		long circle = circle(owner, "桥牌社", circleType("牌"));
		// All three join while joining is free.
		for (String s : new String[] { me, other, member }) {
			joinCircle(s, circle, "");
		}
		// 圈主在另一台手机上把我和阿索设为管理员
		assertEquals(0, power(owner, circle, me, 2).getIntValue("code"));
		assertEquals(0, power(owner, circle, other, 2).getIntValue("code"));
		// as CircleMemberActivity opens it for a manager
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberManagerActivity.class);
		// Type 2 opens the screen as a manager.
		intent.putExtra("type", 2);
		intent.putExtra("circle_id", circle);
		Activity manager = launch(intent);
		ListView list = (ListView) manager.findViewById(R.id.xlv_member_manager);
		// Four: owner, the user and the two others.
		idleUntil(() -> rows(list) == 4);
		select(list, "阿板");
		manager.findViewById(R.id.Rtv_set_manager).performClick();
		// A manager cannot appoint managers.
		waitToast("您没有权限");
		// 管理员不能移出另一位管理员
		Dialog before = ShadowDialog.getLatestDialog();
		select(list, "阿索");
		manager.findViewById(R.id.Rtv_set_out_circle).performClick();
		// Removing another manager opens no confirmation dialog.
		assertEquals(before, ShadowDialog.getLatestDialog());
		select(list, "阿板");
		manager.findViewById(R.id.Rtv_set_out_circle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Rtv_dialog_out_commit).performClick();
		// The member count drops from four to three.
		idleUntil(() -> "3".equals(text(manager.getWindow().getDecorView(), R.id.Rtv_page_count)));
		assertEquals(0, role(member, circle));
		// The other manager keeps power 2.
		assertEquals(2, role(other, circle));
	}

	@Test
	public void aPrivateCircleShowsNonMembersNoPosts() throws Exception {
		String phone = join("阿影", "竹影社区");
		String me = MyApp.getInstance().getSessionid();
		String owner = neighbour("阿竹", phone);
		long circle = circle(owner, "竹林七贤", circleType("雅集"));
		// Private on, with free joining and no password.
		post("circle/setCircleConfig", "sessionid", owner, "circle_id", String.valueOf(circle), "is_examine", "0",
				"examine_tips", "", "is_password", "0", "password", "", "is_private", "1");
		push(owner, circle, "清谈");
		// The server returns no posts to a non-member.
		assertTrue(post("circle/getMorePost", "sessionid", me, "circle_id", String.valueOf(circle), "page", "0",
				"pagecount", "15", "type", "0", "target_id", "0", "sort_type", "1").getJSONArray("posts").isEmpty());
		Activity detail = openCircle(circle);
		ListView list = ((StickyListHeadersListView) detail.findViewById(R.id.stick_list_view_id)).getListView();
		// A non-member sees the private placeholder row and no publish button.
		assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.ll_private_circle).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.rl_publish_post).getVisibility());
		detail.findViewById(R.id.iv_circlemenber).performClick();
		// The member list is closed to non-members.
		waitToast("您要加入圈子才可以查看哦");
		// 加入后能看到帖子
		joinCircle(me, circle, "");
		Activity joined = openCircle(circle);
		ListView posts = ((StickyListHeadersListView) joined.findViewById(R.id.stick_list_view_id)).getListView();
		// After joining, the first row is a real post by the owner.
		assertEquals(View.VISIBLE, item(posts, 0).findViewById(R.id.ll_item_id).getVisibility());
		assertEquals("阿竹", text(item(posts, 0), R.id.nick_name_id));
	}

	@Test
	public void aPasswordCircleAsksForItsPassword() throws Exception {
		String phone = join("阿锁", "锁桥社区");
		String owner = neighbour("阿钥", phone);
		long circle = circle(owner, "密室社", circleType("解谜"));
		post("circle/setCircleConfig", "sessionid", owner, "circle_id", String.valueOf(circle), "is_examine", "0",
				"examine_tips", "", "is_password", "1", "password", "7788", "is_private", "0");
		Activity detail = openCircle(circle);
		detail.findViewById(R.id.tv_register).performClick();
		Intent intent = nextStarted();
		// In password mode the join tap opens the apply screen in its password mode.
		assertEquals("password", intent.getStringExtra("showType"));
		Activity join = launch(intent);
		join.findViewById(R.id.tv_head_right).performClick();
		// An empty password is caught before any request.
		waitToast("请输入密码");
		type(join, R.id.et_password, "1234");
		join.findViewById(R.id.tv_head_right).performClick();
		waitToast("密码错误");
		type(join, R.id.et_password, "7788");
		join.findViewById(R.id.tv_head_right).performClick();
		// The right password finishes the screen.
		idleUntil(join::isFinishing);
		// The user is now a member.
		assertEquals(1, role(MyApp.getInstance().getSessionid(), circle));
	}

	@Test
	public void theSideMenuSortsByCommentsAndShowsMyPosts() throws Exception {
		String phone = join("阿湖", "湖滨社区");
		String me = MyApp.getInstance().getSessionid();
		String owner = neighbour("阿岸", phone);
		long circle = circle(owner, "划船队", circleType("水上"));
		joinCircle(me, circle, "");
		long first = push(owner, circle, "一号船");
		push(owner, circle, "二号船");
		push(me, circle, "我的船");
		for (String who : new String[] { me, owner }) {
			// Two comments go on the first post, so it leads when sorted by comments.
			post("postcomment/push", "sessionid", who, "post_id", String.valueOf(first), "parent_id", "0", "content", "好船");
		}
		Activity detail = openCircle(circle);
		ListView list = ((StickyListHeadersListView) detail.findViewById(R.id.stick_list_view_id)).getListView();
		// Newest first by default.
		assertEquals("[我的船, 二号船, 一号船]", contents(list).toString());
		// 按评论数排
		detail.findViewById(R.id.side_order_ll2).performClick();
		// The first post has two comments and leads; the two with none keep their newest-first
		// order.
		idleUntil(() -> contents(list).toString().equals("[一号船, 我的船, 二号船]"));
		// 只看我的帖子
		detail.findViewById(R.id.side_filtrate_ll2).performClick();
		// The filter leaves only the user's own post.
		idleUntil(() -> contents(list).toString().equals("[我的船]"));
	}

	private static long push(String session, long circle, String text) throws Exception {
		// The content is a JSON text with the words under data and an empty photoes list; the new
		// post's id is returned.
		return post("post/push", "sessionid", session, "circle_id", String.valueOf(circle), "post_type", "0",
				"content", "{\"data\":\"" + text + "\",\"photoes\":[]}").getLongValue("post_id");
	}

	/** The texts of the posts the circle's list shows. */
	private static List<String> contents(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Reads each row's content text in list order, skipping header and footer views.
		for (int i = 0; i < rows(list); i++) {
			texts.add(text(item(list, i), R.id.post_content_id));
		}
		return texts;
	}

	/** The owner's circle management screen, with the joining settings loaded. */
	private Activity manage(long circle) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleManageActivity.class);
		intent.putExtra("circle_id", circle);
		intent.putExtra("type", 3);
		// The owner's management screen, opened with type 3.
		Activity manage = launch(intent);
		settle();
		return manage;
	}

	/** Runs the main looper until no request of the app is on its way and every answer has been handled. */
	private static void settle() throws Exception {
		// Polls all live threads until none is an instance of an inner class of
		// cc.frame.base.CCHttp, then drains the main looper so the answers those threads posted
		// get handled.
		idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("cc.frame.base.CCHttp$")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen the intent names, does what the user does there, and hands its result back. */
	private static Activity answer(Activity caller, Intent intent, Step step) throws Exception {
		Activity screen = launch(intent);
		step.on(screen);
		// A step that leaves the screen open fails here, before any result is forwarded.
		assertTrue(screen.isFinishing());
		// The result code and data are the ones the screen set, sent under the intent that started
		// it.
		shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/**
	 * The method declares Exception, so steps may call throwing helpers such as type.
	 */
	interface Step {
		void on(Activity screen) throws Exception;
	}

	private static JSONObject joinCircle(String session, long circle, String text) throws Exception {
		// The text goes as both examine_msg and password, so one helper covers review, password
		// and free joining.
		return post("circle/joinCircle", "sessionid", session, "circle_id", String.valueOf(circle),
				"examine_msg", text, "password", text);
	}

	private static int role(String session, long circle) throws Exception {
		// data is the power: 0 out, 1 member, 2 manager, 3 owner.
		return post("circle/getUserPowerOfCircle", "sessionid", session, "circle_id", String.valueOf(circle))
				.getIntValue("data");
	}

	/** Sets the power (0 out, 1 member, 2 manager, 3 owner) of the target, as the members screens send it. */
	private static JSONObject power(String session, long circle, String target, int value) throws Exception {
		// The circle API takes user ids, so the target's id is looked up through its own session.
		String id = post("user/getDataByUserId", "sessionid", target).getJSONObject("data").getString("user_id");
		return post("circle/setMemberPower", "sessionid", session, "circle_id", String.valueOf(circle),
				"targetid", "[" + id + "]", "value", String.valueOf(value));
	}

	/** Pulls the list down with a finger. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 20, moved to 200, up at 400, over 100 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Taps the list's "more" footer. */
	private static void loadMore(ListView list) {
		View footer = footer(list);
		(footer instanceof ViewGroup ? ((ViewGroup) footer).getChildAt(0) : footer).performClick();
	}

	/** Taps the member's row in the manager's list. */
	private static void select(ListView list, String nickname) {
		for (int i = 0; i < rows(list); i++) {
			View row = item(list, i);
			if (texts(row).contains(nickname + " | ")) {
				// The position counts header views and the id does not; with one header, row 2 is
				// position 3 and id 2.
				list.performItemClick(row, list.getHeaderViewsCount() + i, i);
				return;
			}
		}
		// The nickname is not in any row.
		throw new AssertionError(nickname);
	}

	private static View cell(GridView grid, int i) {
		// Builds a fresh cell view from the adapter and returns its picture view.
		return grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_pic);
	}

	/** The page of the main screen's tab that the fragment shows. */
	private static View page(Activity main, Class<? extends Fragment> type) throws Exception {
		// One idle pass lets the tab switch run, so the fragment is attached.
		idleUntil(() -> true);
		for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getName());
	}

	/** The circle's detail screen as the circle lists open it. */
	private Activity openCircle(long circle) throws Exception {
		// Only the circle id is passed; the screen loads the rest.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class);
		intent.putExtra("circle_id", circle);
		Activity detail = launch(intent);
		idleUntil(() -> texts(detail.findViewById(R.id.head_tv_title)).length() > 0);
		return detail;
	}

	/** A type of circles that the community's manager made. */
	private long circleType(String name) {
		// Inserted directly into AppServer's table for the joined community.
		return AppServer.insert("circle_type", row("community_id", communityId, "type_name", name)).getLongValue("circle_type_id");
	}

	/** Another resident, on another device, who registered and joined the community with its code; returns the session. */
	private String neighbour(String nickname, String inviterPhone) throws Exception {
		// Each neighbour gets a new phone and the shared password.
		String session = register(newPhone(), "abc123", nickname).getString("session_id");
		// The invitation code is "C" followed by the inviter's phone; code 0 means the neighbour
		// joined.
		assertEquals(0, post("apply/joinCommunityByInvitation", "sessionid", session, "community_id",
				String.valueOf(communityId), "invitation_code", "C" + inviterPhone).getIntValue("code"));
		return session;
	}

	/** A circle that the user applied for and the community's manager approved; returns its id. */
	private long circle(String session, String name, long type) throws Exception {
		// The icon and background are empty; every circle gets the same description and reason.
		JSONObject applied = post("apply/createCircle", "sessionid", session, "community_id", String.valueOf(communityId),
				"name", name, "desc", "每天六点", "reason", "一起", "headicon", "", "bg", "");
		assertEquals(0, applied.getIntValue("code"));
		// Approval finds the application by name, so circle names within a test must differ.
		return AppServer.approveCircle(name, type).getLongValue("circle_id");
	}

	/** Waits until the screen shows the text; fails with what it shows. */
	private static void shows(View screen, String part) throws Exception {
		try {
			idleUntil(() -> texts(screen).contains(part));
		} catch (AssertionError e) {
			// The screen's texts go into the failure message, with the timeout as its cause.
			throw new AssertionError(texts(screen), e);
		}
	}

	private static int rows(ListView list) {
		// The adapter's count minus headers and footers; 15 posts with one header and one footer
		// give 17 - 1 - 1 = 15.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The members screen as the circle's detail opens it for its owner. */
	private static Intent membersScreen(long circle, int waitNum) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleMemberActivity.class);
		intent.putExtra("type", 3);
		intent.putExtra("circle_id", circle);
		// waitNum is the waiting count the detail screen hands over.
		intent.putExtra("waitNum", waitNum);
		return intent;
	}

	/** The i-th row of a list under its headers, as the list would show it now. */
	private static View item(ListView list, int i) {
		// A fresh view for each call, since no view is recycled, so it shows the adapter's current
		// data rather than the row on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static View footer(ListView list) {
		// The last adapter position, which is the footer when the list has one.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void afterRemovingAMemberRemovingAgainAsksWhomFirst() throws Exception {
		String phone = join("阿鼓", "鼓楼社区");
		String me = MyApp.getInstance().getSessionid();
		long circle = circle(me, "鼓乐队", circleType("乐"));
		String gong = neighbour("阿锣", phone), cymbal = neighbour("阿钹", phone);
		joinCircle(gong, circle, "");
		joinCircle(cymbal, circle, "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberManagerActivity.class);
		intent.putExtra("type", 3);
		intent.putExtra("circle_id", circle);
		Activity manager = launch(intent);
		ListView list = (ListView) manager.findViewById(R.id.xlv_member_manager);
		// Three rows: the owner and the two members.
		idleUntil(() -> rows(list) == 3);
		select(list, "阿锣");
		manager.findViewById(R.id.Rtv_set_out_circle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Rtv_dialog_out_commit).performClick();
		// The count drops from three to two.
		idleUntil(() -> "2".equals(text(manager.getWindow().getDecorView(), R.id.Rtv_page_count)));
		// 没再选人又点移出
		manager.findViewById(R.id.Rtv_set_out_circle).performClick();
		// With nobody selected, remove opens no removal confirmation.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.Rtv_dialog_out_commit));
		// The member who was not selected stays a member.
		assertEquals(1, role(cymbal, circle));
	}

	@Test
	public void aRefusedTransferIsNotReportedAsDone() throws Exception {
		String phone = join("阿杉", "杉木社区");
		String me = MyApp.getInstance().getSessionid();
		long circle = circle(me, "木工坊", circleType("木工"));
		String heir = neighbour("阿桦", phone);
		joinCircle(heir, circle, "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttornCircleActivity.class);
		intent.putExtra("type", 3);
		intent.putExtra("circle_id", circle);
		Activity attorn = launch(intent);
		ListView list = (ListView) attorn.findViewById(R.id.xlv_show_member);
		// The transfer list shows the owner and the heir.
		idleUntil(() -> rows(list) == 2);
		select(list, "阿桦");
		// 阿桦在另一台手机上退出了圈子
		assertEquals(0, post("circle/leaveCircle", "sessionid", heir, "circle_id", String.valueOf(circle)).getIntValue("code"));
		attorn.findViewById(R.id.tv_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		// The server refuses, the reason is shown, and the screen stays open.
		waitToast("TA不是圈子成员");
		assertFalse(attorn.isFinishing());
		// The user is still owner.
		assertEquals(3, role(me, circle));
	}

	@Test
	public void aReportFromTheHomePostsGoesToThePostWhoseMenuWasTapped() throws Exception {
		String phone = join("小枫", "枫林社区");
		String owner = neighbour("老枫", phone);
		long circle = circle(owner, "枫叶摄影", circleType("摄影"));
		push(owner, circle, "红叶");
		long yellow = push(owner, circle, "黄叶");
		Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.tab_btn_2).performClick();
		ListView list = (ListView) page(main, RcCommunityFragment.class).findViewById(R.id.stick_list_view_id);
		// The home tab lists the circle's two posts.
		idleUntil(() -> rows(list) == 2);
		// 两帖都显示着，举报上面那一帖（新的“黄叶”）
		View top = item(list, 0);
		assertTrue(texts(top).contains("黄叶"));
		assertTrue(texts(item(list, 1)).contains("红叶"));
		top.findViewById(R.id.rl_more_btn).performClick();
		// This menu entry opens the report reasons.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_manage3).performClick();
		ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.lv_report);
		idleUntil(() -> reasons.getAdapter().getCount() > 0);
		// The first reason sends the report.
		reasons.getAdapter().getView(0, null, reasons).performClick();
		waitToast("举报成功");
		// Exactly one report row comes from the user, and it targets the post whose menu was
		// tapped.
		List<JSONObject> reports = AppServer.select("report", "user_id", MyApp.getInstance().getUserId_2());
		assertEquals(1, reports.size());
		assertEquals(yellow, reports.get(0).getLongValue("target_id"));
	}

	@Test
	public void aRecycledApplicantRowShowsNoHeadIconOfTheRowBefore() throws Exception {
		String phone = join("阿琴", "琴房社区");
		String me = MyApp.getInstance().getSessionid();
		long circle = circle(me, "古琴社", circleType("琴"));
		post("circle/setCircleConfig", "sessionid", me, "circle_id", String.valueOf(circle), "is_examine", "1",
				"examine_tips", "学过吗", "is_password", "0", "password", "", "is_private", "0");
		// 阿瑟在自己手机上传了头像，阿筝没有
		String withIcon = neighbour("阿瑟", phone);
		String icon = upload(Color.RED);
		// The uploaded URL serves as both icon and background.
		post("mine/updateUserIcon", "sessionid", withIcon, "headicon", icon, "user_bg", icon);
		joinCircle(withIcon, circle, "学过三年");
		joinCircle(neighbour("阿筝", phone), circle, "想学");
		Activity members = launch(membersScreen(circle, 2));
		ListView waiting = (ListView) members.findViewById(R.id.xlv_wait_check);
		idleUntil(() -> rows(waiting) == 2);
		// The server's order is not assumed; the row with the icon is found by name.
		int first = texts(item(waiting, 0)).contains("阿瑟 | ") ? 0 : 1;
		View row = item(waiting, first);
		ImageView head = (ImageView) row.findViewById(R.id.civ_icon);
		// Waits for the icon to load into that row's view.
		idleUntil(() -> head.getDrawable() != null);
		// 列表滚动时，阿瑟那一行的视图拿来显示阿筝
		row = waiting.getAdapter().getView(waiting.getHeaderViewsCount() + 1 - first, row, waiting);
		assertTrue(texts(row).contains("阿筝 | "));
		// Runs pending image loads before the check.
		idleUntil(() -> true);
		// The reused view must not keep the earlier row's icon.
		assertNull(head.getDrawable());
	}

	@Test
	public void theMembersScreenWorksWhenTheSystemRecreatesIt() throws Exception {
		String phone = join("阿弦", "琴房社区");
		String me = MyApp.getInstance().getSessionid();
		long circle = circle(me, "琴友会", circleType("琴"));
		post("circle/setCircleConfig", "sessionid", me, "circle_id", String.valueOf(circle), "is_examine", "1",
				"examine_tips", "会什么", "is_password", "0", "password", "", "is_private", "0");
		joinCircle(neighbour("阿瑟", phone), circle, "古琴");
		// the phone is turned and the system re-creates the members screen
		Intent intent = membersScreen(circle, 1);
		// setup() runs the full start, and recreate() destroys and rebuilds the screen with the
		// same intent.
		ActivityController<CircleMemberActivity> screen = Robolectric.buildActivity(CircleMemberActivity.class, intent).setup().recreate();
		Activity members = screen.get();
		shows(members.getWindow().getDecorView(), "阿弦 | 圈主 | ");
		ListView waiting = (ListView) members.findViewById(R.id.xlv_wait_check);
		idleUntil(() -> rows(waiting) == 1);
		// 审核页答回来：待审核的数减一
		waiting.performItemClick(item(waiting, 0), 1, 0);
		// The check screen's answer is code 1 with an empty intent.
		shadowOf(members).receiveResult(shadowOf(members).getNextStartedActivityForResult().intent, 1, new Intent());
		// With none left waiting, the label loses its count.
		idleUntil(() -> "待审核".equals(text(members.getWindow().getDecorView(), R.id.tv_wait_check)));
		// Tears the rebuilt screen down.
		screen.pause().stop().destroy();
	}

	@Test
	public void aRecycledMemberRowShowsNeitherTheSignNorTheHeadIconOfTheRowBefore() throws Exception {
		String phone = join("阿鹤", "松林社区");
		long circle = circle(MyApp.getInstance().getSessionid(), "太极社", circleType("拳"));
		// 阿松在自己手机上传了头像、写了签名
		String withIcon = neighbour("阿松", phone);
		String icon = upload(Color.RED);
		post("user/updateUserData", "sessionid", withIcon, "nickname", "阿松", "headicon", icon, "sign", "晨练二十年");
		// 阿柳没有头像，在资料编辑页把签名清空了
		String cleared = neighbour("阿柳", phone);
		// This neighbour has no icon and an empty sign.
		post("user/updateUserData", "sessionid", cleared, "nickname", "阿柳", "headicon", "", "sign", "");
		joinCircle(withIcon, circle, "");
		joinCircle(cleared, circle, "");
		// waitNum 0, with nobody waiting.
		Activity members = launch(membersScreen(circle, 0));
		ListView list = (ListView) members.findViewById(R.id.xlv_member);
		// Owner plus the two members.
		idleUntil(() -> rows(list) == 3);
		// Each index stays 0 if the name is never found.
		int a = 0, b = 0;
		for (int i = 0; i < 3; i++) {
			a = texts(item(list, i)).contains("阿松 | ") ? i : a;
			b = texts(item(list, i)).contains("阿柳 | ") ? i : b;
		}
		View row = item(list, a);
		assertTrue(texts(row), texts(row).contains("阿松 | ") && texts(row).contains("晨练二十年 | "));
		ImageView head = (ImageView) row.findViewById(R.id.pv_icon);
		idleUntil(() -> head.getDrawable() != null);
		// 列表滚动时，阿松那一行的视图拿来显示阿柳
		row = list.getAdapter().getView(list.getHeaderViewsCount() + b, row, list);
		assertTrue(texts(row), texts(row).contains("阿柳 | "));
		// The earlier row's sign must not be left on the reused view.
		assertFalse(texts(row), texts(row).contains("晨练二十年"));
		idleUntil(() -> true);
		// The earlier row's icon must be cleared too.
		assertNull(head.getDrawable());
	}
}
