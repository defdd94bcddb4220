/*
 * Logs under the GATAAgent tag, beside that stub's calls.
 */
package com.gata.android.gatasdkbase.util;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's log switch: it only logs the setting.
 */
public class GATALogUtil {
	public static void debug(boolean enable) {
		Log.i("GATAAgent", "debug " + enable);
	}
}
