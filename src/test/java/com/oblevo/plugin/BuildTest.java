/*
 * Checks that the activity builds from the manifest and that Rref finds layouts and strings by
 * name, with the same ids and values as the generated R class.
 */
package com.oblevo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.oblevo.utils.Rref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
	@Test
	public void activityStartsFromTheManifestAndFindsItsResourcesByName() {
		Activity activity = Robolectric.buildActivity(MainU3DNativeActivity.class).setup().get();
		// A name lookup must return the same id as the compiled resource constant.
		assertEquals(com.oblevo.mo.R.layout.se_inner_webview_layout, Rref.getLayout(activity, "se_inner_webview_layout"));
		assertEquals("Exit game", Rref.getString(activity, "se_exit_game"));
		// Also checks that the id found by name opens a real layout resource.
		assertNotNull(activity.getResources().getLayout(Rref.getLayout(activity, "activity_main")));
	}
}
