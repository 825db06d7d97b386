/*
 * Tests AlarmHelper against the LocalNotificationReceiver of its own package, checking scheduled
 * times, what is posted on delivery, and cancel and clear. Title and body travel as one
 * comma-joined message extra with a notification_id. A message without a comma must post nothing.
 * Unlike AmbPushNoticePlugin, these calls take no badge.
 */
package jp.nordaren.iemitsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static example.Device.alarm;
import static example.Device.deliver;
import static example.Device.logs;
import static example.Device.nextAt;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {
	private ShadowNotificationManager notifications;

	@Before
	public void startUnity() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void assertPosted(int id, String title, String text) {
		Notification notification = notifications.getNotification(id);
		assertEquals(title, shadowOf(notification).getContentTitle().toString());
		assertEquals(text, shadowOf(notification).getContentText().toString());
	}

	@Test
	public void eachAlarmPostsTitleAndBodyWhenDue() {
		long before = System.currentTimeMillis();
		// The arguments are title, body, a delay of 90 seconds and tag 1.
		AlarmHelper.showLocalNotification("Stamina", "Your stamina is full", 90, 1);
		ScheduledAlarm once = alarm(1);
		// The call reads the clock between before and now, so the trigger lies in that window plus
		// 90000 ms.
		assertTrue(once.getTriggerAtMs() >= before + 90000 && once.getTriggerAtMs() <= System.currentTimeMillis() + 90000);
		deliver(once);
		assertPosted(1, "Stamina", "Your stamina is full");

		AlarmHelper.showDailyNotification("Login", "Daily bonus, again", 32400, 2);
		ScheduledAlarm daily = alarm(2);
		// 32400 seconds after midnight is 9:00, compared in whole seconds.
		assertEquals(nextAt(9) / 1000, daily.getTriggerAtMs() / 1000);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
		deliver(daily);
		// Only the first comma parts title from body.
		assertPosted(2, "Login", "Daily bonus, again");
		// Today's midnight has passed, so it starts tomorrow.
		AlarmHelper.showDailyNotification("Night", "Midnight", 0, 4);
		assertEquals(nextAt(0) / 1000, alarm(4).getTriggerAtMs() / 1000);

		Date date = new Date(before + 3 * AlarmManager.INTERVAL_DAY);
		AlarmHelper.showDateNotification("Event", "The event starts", date, 3);
		ScheduledAlarm at = alarm(3);
		// A Date is used as given, exact to the millisecond.
		assertEquals(date.getTime(), at.getTriggerAtMs());
		deliver(at);
		assertPosted(3, "Event", "The event starts");
	}

	@Test
	public void cancelAndClearRemoveAlarmsAndNotifications() {
		AlarmHelper.showLocalNotification("A", "a", 60, 1);
		AlarmHelper.showLocalNotification("B", "b", 60, 2);
		// Only tag 1's alarm is canceled; tag 2 still posts below.
		AlarmHelper.cancelLocalNotification(1);
		assertNull(alarm(1));
		deliver(alarm(2));
		assertPosted(2, "B", "b");

		AlarmHelper.showLocalNotification("C", "c", 0, 3);
		deliver(alarm(3));
		// Clearing ID 2 leaves notification 3 shown, so clear removes only its own ID.
		AlarmHelper.clearLocalNotification(2);
		assertNull(notifications.getNotification(2));
		assertEquals(1, notifications.size());
		// cancelAllNotification removes every notification still shown.
		AlarmHelper.cancelAllNotification();
		assertEquals(0, notifications.size());
	}

	@Test
	public void messageWithoutCommaPostsNothing() {
		// AlarmHelper always joins "title,body"; a broadcast from elsewhere may not.
		Context context = UnityPlayer.currentActivity;
		// Sent straight to the receiver class with notification_id 4, a message the AlarmHelper
		// calls would never produce.
		context.sendBroadcast(new Intent(context, LocalNotificationReceiver.class)
				.putExtra("notification_id", 4).putExtra("message", "no comma here"));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> logs = logs("AlarmHelper");
		// The receiver's closing log line shows it ran to the end without posting anything.
		assertEquals("ローカル通知受信終了", logs.get(logs.size() - 1));
		assertEquals(0, notifications.size());
	}
}
