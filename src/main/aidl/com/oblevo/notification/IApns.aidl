package com.oblevo.notification;

// The local-notification and push service, as PushNotificationService.NServiceBinder serves it.
interface IApns {
	void scheduleNotification(String jsonNtf);
	void scheduleNotifications(String jarrayNtfs);
	String getNotification(int ntfId);
	String getAllNotifications();
	void cancelNotificaiton(int ntfId);
	String getDeviceToken();
	void registerRemoteNotifications();
	void updateRemoteNotificationTag(String oldTag, String newTag);
	void setRemoteNotificationTag(int action, String tags);
}
