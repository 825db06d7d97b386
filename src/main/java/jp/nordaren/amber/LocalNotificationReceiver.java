/*
 * Turns an alarm's intent back into a notification. Each extra key is looked up through a string
 * resource. The tag and badge strings are parsed to ints, with 0 when absent. Title and message
 * then go to AmbPushNoticePlugin.sendNotification, with null as the fifth argument.
 */
package jp.nordaren.amber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarms that AmbPushNoticePlugin schedules and posts them as notifications. The
 * extras are read under the keys that the amb_* string resources name, as getLocalPendingIntent
 * put them: the tag and badge as strings, the badge absent when it is 0.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("amber", "LocalNotificationReceiver onReceive()");
		String tag = getExtra(context, intent, "amb_notificationID_tag");
		String badge = getExtra(context, intent, "amb_badgeNumber_tag");
		// A tag or badge extra that is present but not a whole number makes parseInt throw
		// NumberFormatException, so nothing is posted.
		AmbPushNoticePlugin.sendNotification(context,
				tag == null ? 0 : Integer.parseInt(tag),
				getExtra(context, intent, "amb_titele_tag"),
				getExtra(context, intent, "amb_msg_tag"), null,
				badge == null ? 0 : Integer.parseInt(badge));
	}

	// The extra under the key that the named string resource holds; null when either is missing.
	private static String getExtra(Context context, Intent intent, String name) {
		// getIdentifier gives 0 when the app has no string resource of that name, so the extra
		// reads as null.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id != 0 ? intent.getStringExtra(context.getResources().getString(id)) : null;
	}
}
