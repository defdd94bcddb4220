/*
 * Robolectric tests of SDKAgent's static entry points, the calls the game makes, run against the
 * stub channel, analytics and engine SDKs. startGame calls GameHost.reset and
 * GameHost.serviceForBind, then starts MainU3DNativeActivity, so every test opens with the
 * start-up calls already recorded: three HJWrapper log lines (init, onStart, onResume) and the
 * GATAAgent ones. Each test then checks two outputs. One is the messages sent to the engine, read
 * with GameHost.sent by method name. The other is the calls the stubs logged, read with
 * GameHost.logs by tag, which is why HJWrapper log indexes below begin at 3.
 */
package com.oblevo.plugin;

import static com.oblevo.plugin.GameHost.logs;
import static com.oblevo.plugin.GameHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.haojiesdk.wrapper.bean.HJOrderInfo;
import com.haojiesdk.wrapper.bean.HJUserInfo;
import com.haojiesdk.wrapper.imp.HJWrapper;
import com.oblevo.notification.NotificationAgent;
import com.oblevo.plugin.hj.ChannelHJ;
import com.oblevo.plugin.hj.HJPayResultDispatch;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SDKAgentTest {
	/**
	 * Kept so a test can drive the rest of the lifecycle, as the first test does with pause, stop
	 * and destroy.
	 */
	private ActivityController<MainU3DNativeActivity> controller;
	private MainU3DNativeActivity activity;

	@Before
	public void startGame() throws Exception {
		GameHost.reset();
		GameHost.serviceForBind();
		controller = GameHost.start();
		activity = controller.get();
	}

	/**
	 * Builds the exact text the SDK sends for a plain answer, with the code as a quoted string and
	 * channelId always "3": pack(2, "") gives {"code":"2","channelId":"3","msg":""}.
	 */
	private static String pack(int code, String msg) {
		return "{\"code\":\"" + code + "\",\"channelId\":\"3\",\"msg\":\"" + msg + "\"}";
	}

	@Test
	public void startLoadsTheChannelAndFollowsTheLifecycle() {
		assertTrue(SDKAgent.getChannel() instanceof ChannelHJ);
		assertTrue(SDKAgent.getChannel().isReady());
		assertSame(activity, SDKAgent.getActivity());
		assertTrue(SDKDefines.enableGata());
		assertTrue(NotificationAgent.mInstance.isConnected());
		// Each remaining lifecycle step must reach both stubs, and destroy must clear
		// NotificationAgent.mInstance.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("init", "onStart", "onResume", "onPause", "onStop", "onDestroy"), logs("HJWrapper"));
		assertEquals(Arrays.asList("initApplication [com.oblevo.mo]", "debug false", "initContext [GATA_CHINA]",
				"onStart []", "onResume []", "onPause []", "onStop []", "onDestroy []"), logs("GATAAgent"));
		assertNull(NotificationAgent.mInstance);
	}

	@Test
	public void readyHandshakeReportsPendingErrorsOnce() {
		// Marks error bit 2 as unreported before the handshake; it is reported on the first ready
		// call only, while the init and data answers repeat on every call.
		SDKAgent.undealErrors |= 2;
		SDKAgent._u3dSDKready();
		SDKAgent._u3dSDKready();
		assertEquals(Collections.singletonList(pack(2, "")), sent("_UndealErrorsCallback"));
		assertEquals(Arrays.asList(pack(0, ""), pack(0, "")), sent("_InitCallback"));
		assertEquals(Arrays.asList(pack(0, "gata"), pack(0, "gata")), sent("_DataInited"));
	}

	@Test
	public void dataInitedIsTheSameWhenTheGameIsReadyFirst() {
		// With analytics not ready, the handshake holds back _DataInited; SDKdata.onCreate then
		// sends it, so exactly one message comes when the later of the two happens.
		SDKdata.mReady = false;
		SDKAgent._u3dSDKready();
		assertTrue(sent("_DataInited").isEmpty());
		SDKdata.onCreate(activity);
		assertEquals(Collections.singletonList(pack(0, "gata")), sent("_DataInited"));
	}

	@Test
	public void loginAnswersOnceUntilUnlocked() throws Exception {
		SDKAgent._u3dSDKready();
		// The second call gets no answer while login is locked, so only one _LoginCallback comes.
		SDKAgent._doLogin();
		SDKAgent._doLogin();
		List<String> logins = sent("_LoginCallback");
		assertEquals(1, logins.size());
		JSONObject user = new JSONObject(logins.get(0));
		// The stub answers with channel code 1, yet the game gets code "0"; userId is "user" plus
		// the stub's serial, and appId is the package name.
		assertEquals("0", user.getString("code"));
		assertTrue(user.getString("userId").startsWith("user"));
		assertEquals("com.oblevo.mo", user.getString("appId"));
		// _unlockLogin lets the next _doLogin through, giving a second callback.
		SDKAgent._unlockLogin();
		SDKAgent._doLogin();
		assertEquals(2, sent("_LoginCallback").size());
	}

	@Test
	public void logoutAnswersAndAllowsLoginAgain() {
		SDKAgent._u3dSDKready();
		SDKAgent._doLogin();
		// Logout answers once and also unlocks login: the next _doLogin gives a second callback
		// with no _unlockLogin call.
		SDKAgent._doLogout();
		assertEquals(1, sent("_LogoutCallback").size());
		assertTrue(sent("_LogoutCallback").get(0).startsWith("{\"code\":\"0\""));
		SDKAgent._doLogin();
		assertEquals(2, sent("_LoginCallback").size());
	}

	@Test
	public void roleReportSubmitsEachRoleType() {
		// The loop runs up to type 4, but only three submits are logged, createRole, loginRole and
		// upgradeRole in that order; type 4 logs an error instead.
		for (int type = ChannelDelegate.CREATE_ROLE; type <= 4; type++)
			SDKAgent._updatePlayer(type, "s1", "Server 1", "1001", "Hero", 12, 1700000123456L);
		// subList(3, 6) skips the three start-up lines.
		List<String> submitted = logs("HJWrapper").subList(3, 6);
		// roleLevel goes as a string, and roleCTime is the millisecond time in whole seconds:
		// 1700000123456 becomes 1700000123.
		assertTrue(submitted.get(0).startsWith("gaeaSubmitExtendData createRole {\"roleId\":\"1001\",\"roleName\":\"Hero\","
				+ "\"roleLevel\":\"12\",\"zoneId\":\"s1\",\"zoneName\":\"Server 1\",\"roleCTime\":1700000123,"));
		assertTrue(submitted.get(1).startsWith("gaeaSubmitExtendData loginRole "));
		assertTrue(submitted.get(2).startsWith("gaeaSubmitExtendData upgradeRole "));
		// Six lines in all, three from start-up and three submits, so type 4 never reached the
		// channel.
		assertEquals(6, logs("HJWrapper").size());
		assertTrue(logs(SDKDefines.getTag()).contains("submit role with error type:4"));
		SDKAgent._removePlayer();
		assertNull(SDKAgent.getPlayer());
	}

	@Test
	public void payAnswersUnpaidUnlessTheChannelPaid() throws Exception {
		// The role supplies the 1001 in payExt, which the log shows as roleId|productId, here
		// 1001|gem60.
		SDKAgent._updatePlayer(ChannelDelegate.LOGIN_ROLE, "s1", "Server 1", "1001", "Hero", 12, 0);
		SDKAgent._doPay("{\"price\":0.1,\"productName\":\"60 gems\",\"productId\":\"gem60\"}");
		JSONObject unpaid = new JSONObject(sent("_PayCallback").get(0));
		// Channel code 12 is passed on unchanged as the code, and the state becomes
		// ORDER_STATE_ERROR.
		assertEquals(12, unpaid.getInt("code"));
		assertEquals(SDKDefines.ORDER_STATE_ERROR, unpaid.getInt("state"));
		// Index 4 because the role submit took index 3, after the three start-up lines.
		assertTrue(logs("HJWrapper").get(4).startsWith("pay moneyAmount=0.1 productId=gem60 productName=60 gems"));
		assertTrue(logs("HJWrapper").get(4).contains("payExt=1001|gem60"));

		// Switches the single stub instance to answer 10 on the next pay.
		HJWrapper.getInstance().setPaid(true);
		SDKAgent._doPay("{\"price\":6,\"productName\":\"Gold\",\"productId\":\"gold\"}");
		JSONObject paid = new JSONObject(sent("_PayCallback").get(1));
		assertEquals(10, paid.getInt("code"));
		assertEquals(SDKDefines.ORDER_STATE_DELIVERING, paid.getInt("state"));
		// The trailing space shows a whole price is printed as 6, with no decimal part.
		assertTrue(logs("HJWrapper").get(5).startsWith("pay moneyAmount=6 "));
	}

	@Test
	public void payStateFollowsTheChannelCode() throws Exception {
		// A fresh ChannelHJ's dispatch is called directly, with no pay request, using codes 10 to
		// 13 and one null order.
		HJPayResultDispatch dispatch = new ChannelHJ().getPayResultDispatch();
		HJOrderInfo order = new HJOrderInfo("o1", "card", null);
		dispatch.dispatchResult(10, "ok", order);
		dispatch.dispatchResult(11, "cancel", order);
		dispatch.dispatchResult(12, "fail", order);
		dispatch.dispatchResult(13, "other", order);
		dispatch.dispatchResult(12, null, null);
		List<String> pays = sent("_PayCallback");
		// Five dispatches give four callbacks: code 13 sends nothing, and code 12 with a null
		// order sends only {"code":12}.
		assertEquals(4, pays.size());
		int[] states = { SDKDefines.ORDER_STATE_DELIVERING, SDKDefines.ORDER_STATE_CANCEL, SDKDefines.ORDER_STATE_ERROR };
		for (int i = 0; i < 3; i++) {
			JSONObject pay = new JSONObject(pays.get(i));
			assertEquals(states[i], pay.getInt("state"));
			assertEquals("o1", pay.getString("orderId"));
			assertEquals("card", pay.getString("payWay"));
			// A null payWayName leaves the key out rather than writing null.
			assertFalse(pay.has("payWayName"));
		}
		assertEquals("{\"code\":12}", pays.get(3));
	}

	@Test
	public void exitThroughTheChannelFinishesTheActivity() {
		// Goes through the channel's exitGame, unlike ExitGame below, which asks in a dialog
		// first.
		SDKAgent._doExitGame();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitDialogConfirmFinishesTheActivity() {
		SDKAgent.ExitGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit game", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you really want to leave the game?", shadowOf(dialog).getMessage().toString());
		// Idling the main looper runs anything the click posted before the check; cancel must
		// leave the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
		SDKAgent.ExitGame();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reinitInitialisesTheChannelAgain() {
		// After the handshake, _doInitPlatform calls the channel's init a second time. Its answer
		// carries the stub's "init success" text, while the handshake's _InitCallback has an empty
		// msg.
		SDKAgent._u3dSDKready();
		SDKAgent._doInitPlatform();
		assertEquals(2, Collections.frequency(logs("HJWrapper"), "init"));
		assertEquals(Arrays.asList(pack(0, ""), pack(0, "init success")), sent("_InitCallback"));
	}

	@Test
	public void actionsRunInBitOrderAndOneBatchAtATime() throws Exception {
		// A zero mask must run nothing.
		SDKAgent.runOnUiThread(0);
		// The flags are OR-ed here in any order, yet they run in one fixed order: init for
		// REINIT_CHANNEL, then exitGame, login and logout, at log indexes 3 to 6.
		SDKAgent.runOnUiThread(SDKDefines.ACTION_LOGOUT | SDKDefines.ACTION_LOGIN | SDKDefines.ACTION_EXIT_GAME
				| SDKDefines.ACTION_REINIT_CHANNEL);
		// calls.get(5) is cut to "login" because the stub writes "login -> " followed by the user
		// id.
		List<String> calls = logs("HJWrapper");
		assertEquals(Arrays.asList("init", "exitGame", "login", "logout"),
				Arrays.asList(calls.get(3), calls.get(4), calls.get(5).substring(0, 5), calls.get(6)));

		// From another thread the batch waits for the UI thread, and later calls are dropped meanwhile.
		Thread game = new Thread(() -> {
			SDKAgent._doLogin();
			SDKAgent._doLogout();
		});
		game.start();
		game.join();
		// The batch from the other thread runs only once the main looper is idled. Its login lands
		// at index 7, and the logout asked for meanwhile was dropped, leaving 8 lines.
		ShadowLooper.idleMainLooper();
		assertTrue(logs("HJWrapper").get(7).startsWith("login -> user"));
		assertEquals(8, logs("HJWrapper").size());
		// Once that batch is done, a new call from the UI thread runs at once.
		SDKAgent._doLogout();
		assertEquals("logout", logs("HJWrapper").get(8));
	}

	@Test
	public void storePageOpensTheMarketOrTheLink() {
		// "market" opens the store page for this package, any other text is used as the link, and
		// an empty string starts nothing.
		SDKAgent._doShowAppStore("market");
		assertEquals("market://details?id=com.oblevo.mo", shadowOf(activity).getNextStartedActivity().getDataString());
		SDKAgent._doShowAppStore("https://example.com/game");
		assertEquals("https://example.com/game", shadowOf(activity).getNextStartedActivity().getDataString());
		SDKAgent._doShowAppStore("");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void toastOnlyOnceReadyAndForceQuit() {
		// A toast asked for before the ready handshake is dropped, not queued: none shows even
		// after idling.
		SDKAgent._toastMsg("early");
		ShadowLooper.idleMainLooper();
		assertEquals(0, ShadowToast.shownToastCount());
		SDKAgent._u3dSDKready();
		SDKAgent._toastMsg("hello");
		ShadowLooper.idleMainLooper();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// _forceQuit shows its own toast, the second one, and finishes the activity.
		SDKAgent._forceQuit();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceIdsComeFromTelephonyAndWifi() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_WIFI_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The IMEI comes from TelephonyManager's device id and the MAC from the Wi-Fi connection
		// info, both set on shadows above.
		assertEquals("356938035643809", SDKAgent._getIMEI());
		assertEquals("0a:1b:2c:3d:4e:5f", SDKAgent._getMAC());
	}

	@Test
	public void testDialogShowsTheMainLayout() {
		// The dialog must be showing, and nothing may be sent to the engine's Log method.
		SDKAgent._testDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(sent("Log").isEmpty());
	}

	@Test
	public void engineLogWithAndWithoutColour() {
		SDKAgent.SDKlog("hello");
		SDKAgent.SDKlog("hi", "red");
		// Four calls give one plain and one JSON message: a null message sends nothing, and so
		// does a message with a null colour.
		SDKAgent.SDKlog(null);
		SDKAgent.SDKlog("no colour", null);
		assertEquals(Collections.singletonList("hello"), sent("Log"));
		assertEquals(Collections.singletonList("{\"color\":\"red\",\"log\":\"hi\"}"), sent("LogJson"));
	}

	@Test
	public void channelPacksTheUserItHas() {
		// A null message becomes "" and a null user adds no fields, matching pack. With a user,
		// its fields follow msg, with token written as userToken and the null appId left out.
		assertEquals(pack(1, ""), ChannelHJ.packMsg(1, null, null));
		HJUserInfo user = new HJUserInfo("u1", null, "hj", "t1", "x");
		assertEquals("{\"code\":\"0\",\"channelId\":\"3\",\"msg\":\"m\",\"userId\":\"u1\",\"channel\":\"hj\","
				+ "\"userToken\":\"t1\",\"ext\":\"x\"}", ChannelHJ.packMsg(0, "m", user));
		assertEquals(pack(2, ""), SDKAgent.packMsg(2, null));
	}
}
