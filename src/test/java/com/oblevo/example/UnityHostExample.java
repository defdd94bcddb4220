/*
 * Starts the push notification service and the main activity under Robolectric, then drives the
 * plug-in through the same static calls a game script makes: ready, login, player update, payment
 * and a local notification schedule. The service's binder is registered with the shadow
 * application before the activity is built, so a bindService made while the activity starts gets
 * this service instance. Log output goes to standard output so the whole run can be read on the
 * console.
 */
package com.oblevo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.oblevo.notification.NotificationAgent;
import com.oblevo.notification.PushNotificationService;
import com.oblevo.plugin.ChannelDelegate;
import com.oblevo.plugin.MainU3DNativeActivity;
import com.oblevo.plugin.SDKAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The hosts' part: Android (Robolectric) starts the activity and the service, and this plays the
 * game's scripts. Run with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		// Sends every android.util.Log message to the console instead of keeping it only in the
		// shadow log.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// Android hands the service's binder to whoever binds it.
		PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
		// This must come before the activity is built, since bindService is answered with whatever
		// binder is registered at the time of the call.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushNotificationService.class),
				service.onBind(new Intent(app, PushNotificationService.class)));

		Robolectric.buildActivity(MainU3DNativeActivity.class).setup();
		// Runs the tasks the activity posted to the main looper while starting, so the plug-in is
		// set up before the scripts run.
		ShadowLooper.idleMainLooper();

		SDKAgent._u3dSDKready();
		SDKAgent._doLogin();
		SDKAgent._updatePlayer(ChannelDelegate.LOGIN_ROLE, "s1", "Server 1", "1001", "Hero", 12, System.currentTimeMillis());
		SDKAgent._doPay("{\"price\":0.1,\"productName\":\"60 gems\",\"productId\":\"gem60\"}");
		// Runs the work that these calls posted to the main thread, such as SDK answers and
		// callbacks.
		ShadowLooper.idleMainLooper();

		// A far-future fire time keeps this notification in the schedule, so the following find
		// call lists it.
		NotificationAgent.scheduleLocalNotifications("[{\"id\":1,\"alertAction\":\"Energy\",\"alertBody\":\"Your energy is full\","
				+ "\"fireTime\":\"2030-01-01 08:00:00\",\"repeatInterval\":16}]");
		System.out.println("findAllNotifications: " + NotificationAgent.findAllNotifications());
	}
}
