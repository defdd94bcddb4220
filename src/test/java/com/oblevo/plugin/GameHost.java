/*
 * Helpers shared by the plug-in tests. They clear the static state of the plug-in, create the
 * notification service and start the activity the way Android would, read log messages by tag, and
 * wait for work on other threads. Tests call reset first, then serviceForBind when they need the
 * service, and only then start, because the activity binds the service while it starts. The Unity
 * player's messages are read back from the "Unity" log tag, where each line has the form
 * "object.callback: argument".
 */
package com.oblevo.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.haojiesdk.wrapper.imp.HJWrapper;
import com.oblevo.notification.NotificationAgent;
import com.oblevo.notification.PushNotificationService;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** Plays Android's and the game's part for the tests, and reads what the game and the SDKs got. */
public class GameHost {
	/** Clears the plug-in's static state, which Robolectric keeps from one test to the next. */
	public static void reset() throws Exception {
		// These two fields are written by reflection. The remaining fields below are written
		// directly.
		setStatic(SDKAgent.class, "mInstance", null);
		setStatic(InnerWebBroswer.class, "mInstance", null);
		SDKAgent.undealErrors = 0;
		SDKdata.mReady = false;
		Helper.mThis = null;
		NotificationAgent.mInstance = null;
		UnityPlayer.currentActivity = null;
		// Also clears the paid flag kept on the HJWrapper singleton, which outlives each test.
		HJWrapper.getInstance().setPaid(false);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// Lets a private field be written. The null target in set() addresses the static field.
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Creates the service and hands its binder to bindService, as Android does. */
	public static ServiceController<PushNotificationService> serviceForBind() {
		Application app = RuntimeEnvironment.getApplication();
		// Only created, not started. A test starts or destroys it through the returned controller.
		ServiceController<PushNotificationService> service = Robolectric.buildService(PushNotificationService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushNotificationService.class),
				service.get().onBind(new Intent(app, PushNotificationService.class)));
		return service;
	}

	/** Launches the activity from the manifest, as Android does, up to resumed. */
	public static ActivityController<MainU3DNativeActivity> start() {
		return Robolectric.buildActivity(MainU3DNativeActivity.class).setup();
	}

	/** Messages logged under tag, in order. */
	public static List<String> logs(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			out.add(item.msg);
		return out;
	}

	/** What the game object got for callback, in order (from the Unity stand-in's log). */
	public static List<String> sent(String gameObject, String callback) {
		// For example, "Loader.OnUnzip: ok" gives "ok" for game object Loader and callback
		// OnUnzip.
		String prefix = gameObject + "." + callback + ": ";
		List<String> out = new ArrayList<>();
		for (String msg : logs("Unity"))
			if (msg.startsWith(prefix))
				out.add(msg.substring(prefix.length()));
		return out;
	}

	public static List<String> sent(String callback) {
		// Uses the game object that SDKDefines names for the plug-in's own callbacks.
		return sent(SDKDefines.getU3DObject(), callback);
	}

	/** Waits, up to 5 s, for what other threads do, and fails when it is not done by then. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms until done holds or 5 s have passed.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// Checks once more after the loop, so a condition that turns true at the deadline still
		// passes, and a timeout fails the test.
		assertTrue(done.getAsBoolean());
	}
}
