/*
 * Delivers the same follow notice, msgid 17, twice through the push interface. It waits until the
 * message tab's contact count reaches two. It then expects only one stored notice for msgid 17, so
 * each repeat adds to the count but both are kept as one record.
 */
package com.selsavan;

import com.selsavan.app.MyApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;

public class PushTest extends AppTest {
	@Test
	public void pushedFollowNoticeCountsOnTheMessageTab() throws Exception {
		String follow = "{\"msgid\":17,\"data\":{\"assign_id\":7,\"uid\":7,\"content\":\"关注了你\"}}";
		JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(), follow, null);
		JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(), follow, null);
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MyApp.getInstance().getContactorsMsgCount() == 2;
			}
		});
		assertEquals(1, MyApp.getInstance().getJMessages(false, new int[]{17}).size());
	}
}
