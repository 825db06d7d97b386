package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/** The device's part, for the tests and the example: its log, its alarms and their delivery. */
public class Device {

	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
	}

	// The scheduled alarm of that tag, or null.
	public static ScheduledAlarm alarm(int tag) {
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == tag) {
				return alarm;
			}
		}
		return null;
	}

	// Delivers the alarm as the device does when it is due.
	public static void deliver(ScheduledAlarm alarm) {
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
