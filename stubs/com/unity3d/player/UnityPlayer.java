/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which hosts this plug-in on a
 * device. Unity is not rebuilt here: this holds the current activity and logs each message that
 * the plug-in sends to a Unity object.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Logged as gameObject.method(message), the form the tests match.
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
