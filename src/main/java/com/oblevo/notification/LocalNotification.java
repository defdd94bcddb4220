/*
 * Models one local notification as a plain value object. Its fields are set directly or parsed
 * from JSON, written back to JSON for saving, and moved forward in time when it repeats. The JSON
 * constructor and toJsonObject mirror each other and store fireTime as a local date string to the
 * second. fixFireTime brings a freshly loaded notification up to date. gotoNextFireTime steps a
 * notification forward relative to a given instant after it fires, and isAlive tells the caller
 * whether to keep it.
 */
package com.oblevo.notification;

import android.annotation.SuppressLint;

import com.oblevo.utils.IUniqueID;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示一个本地通知。
 */
public class LocalNotification implements IUniqueID
{
	/**
	 * 永不重复
	 */
	public static final int REPEAT_NONE = 0;
	/**
	 * 世纪间隔
	 */
	public static final int REPEAT_ERA = 2;
	public static final int REPEAT_YEAR = 4;
	public static final int REPEAT_MONTH = 8;
	public static final int REPEAT_DAY = 16;
	public static final int REPEAT_HOUR = 32;
	public static final int REPEAT_MINUTE = 64;
	public static final int REPEAT_SECOND = 128;
	public static final int REPEAT_WEEK = 256;
	public static final int REPEAT_QUARTER = 2048;

	/**
	 * 只有通知第一次显示时播放声音
	 */
	public static final int SOUND_FIRST = 0x80000000;
	/**
	 * 总是播放声音。
	 */
	public static final int SOUND_ALWAYS = 0x40000000;

	// 必须设置的字段
	public int id;
	/**
	 * The JSON key for this field is alertAction.
	 */
	public String alertActoin;
	public String alertBody;
	/**
	 * Epoch milliseconds. A value of 0 means unset, and fixFireTime and gotoNextFireTime then set
	 * it to the start time.
	 */
	public long fireTime;

	// 可选字段
	public String alertIcon;
	// 重复触发的时间单位（REPEAT_*），配合 repeatCycle 使用
	public int repeatInterval;
	/**
	 * A cycle of 0 or below is treated as 1 by fixFireTime, gotoNextFireTime and toJsonObject.
	 */
	public int repeatCycle = 1;
	// 图标上显示的数字
	public int badgeNum;
	// 什么时候播放声音
	public int soundType = 0;
	// 已经触发了多少次
	public int fireCount;

	// 是否需要持久保存，以便程序重新启动后能够自动安排
	public boolean durable = true;
	// 自定义数据
	public String userData;

	public LocalNotification()
	{
	}

	/**
	 * Copies every field one by one, so the String fields refer to the same immutable instances.
	 */
	public LocalNotification(LocalNotification other)
	{
		this.id = other.id;
		this.alertActoin = other.alertActoin;
		this.alertBody = other.alertBody;
		this.fireTime = other.fireTime;
		this.alertIcon = other.alertIcon;
		this.repeatInterval = other.repeatInterval;
		this.repeatCycle = other.repeatCycle;
		this.badgeNum = other.badgeNum;
		this.soundType = other.soundType;
		this.fireCount = other.fireCount;
		this.durable = other.durable;
		this.userData = other.userData;
	}

	@SuppressLint("SimpleDateFormat")
	public LocalNotification(JSONObject jobj) throws JSONException,
			ParseException
	{
		// The keys id, alertAction, alertBody and fireTime are required: a missing one throws
		// JSONException, and a fireTime that does not match the pattern throws ParseException. Any
		// optional key left out keeps its field default, so repeatCycle stays 1 and durable stays
		// true.
		String key = "id";
		this.id = jobj.getInt(key);
		key = "alertAction";
		this.alertActoin = jobj.getString(key);
		key = "alertBody";
		this.alertBody = jobj.getString(key);
		key = "fireTime";
		String time = jobj.getString(key);
		// The string is parsed in the default time zone, the same one toJsonObject formats with,
		// so a round trip keeps the instant except for the milliseconds, which the pattern drops.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.fireTime = sdf.parse(time).getTime();

		key = "alertIcon";
		if (jobj.has(key))
		{
			this.alertIcon = jobj.getString(key);
		}

		key = "repeatInterval";
		if (jobj.has(key))
		{
			this.repeatInterval = jobj.getInt(key);
		}

		key = "repeatCycle";
		if (jobj.has(key))
		{
			this.repeatCycle = jobj.getInt(key);
		}

		key = "badgeNum";
		if (jobj.has(key))
		{
			this.badgeNum = jobj.getInt(key);
		}

		key = "soundType";
		if (jobj.has(key))
		{
			this.soundType = jobj.getInt(key);
		}

		key = "fireCount";
		if (jobj.has(key))
		{
			this.fireCount = jobj.getInt(key);
		}

		key = "userData";
		if (jobj.has(key))
		{
			this.userData = jobj.getString(key);
		}

		key = "durable";
		if (jobj.has(key))
		{
			this.durable = jobj.getBoolean(key);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public JSONObject toJsonObject()
	{
		// Optional fields are written only when they differ from their empty value. On a
		// JSONException the whole result becomes null.
		JSONObject jobj = new JSONObject();
		try
		{
			jobj.put("id", this.id);
			jobj.put("alertAction", this.alertActoin);
			jobj.put("alertBody", this.alertBody);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			jobj.put("fireTime", df.format(new Date(this.fireTime)));

			if (this.alertIcon != null && this.alertIcon.length() > 0)
			{
				jobj.put("alertIcon", this.alertIcon);
			}

			// repeatInterval and repeatCycle are written together and only for repeating
			// notifications, which matches the constructor's defaults when both are absent.
			if (this.repeatInterval != REPEAT_NONE)
			{
				jobj.put("repeatInterval", this.repeatInterval);
				jobj.put("repeatCycle", this.repeatCycle > 0 ? this.repeatCycle
						: 1);
			}

			if (this.badgeNum > 0)
			{
				jobj.put("badgeNum", this.badgeNum);
			}

			if (this.soundType != 0)
			{
				jobj.put("soundType", this.soundType);
			}

			jobj.put("fireCount", this.fireCount);
			jobj.put("durable", this.durable);

			if (this.userData != null)
			{
				jobj.put("userData", this.userData);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			jobj = null;
		}

		return jobj;
	}

	public void fixFireTime()
	{
		// One-shots are left as they are. A zero time means fire now. A minute or second repeat
		// that was missed is pulled to now, so it fires at once instead of being skipped. Longer
		// units jump to their next slot through gotoNextFireTime.
		if (this.repeatInterval == REPEAT_NONE)
		{
			return;
		}

		long startTime = System.currentTimeMillis();

		if (this.repeatCycle <= 0)
		{
			this.repeatCycle = 1;
		}

		if (this.fireTime == 0)
		{
			this.fireTime = startTime;
			return;
		}

		switch (this.repeatInterval)
		{
			case REPEAT_MINUTE:
			case REPEAT_SECOND:
				if (this.fireTime < startTime)
				{
					this.fireTime = startTime;
				}
				break;

			default:
				gotoNextFireTime(startTime);
				break;
		}
	}

	/**
	 * Steps fireTime forward relative to startTime. A one-shot is left unchanged. Year and era
	 * repeat until the time is no longer before startTime, while month and quarter each advance at
	 * most one step.
	 */
	public void gotoNextFireTime(long startTime)
	{
		if (this.repeatInterval == REPEAT_NONE)
		{
			return;
		}

		if (this.repeatCycle <= 0)
		{
			this.repeatCycle = 1;
		}

		if (this.fireTime == 0)
		{
			this.fireTime = startTime;
			return;
		}

		// delta is how far startTime lies past the current fire time. When delta is negative the
		// time is still ahead, and the day, hour and week cases leave it alone.
		long delta = startTime - this.fireTime;

		switch (this.repeatInterval)
		{
			// Calendar is used for year-based steps so that leap years are respected; each era
			// step adds repeatCycle*100 years.
			case REPEAT_ERA:
				while (this.fireTime < startTime)
				{
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(this.fireTime);
					cal.add(Calendar.YEAR, this.repeatCycle * 100);
					this.fireTime = cal.getTimeInMillis();
				}
				break;

			case REPEAT_YEAR:
				while (this.fireTime < startTime)
				{
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(this.fireTime);
					cal.add(Calendar.YEAR, this.repeatCycle);
					this.fireTime = cal.getTimeInMillis();
				}
				break;

			case REPEAT_MONTH:
				if (this.fireTime < startTime)
				{
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(this.fireTime);
					cal.add(Calendar.MONTH, this.repeatCycle);
					this.fireTime = cal.getTimeInMillis();
				}
				// 没有 break：按月推进后仍然过期时，再按季度推进一次

			case REPEAT_QUARTER:
				if (this.fireTime < startTime)
				{
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(this.fireTime);
					cal.add(Calendar.MONTH, this.repeatCycle * 3);
					this.fireTime = cal.getTimeInMillis();
				}
				break;

			case REPEAT_DAY:
			{
				// Example with one day, 86,400,000 ms: a fire time 30 hours before startTime gives
				// delta 108,000,000 and remainder 21,600,000. So 172,800,000 is added, and the new
				// time is 18 hours after startTime at the same time of day. A delta of exactly 0
				// adds one full interval.
				long interval = this.repeatCycle * 24L * 60L * 60L * 1000L;
				if (delta >= 0)
				{
					this.fireTime += (delta + interval) - (delta % interval);
				}
			}
				break;

			case REPEAT_HOUR:
			{
				long interval = this.repeatCycle * 60L * 60L * 1000L;
				if (delta >= 0)
				{
					this.fireTime += (delta + interval) - (delta % interval);
				}
			}
				break;

			case REPEAT_MINUTE:
			{
				long interval = this.repeatCycle * 60L * 1000L;
				// Minute and second repeats restart from startTime rather than from the old fire
				// time, so missed slots are not counted.
				this.fireTime = startTime + interval;
			}
				break;

			case REPEAT_SECOND:
			{
				long interval = this.repeatCycle * 1000L;
				this.fireTime = startTime + interval;
			}
				break;

			case REPEAT_WEEK:
			{
				long interval = this.repeatCycle * 7L * 24L * 60L * 60L * 1000L;

				if (delta >= 0)
				{
					this.fireTime += (delta + interval) - (delta % interval);
				}

			}
				break;
		}
	}

	/**
	 * Repeating notifications are always alive. A one-shot stays alive only while its fireCount is
	 * 0.
	 */
	public boolean isAlive()
	{
		return this.repeatInterval != REPEAT_NONE || this.fireCount == 0;
	}

	@Override
	public String toString()
	{
		return toJsonObject().toString();
	}

	@Override
	public int getID()
	{
		return this.id;
	}
}
