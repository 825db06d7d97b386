/*
 * Passes the extras of every broadcast it receives to AmbPushNoticePlugin.sendNotification, which
 * posts them as a notification; the intent's action is never checked here.
 */
package jp.nordaren.amber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push (com.google.android.c2dm.intent.RECEIVE) and shows it as a notification.
 */
public class AmbPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AmbPushNoticePlugin.sendNotification(context, intent.getExtras());
	}
}
