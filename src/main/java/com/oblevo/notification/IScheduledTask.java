/*
 * Work item that the LocalNotificationSchedule thread runs, while holding the schedule's lock,
 * once its fire time arrives.
 */
package com.oblevo.notification;

public interface IScheduledTask
{
	void doScheduledTask();
}
