/*
 * Starts PushNotificationService whenever a broadcast this receiver handles arrives, then logs
 * that broadcast's action.
 */
package com.oblevo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PNSBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent service = new Intent(context, PushNotificationService.class);
		
		context.startService(service);

		Log.i("PNS", "receive:" + intent.getAction());
	}
}
