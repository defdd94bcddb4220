/*
 * Keeps the app's local notifications and short one-off tasks, and runs a single background thread
 * that fires them when they are due. Callers add work through scheduleNotification or
 * scheduleTask. These start the thread if none is running, or interrupt it when the new item is
 * earlier than its planned wake-up. Each pass of run fires due notifications through the service,
 * advances repeats, drops dead entries and runs due tasks, then sleeps until the nearest fire
 * time. persistant saves durable notifications as a JSON array under the localNotifications
 * preference, and restoreScheduled reads them back.
 */
package com.oblevo.notification;

import android.content.SharedPreferences;
import android.util.Log;

import com.oblevo.utils.UniqueIDMap;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalNotificationSchedule implements Runnable
{
	// 所有被安排过的通知
	private UniqueIDMap<LocalNotification> mNtfs = new UniqueIDMap<LocalNotification>(
			100);
	private PushNotificationService mService;
	// 线程间隔休眠时间
	private long mSleepTime;
	/**
	 * Set back to null by persistantAndStop, or by run itself when nothing is left. Any scheduling
	 * call starts a new thread whenever this is null.
	 */
	private Thread mThread;
	/**
	 * Earliest fire time found in the last scan, or Long.MAX_VALUE when nothing is pending.
	 * Callers compare against it to decide whether a new item must wake the thread.
	 */
	private long mNextFireTime;

	private class ScheduleTask
	{
		public long fireTime;
		public IScheduledTask task;

		public ScheduleTask(long time, IScheduledTask st)
		{
			this.fireTime = time;
			this.task = st;
		}
	}

	/**
	 * Pending tasks in no set order. Both adding and scanning happen under this object's lock.
	 */
	private ArrayList<ScheduleTask> mTasks = new ArrayList<ScheduleTask>();

	public LocalNotificationSchedule(PushNotificationService service,
			long sleepTime)
	{
		this.mService = service;
		this.mSleepTime = sleepTime;
	}

	/** 下一次安排的触发时间 **/
	public long nextFireTime()
	{
		return this.mNextFireTime;
	}

	/** 是否存在需要安排的通知 **/
	public boolean hasAnyNotificationScheduled()
	{
		return this.mNtfs.size() > 0;
	}

	/** 已安排的通知数量 **/
	public int getScheduledCount()
	{
		return this.mNtfs.size();
	}

	/** 获取安排的通知列表 **/
	public ArrayList<LocalNotification> getScheduledNotifications()
	{
		ArrayList<LocalNotification> aList = new ArrayList<LocalNotification>();
		for(LocalNotification ntf : mNtfs)
		{
			if(ntf != null)
				aList.add(ntf);
		}

		return aList;
	}

	/** 获取已经安排的通知 **/
	public LocalNotification getNotification(int notificationId)
	{
		return this.mNtfs.get(notificationId);
	}

	/**
	 * 安排一个在指定时间内运行的任务。注意，不要在任务内进行耗时的操作。
	 * 
	 * @param fireTime
	 *            调度的时候
	 * @param task
	 *            调度的内容
	 * @return 是否安排成功
	 */
	public synchronized boolean scheduleTask(long fireTime, IScheduledTask task)
	{
		if (task == null || this.mService == null)
		{
			return false;
		}

		// A time that has already passed is refused rather than run at once.
		if (fireTime < System.currentTimeMillis())
		{
			return false;
		}

		ScheduleTask stask = new ScheduleTask(fireTime, task);
		this.mTasks.add(stask);

		if (this.mThread == null)
		{
			this.mThread = new Thread(this);
			this.mThread.start();
		}
		else if (fireTime < this.mNextFireTime)
		{
			// Interrupting the sleep makes run rescan and recompute its wake-up, so the earlier
			// item is not held until the old wake-up time.
			this.mThread.interrupt();
		}

		return true;
	}

	/**
	 * 安排一个本地通知。
	 * 
	 * @param ntf
	 *            要调度的通知
	 * @param doPersistant
	 *            如果本地通知需要持久保存，则需要设置LocalNotification.durable为true
	 */
	public synchronized void scheduleNotification(LocalNotification ntf, boolean doPersistant)
	{
		if (ntf == null || this.mService == null)
		{
			return;
		}

		// Resetting fireCount makes a rescheduled one-shot alive again, so it is kept, fired and
		// saved.
		ntf.fireCount = 0;
		this.mNtfs.put(ntf);
		Log.d("PNS", "schedule:" + ntf);

		if (this.mThread == null)
		{
			this.mThread = new Thread(this);
			this.mThread.start();
		}
		else if (ntf.fireTime < this.mNextFireTime)
		{
			this.mThread.interrupt();
		}

		if (doPersistant)
		{
			this.persistant();
		}
	}

	/** 取消一个通知 **/
	public void cancelNotification(int notificationId)
	{
		// Also removes the shown system notification and drops it from the saved list.
		this.mService.getNotificationManager().cancel(notificationId);
		this.mNtfs.remove(notificationId);
		this.persistant();
	}

	public void fixFireTime(int notificationId)
	{
		if(this.mNtfs == null)
			return;
		
		// Uses gotoNextFireTime rather than fixFireTime, so a minute or second repeat moves to now
		// plus one interval. An unknown id is ignored.
		LocalNotification ntf = this.mNtfs.get(notificationId);
		if (ntf != null)
		{
			ntf.gotoNextFireTime(System.currentTimeMillis());
		}
	}
	
	public synchronized void restoreScheduled(SharedPreferences preferences)
	{
		// Each entry is brought up to date with fixFireTime and kept only if still alive. An entry
		// whose date fails to parse is skipped, but any other JSON error ends the restore at that
		// entry, and entries already added stay.
		try
		{
			// 立即安排所有的通知
			String str = preferences.getString("localNotifications", "[]");
			JSONArray jarr = new JSONArray(str);
			long nextFire = Long.MAX_VALUE;

			for (int i = 0; i < jarr.length(); i++)
			{
				try
				{
					LocalNotification ntf = new LocalNotification(
							jarr.getJSONObject(i));
					ntf.fixFireTime();

					if (ntf.isAlive())
					{
						if (ntf.fireTime < nextFire)
						{
							nextFire = ntf.fireTime;
						}
						this.mNtfs.put(ntf);
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}

			Log.d("PNS", "restore:" + str);

			// The thread is started or woken only when something is scheduled. An already running
			// thread is interrupted so that its next scan covers the restored entries.
			if (this.mNtfs.size() > 0)
			{
				if (this.mThread == null)
				{
					this.mThread = new Thread(this);
					this.mThread.start();
				}
				else
				{
					this.mThread.interrupt();
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 将需要持久保存的通知存到持久层中
	 */
	public void persistant()
	{
		try
		{
			SharedPreferences.Editor editor = this.mService
					.getDefaultSharedPreferences().edit();

			// 保存需要持久的通知
			JSONArray jarr = new JSONArray();
			// Only durable, still-alive notifications are written, and they replace the whole
			// saved list each time. Any failure, including one from the service or the
			// preferences, is swallowed.
			for(LocalNotification ntf : mNtfs)
			{
				if(ntf != null && ntf.durable && ntf.isAlive())
				{
					jarr.put(ntf.toJsonObject());
				}
			}

			String info = jarr.toString();
			editor.putString("localNotifications", info);
			// commit writes synchronously, so the list is stored before persistant returns.
			editor.commit();
			Log.d("PNS", "save:" + info);
		}
		catch (Exception e)
		{
			// 保存失败时忽略
		}
	}

	public synchronized void persistantAndStop()
	{
		// Saving has to come before clear, or nothing would be written. Clearing mThread
		// afterwards makes run leave its loop once interrupted.
		this.persistant();
		this.mNtfs.clear();
		
		if(this.mThread != null)
		{
			Thread t = this.mThread;
			this.mThread = null;
			t.interrupt();
		}
	}
	
	@Override
	public void run()
	{
		Log.d("PNS", "Schedule thread started.");

		// A stopped or replaced thread ends, so two threads never scan at once.
		while (this.mThread == Thread.currentThread())
		{
			long now = System.currentTimeMillis();
			boolean persis = false;
			// Reset on each pass so that only items still pending after this scan decide the next
			// wake-up.
			this.mNextFireTime = Long.MAX_VALUE;

			// 扫描所有的通知，触发需要触发的，系统通知
			for (LocalNotification ntf : this.mNtfs)
			{
				if(ntf == null)
					continue;

				// A due notification is handed to the service and then advanced relative to now. A
				// one-shot keeps its time.
				if (ntf.isAlive() && ntf.fireTime <= now)
				{
					this.mService.notifyNotification(ntf);
					ntf.gotoNextFireTime(now);
				}

				if (ntf.isAlive() && ntf.fireTime < this.mNextFireTime)
				{
					this.mNextFireTime = ntf.fireTime;
				}
				else if (!ntf.isAlive())
				{
					// A dead entry is removed. If it is durable, a save runs after the scan so the
					// entry is not restored on the next start.
					this.mNtfs.remove(ntf.id);
					if (ntf.durable)
					{
						persis = true;
					}
				}
			}

			// 触发到期的定时任务，并计算下一次触发时间
			if (this.mTasks != null)
			{
				// Under the lock that scheduleTask takes, as callers add tasks from other threads.
				synchronized (this)
				{
					// Walks backwards so that removing index i does not shift the entries still to
					// be visited. Due tasks run on this thread while the lock is held, so a slow
					// task blocks every scheduling call.
					for (int i = this.mTasks.size() - 1; i >= 0; i--)
					{
						ScheduleTask t = this.mTasks.get(i);
						if (t.fireTime <= now)
						{
							t.task.doScheduledTask();
							this.mTasks.remove(i);
						}
						else if (t.fireTime < this.mNextFireTime)
						{
							this.mNextFireTime = t.fireTime;
						}
					}
				}
			}

			if (persis)
			{
				this.persistant();
			}

			try
			{
				// 被中断时立即重新扫描
				if (!Thread.interrupted())
				{
					// Thread.interrupted clears the flag, so one interrupt gives one immediate
					// rescan. Example: with mSleepTime at 60000 and the next item 5000 ms away,
					// the thread sleeps 5000. With nothing pending the gap is near Long.MAX_VALUE,
					// so it sleeps 60000. A negative gap also falls back to mSleepTime.
					long sleep = this.mNextFireTime - now;
					if(sleep > this.mSleepTime || sleep < 0)
						sleep = this.mSleepTime;
					Thread.sleep(sleep);

					// Notifications and pending tasks keep the thread alive. It is let go under the
					// lock that the schedule calls take, so a call made after this starts a new thread.
					synchronized (this)
					{
						if (this.mNtfs.size() == 0 && this.mTasks.isEmpty())
							this.mThread = null;
					}
				}
			}
			catch (InterruptedException e)
			{
				// An interrupt during sleep lands here, and the loop rescans at once as long as
				// mThread still names this thread.
				Log.w("PNS", "Schedule thread interrupted.");
			}
		}

		Log.d("PNS", "Schedule thread stoped.");
	}

}
