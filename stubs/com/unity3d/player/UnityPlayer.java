/*
 * currentActivity is set only by the stub activity's onCreate.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: no engine runs here. UnitySendMessage logs what the
 * game object would receive, under the tag "Unity", as "gameObject.method: message".
 */
public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
