/*
 * Robolectric tests for the utils: UniqueIDMap's limit, replace-by-id, removal order and its two
 * iterators, SEUtils.splitString on commas, and Rref's lookups of resources by name.
 */
package com.oblevo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/**
	 * Minimal IUniqueID whose id is fixed at construction.
	 */
	private static class Item implements IUniqueID {
		final int id;
		Item(int id) { this.id = id; }
		public int getID() { return id; }
	}

	/**
	 * Drains an iterator into the ids it yields, so element order can be compared.
	 */
	private static List<Integer> ids(Iterator<Item> it) {
		List<Integer> ids = new ArrayList<>();
		while (it.hasNext())
			ids.add(it.next().id);
		return ids;
	}

	@Test
	public void uniqueIdMapReplacesByIdWithinItsLimit() {
		UniqueIDMap<Item> map = new UniqueIDMap<>(2);
		Item first = new Item(1);
		assertTrue(map.put(first));
		assertTrue(map.put(new Item(2)));
		// With the limit of 2 reached, a new id is refused with false.
		assertFalse(map.put(new Item(3)));
		Item replaced = new Item(1);
		// An existing id is still accepted when full: it replaces the old element, and the size
		// stays 2.
		assertTrue(map.put(replaced));
		assertEquals(2, map.size());
		assertSame(replaced, map.get(1));
		assertNull(map.get(3));
	}

	@Test
	public void uniqueIdMapRemoveKeepsTheRestAndIterates() {
		UniqueIDMap<Item> map = new UniqueIDMap<>();
		for (int id = 1; id <= 5; id++)
			map.put(new Item(id));
		// Removing 2 from 1..5 moves the last element, 5, into its slot, giving 1, 5, 3, 4;
		// removing 2 again returns null.
		assertEquals(2, map.remove(2).id);
		assertNull(map.remove(2));
		assertEquals(List.of(1, 5, 3, 4), ids(map.iterator()));
		// unsafeIterator walks the same elements from the end.
		assertEquals(List.of(4, 3, 5, 1), ids(map.unsafeIterator()));

		// The safe iterator works on a snapshot; the quick one reads the live elements.
		Iterator<Item> safe = map.iterator();
		map.clear();
		// The snapshot still yields all four after clear.
		assertEquals(List.of(1, 5, 3, 4), ids(safe));
		assertFalse(map.iterator().hasNext());
		assertFalse(map.unsafeIterator().hasNext());
	}

	@Test
	public void splitStringDropsTrailingEmptyParts() {
		assertNull(SEUtils.splitString(null));
		assertNull(SEUtils.splitString(""));
		// Inner empty parts are kept and trailing ones dropped, and a lone comma gives an empty
		// array, not null, as String.split(",") would.
		assertArrayEquals(new String[] { "a", "", "b" }, SEUtils.splitString("a,,b"));
		assertArrayEquals(new String[] { "a", "b" }, SEUtils.splitString("a,b,"));
		assertEquals(0, SEUtils.splitString(",").length);
	}

	@Test
	public void rrefLooksUpByName() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(com.oblevo.mo.R.id.seLoadProcess, Rref.getId(context, "seLoadProcess"));
		assertEquals(com.oblevo.mo.R.drawable.app_icon, Rref.getDrawable(context, "app_icon"));
		assertEquals("Cancel", Rref.getString(context, "se_cancel"));
		// A missing layout or colour gives 0 and a missing styleable gives null, but a missing
		// string throws Resources.NotFoundException.
		assertEquals(0, Rref.getLayout(context, "missing"));
		assertEquals(0, Rref.getColor(context, "missing"));
		assertNull(Rref.getStyleable(context, "missing"));
		try {
			Rref.getString(context, "missing");
			fail("a missing string throws");
		} catch (Resources.NotFoundException expected) {
		}
	}
}
