/*
 * The registration broadcast carries no extras, and setTags answers at once on the caller's thread
 * with code 0, whatever the tags.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for the push SDK: there is no push server here. init makes this app's registration id
 * once, keeps it in the app's preferences and sends the registration broadcast to the app, as the
 * push service does once the device is registered; setTags logs the tags, under "JPush".
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String TAG = "JPush";
	private static final String KEY_ID = "registrationId";

	private static SharedPreferences preferences(Context context) {
		return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void init(Context context) {
		String id = getRegistrationID(context);
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences(context).edit().putString(KEY_ID, id).commit();
		}
		Log.i(TAG, "init, registration id " + id);
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static String getRegistrationID(Context context) {
		return preferences(context).getString(KEY_ID, "");
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		Log.i(TAG, "setTags " + new TreeSet<String>(tags));
		if (callback != null)
			callback.gotResult(0, null, tags);
	}
}
