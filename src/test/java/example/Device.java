/*
 * Helpers shared by the tests and UnityExample, built on Robolectric shadows. They read logged
 * lines back by tag, compute the time a daily alarm is expected to start, build NetworkInfo
 * objects that carry a type name, and find and fire alarms. The alarm helpers go through the
 * AlarmManager of UnityPlayer.currentActivity, so an activity must have been set up first.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The device's part, for the tests and the example: its log, clock, networks, alarms and their delivery. */
public class Device {

	/**
	 * Gives the messages logged under the tag, in logging order, until ShadowLog is cleared; the
	 * UnityPlayer stub logs each UnitySendMessage under tag Unity.
	 */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	// The next time at that hour, local time: today, or tomorrow once it has passed. The milliseconds are left as they are.
	public static long nextAt(int hour) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		// For example, at 10:15 nextAt(9) is 9:00 today, which has passed, so 9:00 tomorrow;
		// callers divide by 1000 to compare whole seconds.
		if (next.getTimeInMillis() < System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next.getTimeInMillis();
	}

	// A network of that type and state, named as the connectivity service names it.
	public static NetworkInfo network(int type, DetailedState state) {
		// The arguments are state, type, subtype 0 and available; connected is true only for
		// CONNECTED, so CONNECTING counts as not connected.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true, state == DetailedState.CONNECTED);
		// The shadow leaves the type name unset.
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		return info;
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
	}

	// The scheduled alarm of that tag, or null.
	public static ScheduledAlarm alarm(int tag) {
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Alarms are matched by their PendingIntent's request code, so the tag must have been
			// used as the request code; the first match wins.
			if (shadowOf(alarm.operation).getRequestCode() == tag) {
				return alarm;
			}
		}
		return null;
	}

	// Delivers the alarm as the device does when it is due.
	public static void deliver(ScheduledAlarm alarm) {
		// Idling the main looper lets the receiver run and post its notification before this
		// returns.
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
