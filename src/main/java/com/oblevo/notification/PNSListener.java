/*
 * Callbacks for when a local notification is notified and when it is clicked.
 */
package com.oblevo.notification;

public interface PNSListener
{
	void onNotifyLocalNotification(LocalNotification ntf);

	void onClickLocalNotification(LocalNotification ntf);
}
