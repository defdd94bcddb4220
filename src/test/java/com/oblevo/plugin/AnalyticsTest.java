/*
 * Checks that the plug-in's analytics calls reach the analytics SDK with the arguments reordered
 * and converted as the SDK takes them, and that only push broadcasts with a gaealog extra are
 * passed on. Each test starts the game fresh and clears the log, so the GATAAgent tag holds only
 * what the test caused.
 */
package com.oblevo.plugin;

import static com.oblevo.plugin.GameHost.logs;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Before
	public void startGame() throws Exception {
		GameHost.reset();
		GameHost.start();
		// Drops messages logged while starting, so the tag holds only this test's events.
		ShadowLog.clear();
	}

	@Test
	public void eventsReachTheAnalyticsSdk() {
		SDKdata._gaeaLogin("acc", SDKDefines.USER_GUEST);
		SDKdata._regist("acc", "Name", "s1");
		SDKdata._roleCreate("acc", "Hero", "s1");
		SDKdata._login("acc", "Name", "s1", 7);
		SDKdata._onRecharge("t1", "6.00", "CNY", "card", "gem60", "60 gems", 1);
		SDKdata._purchaseItem("g1", "pack", 2, 3000000000L, "gold", "item", 5);
		SDKdata._setLevel(8, "acc");
		SDKdata._logout("acc");
		// _regist reaches the SDK as a second gaeaLogin with USER_REGIST, and _login drops the
		// name. The long 3000000000 arrives as an int: 3000000000 − 2^32 = −1294967296.
		assertEquals(Arrays.asList("gaeaLogin [acc, " + SDKDefines.USER_GUEST + "]", "gaeaLogin [acc, " + SDKDefines.USER_REGIST + "]",
				"roleCreate [acc, s1]", "roleLogin [acc, s1, 7]", "onRecharge [t1, gem60, 6.00, CNY, card, 1]",
				"purchaseItem [g1, pack, 2, -1294967296, gold, item, 5]", "setLevel [8]", "roleLogout []"), logs("GATAAgent"));
	}

	@Test
	public void pushesWithAGaeaLogReachAnalytics() {
		Application app = RuntimeEnvironment.getApplication();
		// Only the first and third extras carry gaealog, one for a received push and one for an
		// opened push.
		String[] extras = { "{\"gaealog\":\"r1\"}", "{}", "{\"gaealog\":\"o1\"}", "{\"other\":1}" };
		String[] actions = { JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_NOTIFICATION_RECEIVED,
				JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.ACTION_NOTIFICATION_OPENED };
		for (int i = 0; i < extras.length; i++)
			app.sendBroadcast(new Intent(actions[i]).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extras[i]));
		// Delivers the queued broadcasts before the log is read.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("receivePushMessage [r1]", "receivePushMessage [o1]"), logs("GATAAgent"));
	}
}
