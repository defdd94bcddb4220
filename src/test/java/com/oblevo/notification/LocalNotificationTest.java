/*
 * Checks LocalNotification on its own, with no service. It covers how gotoNextFireTime moves a
 * past fire time for each repeat unit, how fixFireTime corrects times after a restore, when a
 * notification counts as alive, and the JSON form with its required keys and defaults. All times
 * are built in the local time zone, matching the local-time fireTime strings that the JSON parser
 * reads.
 */
package com.oblevo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	/**
	 * Durations in milliseconds, so expected times can be written as sums such as BASE + 2 * DAY +
	 * 12 * HOUR.
	 */
	private static final long SECOND = 1000L, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

	/**
	 * Calendar months are 0-based, so month 1 becomes 0. clear() zeroes the milliseconds and the
	 * other fields first, so every result is an exact whole hour.
	 */
	private static long at(int year, int month, int day, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day, hour, 0, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * 2026-01-10 10:00:00 local time, the first fire time of every notification built by next().
	 */
	private static final long BASE = at(2026, 1, 10, 10);

	/** Where fireTime lands after gotoNextFireTime(start), for a notification due at BASE. */
	private static long next(int unit, int cycle, long start) {
		// Starts from a fresh notification so that only the unit and cycle under test affect the
		// step.
		LocalNotification ntf = new LocalNotification();
		ntf.fireTime = BASE;
		ntf.repeatInterval = unit;
		ntf.repeatCycle = cycle;
		ntf.gotoNextFireTime(start);
		return ntf.fireTime;
	}

	@Test
	public void nextFireTimeForEachRepeatUnit() {
		// Day, hour and week stay on the grid of the first fire time.
		assertEquals(BASE + 3 * DAY, next(LocalNotification.REPEAT_DAY, 1, BASE + 2 * DAY + 12 * HOUR));
		// With a two-day cycle the grid points are BASE, BASE+2d and BASE+4d. The start,
		// BASE+2.5d, is past BASE+2d, so the result is BASE+4d.
		assertEquals(BASE + 4 * DAY, next(LocalNotification.REPEAT_DAY, 2, BASE + 2 * DAY + 12 * HOUR));
		assertEquals(BASE + 3 * HOUR, next(LocalNotification.REPEAT_HOUR, 1, BASE + 2 * HOUR + 30 * MINUTE));
		// A cycle of 0 still steps by one week. The first week point after BASE+10d is BASE+14d.
		assertEquals(BASE + 14 * DAY, next(LocalNotification.REPEAT_WEEK, 0, BASE + 10 * DAY));
		// A start equal to the fire time is not treated as future, so the fire time moves on by
		// one 5-hour cycle.
		assertEquals(BASE + 5 * HOUR, next(LocalNotification.REPEAT_HOUR, 5, BASE));
		// Still in the future: left as it is.
		assertEquals(BASE, next(LocalNotification.REPEAT_DAY, 1, BASE - HOUR));
		// Minute and second restart from now.
		assertEquals(BASE + 90 * SECOND + 2 * MINUTE, next(LocalNotification.REPEAT_MINUTE, 2, BASE + 90 * SECOND));
		// Second repeats restart from the start time even though BASE is still an hour ahead:
		// BASE-1h plus 3 s.
		assertEquals(BASE - HOUR + 3 * SECOND, next(LocalNotification.REPEAT_SECOND, 3, BASE - HOUR));
		// Month, and once more by a quarter when a month is not enough.
		assertEquals(at(2026, 2, 10, 10), next(LocalNotification.REPEAT_MONTH, 1, at(2026, 1, 20, 0)));
		// Jan 10 plus one month is Feb 10, which is still before Mar 1. The next step is a
		// quarter, Feb 10 to May 10, and not another month, which would give Apr 10.
		assertEquals(at(2026, 5, 10, 10), next(LocalNotification.REPEAT_MONTH, 1, at(2026, 3, 1, 0)));
		assertEquals(at(2026, 4, 10, 10), next(LocalNotification.REPEAT_QUARTER, 1, at(2026, 1, 20, 0)));
		assertEquals(at(2029, 1, 10, 10), next(LocalNotification.REPEAT_YEAR, 1, at(2028, 6, 1, 0)));
		// One era is 100 years, so Jan 10 2026 becomes Jan 10 2126.
		assertEquals(at(2126, 1, 10, 10), next(LocalNotification.REPEAT_ERA, 1, at(2026, 2, 1, 0)));
		assertEquals(BASE, next(LocalNotification.REPEAT_NONE, 1, BASE + DAY));
		// An interval value that is not one of the repeat units leaves the fire time unchanged,
		// the same as REPEAT_NONE.
		assertEquals(BASE, next(1, 1, BASE + DAY));
	}

	@Test
	public void fixFireTimeAfterRestore() {
		LocalNotification minute = new LocalNotification();
		minute.repeatInterval = LocalNotification.REPEAT_MINUTE;
		minute.fireTime = BASE;
		// The copy constructor carries over the fire time of BASE, so only the repeat unit differs
		// between these notifications.
		LocalNotification day = new LocalNotification(minute);
		day.repeatInterval = LocalNotification.REPEAT_DAY;
		LocalNotification once = new LocalNotification(minute);
		once.repeatInterval = LocalNotification.REPEAT_NONE;
		LocalNotification unset = new LocalNotification(day);
		// A fire time of 0 stands for an unset time. fixFireTime must replace it with the present
		// time.
		unset.fireTime = 0;
		// The before/after bracket allows results that fixFireTime takes from the clock.
		long before = System.currentTimeMillis();
		for (LocalNotification ntf : new LocalNotification[] { minute, day, once, unset })
			ntf.fixFireTime();
		long after = System.currentTimeMillis();
		assertTrue(minute.fireTime >= before && minute.fireTime <= after);
		assertTrue(unset.fireTime >= before && unset.fireTime <= after);
		// A day repeat moves to the first point of BASE's day grid after now: later than now, at
		// most one day ahead, and a whole number of days from BASE.
		assertTrue(day.fireTime > after && day.fireTime <= after + DAY && (day.fireTime - BASE) % DAY == 0);
		// A non-repeating notification keeps its past time.
		assertEquals(BASE, once.fireTime);
	}

	@Test
	public void aliveWhileRepeatingOrNotFired() {
		LocalNotification ntf = new LocalNotification();
		// Not yet fired, so it is alive. After one fire it is alive only while it repeats.
		assertTrue(ntf.isAlive());
		ntf.fireCount = 1;
		assertFalse(ntf.isAlive());
		ntf.repeatInterval = LocalNotification.REPEAT_DAY;
		assertTrue(ntf.isAlive());
	}

	@Test
	public void jsonRoundTripAndRequiredKeys() throws Exception {
		// Every key the JSON form knows, in the order toJsonObject writes them.
		String full = "{\"id\":5,\"alertAction\":\"Open\",\"alertBody\":\"Body\",\"fireTime\":\"2026-01-10 10:00:00\","
				+ "\"alertIcon\":\"icon\",\"repeatInterval\":16,\"repeatCycle\":2,\"badgeNum\":3,\"soundType\":1073741824,"
				+ "\"fireCount\":4,\"durable\":false,\"userData\":\"u\"}";
		LocalNotification ntf = new LocalNotification(new JSONObject(full));
		assertEquals(BASE, ntf.fireTime);
		// The serialized text must match the input key for key and in the same order.
		assertEquals(new JSONObject(full).toString(), ntf.toJsonObject().toString());

		ntf = new LocalNotification(new JSONObject("{\"id\":6,\"alertAction\":\"a\",\"alertBody\":\"b\",\"fireTime\":\"2026-01-10 10:00:00\"}"));
		// The extra 999 ms must not appear in the output, because fireTime is written with
		// one-second resolution.
		ntf.fireTime += 999;
		// Optional keys absent from the input stay absent on output. fireCount and durable are
		// always written, and durable defaults to true.
		assertEquals("{\"id\":6,\"alertAction\":\"a\",\"alertBody\":\"b\",\"fireTime\":\"2026-01-10 10:00:00\",\"fireCount\":0,"
				+ "\"durable\":true}", ntf.toString());
		ntf.repeatInterval = LocalNotification.REPEAT_HOUR;
		ntf.repeatCycle = -1;
		// A repeatCycle below 1 on a repeating notification is written as 1.
		assertEquals(1, ntf.toJsonObject().getInt("repeatCycle"));

		try {
			// alertBody is missing, so the constructor must throw JSONException.
			new LocalNotification(new JSONObject("{\"id\":7,\"alertAction\":\"a\",\"fireTime\":\"2026-01-10 10:00:00\"}"));
			fail("alertBody is required");
		} catch (JSONException expected) {
		}
		try {
			// A fireTime that is not a "yyyy-MM-dd HH:mm:ss" date throws ParseException instead.
			new LocalNotification(new JSONObject("{\"id\":7,\"alertAction\":\"a\",\"alertBody\":\"b\",\"fireTime\":\"soon\"}"));
			fail("fireTime must be a date");
		} catch (ParseException expected) {
		}
	}
}
