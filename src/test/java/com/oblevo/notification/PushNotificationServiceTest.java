/*
 * Tests the push notification service as the game reaches it through the static NotificationAgent
 * calls, and as Android reaches it through lifecycle calls, intents and broadcasts. Before each
 * test the plug-in's static state is cleared, and the service is created and offered to
 * bindService before the activity starts, so the agent binds to this instance. Results are read
 * from the shadow notification manager, shadow broadcasts and started components, and messages
 * logged under the tags PNS, JPush and GATAAgent. Work done on the service's own threads is waited
 * for with GameHost.await.
 */
package com.oblevo.notification;

import static com.oblevo.plugin.GameHost.await;
import static com.oblevo.plugin.GameHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.oblevo.plugin.GameHost;
import com.oblevo.plugin.MainU3DNativeActivity;

import cn.jpush.android.api.JPushInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {
	/**
	 * Far enough ahead that notifications at this time never fire during a test.
	 */
	private static final String LATER = "2030-01-01 08:00:00";
	private Application app;
	private ServiceController<PushNotificationService> controller;
	private PushNotificationService service;

	@Before
	public void startGame() throws Exception {
		GameHost.reset();
		app = RuntimeEnvironment.getApplication();
		// The service must exist and be bindable before start() launches the activity that binds
		// it.
		controller = GameHost.serviceForBind();
		service = controller.get();
		GameHost.start();
	}

	private static String now() {
		return at(System.currentTimeMillis());
	}

	private static String at(long time) {
		// The same local-time format the notification JSON uses for fireTime.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * more is placed just before the closing brace, so it must be empty or begin with a comma.
	 */
	private static String ntf(int id, String fireTime, String more) {
		return "{\"id\":" + id + ",\"alertAction\":\"Title " + id + "\",\"alertBody\":\"Body " + id + "\",\"fireTime\":\""
				+ fireTime + "\"" + more + "}";
	}

	/**
	 * Each "save:" message under the PNS tag records one write of the durable schedule.
	 */
	private static List<String> saves() {
		List<String> saves = new ArrayList<>();
		for (String msg : logs("PNS"))
			if (msg.startsWith("save:"))
				saves.add(msg);
		return saves;
	}

	private static List<Integer> ids(String json) throws Exception {
		JSONArray arr = new JSONArray(json);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < arr.length(); i++)
			ids.add(arr.getJSONObject(i).getInt("id"));
		// Sorted, so the comparison does not depend on the order the schedule lists notifications
		// in.
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void scheduledNotificationsFireAtTheirTimeAndAnswerFromTheSchedule() throws Exception {
		// Notification 1 is due now and fires once. Notification 2 repeats but lies far ahead, so
		// it stays scheduled.
		NotificationAgent.scheduleLocalNotifications("[" + ntf(1, now(), "") + "," + ntf(2, LATER, ",\"repeatInterval\":16") + "]");
		ShadowNotificationManager manager = shadowOf(service.getNotificationManager());
		// Both conditions are needed: 1 is posted, and, being non-repeating, it has left the
		// schedule.
		await(() -> manager.getNotification(1) != null && NotificationAgent.findLocalNotification(1) == null);
		Notification posted = manager.getNotification(1);
		assertEquals("Title 1", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Body 1", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(com.oblevo.mo.R.drawable.app_icon, posted.getSmallIcon().getResId());
		assertNull(manager.getNotification(2));

		assertTrue(NotificationAgent.findLocalNotification(2).contains("\"alertBody\":\"Body 2\""));
		// After 1 has fired, only 2 is left in the schedule.
		assertEquals(Collections.singletonList(2), ids(NotificationAgent.findAllNotifications()));
		NotificationAgent.cancelLocalNotifications(new int[] { 2 });
		// Cancelling the last notification leaves an empty JSON array, not an empty string.
		assertEquals("[]", NotificationAgent.findAllNotifications());
	}

	@Test
	public void durableNotificationsAreRestoredByANewService() throws Exception {
		// Rounded down to a whole second, because at() formats without milliseconds. The fire time
		// parsed back is then exactly soon, 3 s ahead.
		long soon = System.currentTimeMillis() / 1000 * 1000 + 3000;
		// 3 is durable and repeating, 4 fires now, 5 is cancelled below, 6 is not durable, and 12
		// is durable and due in 3 s.
		NotificationAgent.scheduleLocalNotifications("[" + ntf(3, LATER, ",\"repeatInterval\":16") + "," + ntf(4, now(), "")
				+ "," + ntf(5, LATER, "") + "," + ntf(6, LATER, ",\"durable\":false") + "," + ntf(12, at(soon), "") + "]");
		await(() -> NotificationAgent.findLocalNotification(4) == null);
		NotificationAgent.cancelLocalNotifications(new int[] { 5 });
		// Android destroys the service while 12 is still due; its schedule must not fire or drop it.
		controller.destroy();
		// Waits until 300 ms past 12's fire time, so 12 is already due when the new service
		// restores it.
		Thread.sleep(soon + 300 - System.currentTimeMillis());

		// A fresh instance that was never bound, so it can only know the notifications it reads
		// back from storage.
		PushNotificationService restarted = Robolectric.buildService(PushNotificationService.class).create().get();
		ShadowNotificationManager manager = shadowOf(restarted.getNotificationManager());
		await(() -> manager.getNotification(12) != null && restarted.getLocalSchedule().getNotification(12) == null);
		List<Integer> restored = new ArrayList<>();
		for (LocalNotification ntf : restarted.getLocalSchedule().getScheduledNotifications())
			restored.add(ntf.id);
		// Only 3 remains: 4 fired before the restart, 5 was cancelled, 6 was never persisted, and
		// 12 fired after the restore.
		assertEquals(Collections.singletonList(3), restored);
	}

	@Test
	public void aPulseGivenAsANumberKeepsAnIdleThreadForThatLong() throws Exception {
		ComponentName name = new ComponentName(app, PushNotificationService.class);
		ServiceInfo info = app.getPackageManager().getServiceInfo(name, PackageManager.GET_META_DATA);
		// android:value="1500" comes to the service as an Integer.
		info.metaData.putInt("notification.pulse", 1500);
		shadowOf(app.getPackageManager()).addOrUpdateService(info);
		PushNotificationService paced = Robolectric.buildService(PushNotificationService.class).create().get();
		// Scheduled directly on the schedule and not durable, so this test writes nothing to
		// storage.
		paced.getLocalSchedule().scheduleNotification(new LocalNotification(new JSONObject(ntf(13, now(), ",\"durable\":false"))), false);
		await(() -> shadowOf(paced.getNotificationManager()).getNotification(13) != null);
		// Right after the post, the schedule thread is still idling within its pulse. It logs the
		// stop message only later, which the next wait checks.
		assertFalse(logs("PNS").contains("Schedule thread stoped."));
		await(() -> logs("PNS").contains("Schedule thread stoped."));
	}

	@Test
	public void tapTellsListenersBroadcastsLaunchesAndMovesTheRepeatOn() throws Exception {
		List<Integer> clicked = new ArrayList<>();
		// Records the ids of the notifications reported as clicked.
		service.addPNSListener(new PNSListener() {
			public void onNotifyLocalNotification(LocalNotification ntf) {}
			public void onClickLocalNotification(LocalNotification ntf) { clicked.add(ntf.id); }
		});
		String json = ntf(7, LATER, ",\"repeatInterval\":64");
		NotificationAgent.scheduleLocalNotifications("[" + json + "]");
		long before = System.currentTimeMillis();
		// A start intent carrying a notification's JSON under "notification" is handled as a tap
		// on that notification.
		service.onStartCommand(new Intent(app, PushNotificationService.class).putExtra("notification", json), 0, 1);

		assertEquals(Collections.singletonList(7), clicked);
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.oblevo.mo.NOTIFICATION_CLICK", broadcast.getAction());
		assertEquals(json, broadcast.getStringExtra("notification"));
		assertEquals(MainU3DNativeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		long next = service.getLocalSchedule().getNotification(7).fireTime;
		// The tap moves this repeat's fire time to one minute after the tap, bounded here by the
		// clock before and after the call.
		assertTrue(next >= before + 60000 && next <= System.currentTimeMillis() + 60000);

		service.onStartCommand(new Intent(app, PushNotificationService.class), 0, 2);
		// A start without the extra is not a tap, so no activity is launched.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void remoteRegistrationGivesThePushIdToTheGameAndAnalytics() {
		// The token stays empty until registration has run.
		assertEquals("", NotificationAgent.getDeviceToken());
		NotificationAgent.registerForRemoteNotifications();
		String token = NotificationAgent.getDeviceToken();
		assertEquals(32, token.length());
		assertEquals(token, JPushInterface.getRegistrationID(app));
		// Runs the main-thread task that passes the new id on to analytics.
		ShadowLooper.idleMainLooper();
		assertTrue(logs("GATAAgent").contains("registDeviceToken [" + token + "]"));
	}

	@Test
	public void aTagChangeReachesThePushSdkOnceAboutTwoSecondsLater() throws Exception {
		long start = System.currentTimeMillis();
		NotificationAgent.updateRemoteNotificationTag(null, "vip");
		await(() -> !logs("JPush").isEmpty());
		// The tag upload is held back, so it reaches the SDK no sooner than about 2 s after the
		// change.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		// A further 200 ms with still one message shows that the change was uploaded only once.
		Thread.sleep(200);
		assertEquals(Collections.singletonList("setTags [vip]"), logs("JPush"));
	}

	@Test
	public void tagChangesJoinOnePendingUpload() throws Exception {
		IApns serve = NotificationAgent.mInstance.getServe();
		// Add a,b,c, then delete b,x, leaves a,c. Replacing c with d gives a,d, all sent in one
		// upload.
		serve.setRemoteNotificationTag(PushNotificationService.REMOTE_TAG_ADD, "a,b,c");
		serve.setRemoteNotificationTag(PushNotificationService.REMOTE_TAG_DELETE, "b,x");
		serve.updateRemoteNotificationTag("c", "d");
		await(() -> !logs("JPush").isEmpty());
		// The clear comes after the first upload, so it is sent as a second, separate upload of an
		// empty tag set.
		serve.setRemoteNotificationTag(PushNotificationService.REMOTE_TAG_CLEAR, null);
		await(() -> logs("JPush").size() == 2);
		assertEquals("[setTags [a, d], setTags []]", logs("JPush").toString());
	}

	@Test
	public void batchPersistsOnceAndOnlyWithADurableNotification() {
		// A batch with no durable notification writes nothing.
		NotificationAgent.scheduleLocalNotifications("[" + ntf(8, LATER, ",\"durable\":false") + "," + ntf(9, LATER, ",\"durable\":false") + "]");
		assertTrue(saves().isEmpty());
		NotificationAgent.scheduleLocalNotifications("[" + ntf(10, LATER, "") + "," + ntf(11, LATER, ",\"durable\":false") + "]");
		// One save per batch, holding only the durable notification with its default fireCount and
		// durable keys.
		assertEquals(Collections.singletonList("save:[" + ntf(10, LATER, ",\"fireCount\":0,\"durable\":true") + "]"),
				saves());
	}

	@Test
	public void bootAndScreenOnStartTheService() {
		// Each broadcast starts the service once, so two started-service intents are expected.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 2; i++) {
			Intent started = shadowOf(app).getNextStartedService();
			assertNotNull(started);
			assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());
		}
	}
}
