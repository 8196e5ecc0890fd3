package com.selsavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.PublishActivitiesActivity;
import com.selsavan.app.MyApp;
import com.selsavan.fragment.RcSearchFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activities (events): publishing, joining, voting, posting in them, and the organiser's review. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityTest extends AppTest {

	@Test
	public void publishesAnActivityWithVoteOptionsInACircle() throws Exception {
		join("阿岚", "枫林社区");
		long circle = circle("周末骑行");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivitiesActivity.class);
		intent.putExtra("circle_id", circle);
		Activity publish = launch(intent);
		type(publish, R.id.title_et, "环湖骑行");
		type(publish, R.id.desc_et, "沿湖骑一圈，中午野餐");
		type(publish, R.id.address_et, "西湖北门");
		type(publish, R.id.people_limits_et, "12");
		type(publish, R.id.activities_phone_et, "13912345678");
		cover(publish);
		Calendar start = days(2);
		pickTime(publish, R.id.rl_start_time_date, start);
		pickTime(publish, R.id.rl_end_time_date, days(3));
		pickTime(publish, R.id.rl_select_date, days(1));
		// 开投票，两个选项各有照片和描述
		publish.findViewById(R.id.tb_voted_selected).performClick();
		LinearLayout options = (LinearLayout) publish.findViewById(R.id.ll_voted_id);
		assertEquals(2, options.getChildCount());
		String[] names = { "骑山地车", "骑公路车" };
		for (int i = 0; i < 2; i++) {
			View option = options.getChildAt(i);
			pick(publish, option.findViewById(R.id.rl_take_photo), image("option" + i, i == 0 ? Color.RED : Color.BLUE));
			View shown = option.findViewById(R.id.rl_be_take);
			idleUntil(() -> shown.getVisibility() == View.VISIBLE);
			((android.widget.EditText) option.findViewById(R.id.content_et_id)).setText(names[i]);
		}
		// 输入时焦点在输入框里（Robolectric 的活动只从这里知道焦点）
		shadowOf(publish).setCurrentFocus(publish.findViewById(R.id.title_et));
		publish.findViewById(R.id.sure_btn).performClick();
		assertTrue(publish.isFinishing());
		notified("发布活动成功");
		// 社区首页的活动列表里有它；点开是它的详情，投票里是两个选项
		MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main.findViewById(R.id.tab_btn_4).performClick();
		View list = page(main, RcSearchFragment.class);
		shows(list, "环湖骑行 | ");
		assertTrue(texts(list).contains("西湖北门 | 0人报名 | 免费 | 接受报名中 | "));
		list.findViewById(R.id.rl_item).performClick();
		Activity detail = launch(nextStarted());
		shows(detail, "阿岚 | 13912345678 | ");
		shows(detail, "沿湖骑一圈，中午野餐 | 西湖北门 | 0 | 免费 | ");
		assertTrue(texts(detail.getWindow().getDecorView()).contains(
				new SimpleDateFormat("MM月dd日  HH:mm").format(start.getTime()) + " - "));
		detail.findViewById(R.id.rl_option_id).performClick();
		ListView list2 = (ListView) detail.findViewById(R.id.xlv_activities);
		idleUntil(() -> rows(list2).contains("骑山地车 | "));
		assertTrue(rows(list2).contains("骑公路车 | "));
	}

	/** The texts of every row the list's adapter gives, shown on screen or not (its header included). */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list))).append("\n");
		}
		return sb.toString();
	}

	/** Waits until the screen shows this text; says what it shows when it does not. */
	static void shows(View root, String text) throws Exception {
		try {
			idleUntil(() -> texts(root).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("no \"" + text + "\" in: " + texts(root));
		}
	}

	static void shows(Activity a, String text) throws Exception {
		shows(a.getWindow().getDecorView(), text);
	}

	/** Waits for the upload notification to end with this text. */
	static void notified(String text) throws Exception {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> {
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					return true;
				}
			}
			return false;
		});
	}

	/** 管理员批准了这个用户申请建的圈子：圈子和他的圈主身份。 */
	private long circle(String name) {
		long me = MyApp.getInstance().getUserId_2();
		long circle = AppServer.insert("circle", row("community_id", communityId, "circle_name", name, "user_id", me))
				.getLongValue("circle_id");
		AppServer.insert("circle_member", row("circle_id", circle, "user_id", me, "role_id", 2));
		return circle;
	}

	/** n 天后的此刻，取整到分。 */
	private static Calendar days(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Taps the time row, picks the date in the date dialog and then the time in the time dialog. */
	private static void pickTime(Activity a, int row, Calendar c) throws Exception {
		a.findViewById(row).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != date);
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) time.findViewById(R.id.time_picker);
		picker.setHour(c.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(c.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> true);
	}

	/** The cover: the picker crops the picked photo and hands the bitmap over through MyApp. */
	private static void cover(Activity a) throws Exception {
		a.findViewById(R.id.rl_take_photo).performClick();
		Intent picker = nextStarted();
		assertEquals(LoaderImgActivity.class.getName(), picker.getComponent().getClassName());
		Bitmap bitmap = Bitmap.createBitmap(140, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		MyApp.setBitmap(bitmap);
		Bundle result = new Bundle();
		result.putString("activityClass", "LoaderImgActivity");
		result.putBoolean("iscut", true);
		result.putBoolean("isSingle", true);
		shadowOf(a).receiveResult(picker, 1, new Intent().putExtras(result));
	}

	/** Taps the view that opens the photo picker and returns the one photo picked there. */
	static void pick(Activity a, View opener, String path) throws Exception {
		opener.performClick();
		Intent picker = nextStarted();
		assertEquals(LoaderImgActivity.class.getName(), picker.getComponent().getClassName());
		Bundle result = new Bundle();
		result.putString("activityClass", "LoaderImgActivity");
		result.putBoolean("iscut", false);
		result.putBoolean("isSingle", true);
		result.putStringArray("imgs", new String[] { path });
		shadowOf(a).receiveResult(picker, 1, new Intent().putExtras(result));
	}

	/** A photo on the device. */
	static String image(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	private static View page(MainActivity main, Class<?> type) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getName());
	}
}
