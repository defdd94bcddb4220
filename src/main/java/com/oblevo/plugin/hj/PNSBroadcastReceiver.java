/*
 * Handles JPush broadcasts. Registration passes the device registration id to GATAAgent, and a
 * received or opened notification passes the "gaealog" value from its extra JSON to
 * GATAAgent.receivePushMessage. Any other action is only logged.
 */
package com.oblevo.plugin.hj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.gata.android.gatasdkbase.GATAAgent;
import com.oblevo.plugin.SDKDefines;

import org.json.JSONException;
import org.json.JSONObject;

public class PNSBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Aliases of the JPush action strings that onReceive compares against with equals.
	 */
	public static final String REGIST_TOKEN = JPushInterface.ACTION_REGISTRATION_ID;
	public static final String MSGRECEIVED = JPushInterface.ACTION_NOTIFICATION_RECEIVED;
	public static final String MSGOPEN = JPushInterface.ACTION_NOTIFICATION_OPENED;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		
		Log.d(SDKDefines.getTag(), act + " intent : "+intent);
		
		if(REGIST_TOKEN.equals(act)) {
			//注册token成功之后的回调
			GATAAgent.registDeviceToken(JPushInterface.getRegistrationID(context));
		} else if(MSGRECEIVED.equals(act)) {
			//收到通知
			String extraJson = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject extra = new JSONObject(extraJson);
				// getString throws JSONException when the key is missing, so a notification
				// without gaealog ends in the catch rather than the null check.
				String gaeaLog = extra.getString("gaealog");
				if(gaeaLog != null)
					GATAAgent.receivePushMessage(gaeaLog);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(MSGOPEN.equals(act)) {//在通知中点击打开app
			String extraJson = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
			// Same handling as a received notification, except that JSON errors here are swallowed
			// without a stack trace.
			try {
				JSONObject extra = new JSONObject(extraJson);
				String gaeaLog = extra.getString("gaealog");
				if(gaeaLog != null)
					GATAAgent.receivePushMessage(gaeaLog);
			} catch (JSONException e) {
			}
		}
	}
}
