package com.selsavan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.activity.CommunityNearbyActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.activity.MyCommunityActivity;
import com.selsavan.app.MyApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Communities (the server's own, near the device's fix), joining them, their members and their news. */
public class CommunityTest extends AppTest {
	/** Invitation codes the communities of data.json hand out to their residents. */
	private static final String NANCHIZI_CODE = "NCZ7K3Q9";

	@Test
	public void newUserChoosesANearbyCommunityThatStaysCurrent() throws Exception {
		String phone = newPhone();
		register(phone, "abc123");
		Activity nearby = launch(logIn(phone, "abc123"));
		AdapterView<?> list = (AdapterView<?>) nearby.findViewById(R.id.lv_community);
		View row = row(list, "南池子社区");
		assertTrue(texts(row).contains("北京市东城区南池子大街"));
		row.performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals("确定切换到南池子社区吗？", text(dialog, R.id.tv_content));
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("南池子社区", MyApp.getInstance().getCurCommunity().getCommunity_name());
		// 重新登录（另一次启动）时服务器带回这个社区，直接进主页
		long chosen = MyApp.getInstance().getCommunityId();
		MyApp.getInstance().clearCommunityCache();
		assertEquals(MainActivity.class.getName(), logIn(phone, "abc123").getComponent().getClassName());
		assertEquals(chosen, MyApp.getInstance().getCommunityId());
	}

	@Test
	public void myCommunitiesSwitchTheCurrentOne() throws Exception {
		join("阿桂", "桂花社区");
		post("apply/joinCommunityByInvitation", "sessionid", MyApp.getInstance().getSessionid(),
				"community_id", String.valueOf(communityId("南池子社区")), "invitation_code", NANCHIZI_CODE);
		Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyCommunityActivity.class));
		AdapterView<?> list = (AdapterView<?>) mine.findViewById(R.id.xlv_my_coumunity);
		View current = row(list, "桂花社区");
		assertTrue(((ImageView) current.findViewById(R.id.iv_selector)).isSelected());
		View other = row(list, "南池子社区");
		assertTrue(!((ImageView) other.findViewById(R.id.iv_selector)).isSelected());
		other.findViewById(R.id.ll_item).performClick();
		View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertTrue(mine.isFinishing());
		assertEquals("MyCommunityActivity", shadowOf(mine).getResultIntent().getStringExtra("activityClass"));
		assertEquals("南池子社区", MyApp.getInstance().getCurCommunity().getCommunity_name());
		assertEquals(1, MyApp.getInstance().getCurCommunity().getRole_id());
	}

	/** The id of a community of data.json, found as the nearby screen's search finds it. */
	static long communityId(String name) throws Exception {
		return post("community/srhCommunityByKeyword", "sessionid", MyApp.getInstance().getSessionid(), "keyword", name)
				.getJSONArray("data").getJSONObject(0).getLongValue("community_id");
	}

	/** The row of the list that shows the text, once loaded; more pages are loaded from the list's footer. */
	static View row(final AdapterView<?> list, final String text) throws Exception {
		final View[] found = new View[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Adapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					View v = adapter.getView(i, null, list);
					if (v != null && texts(v).contains(text)) {
						found[0] = v;
						return true;
					}
				}
				// 列表底部的“加载更多”
				View footer = footer(list);
				if (footer != null) {
					footer.performClick();
				}
				return false;
			}
		});
		return found[0];
	}

	private static View footer(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			View v = adapter.getView(i, null, list);
			if (v instanceof android.view.ViewGroup && ((android.view.ViewGroup) v).getChildCount() == 1
					&& ((android.view.ViewGroup) v).getChildAt(0) instanceof TextView
					&& ((android.view.ViewGroup) v).getChildAt(0).getVisibility() == View.VISIBLE) {
				return ((android.view.ViewGroup) v).getChildAt(0);
			}
		}
		return null;
	}
}
