/*
 * Tests AmbPushNoticePlugin on Robolectric. gcmRegister runs against the Play services stubs, and
 * its result is read from the Unity log tag. Local, daily and date notifications are checked by
 * their AlarmManager schedule and by what they post when Device.deliver fires them; cancel, clear
 * and received pushes are checked too. Each test builds a fresh activity, and AsyncTask work is
 * made synchronous before any registering.
 */
package jp.nordaren.amber;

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
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AmbPushNoticePluginTest {
	private UnityPlayerActivity activity;
	private ShadowNotificationManager notifications;

	@Before
	public void startUnity() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		// gcmRegister's background work runs at once, so its result can be read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void register(String senderId) {
		// Idling delivers whatever gcmRegister posted back to the main thread, so its
		// UnitySendMessage is logged before the logs are read.
		new AmbPushNoticePlugin().gcmRegister(senderId, "PushManager", "onRegistered");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(playServices);
	}

	@Test
	public void gcmRegisterSendsTheRegistrationIdToUnity() {
		installPlayServices();
		register("123456789012");
		List<String> unity = logs("Unity");
		assertEquals(1, unity.size());
		// Only the shape object.method(id) is checked, not the ID's value.
		assertTrue(unity.get(0), unity.get(0).matches("PushManager\\.onRegistered\\(.+\\)"));
	}

	@Test
	public void gcmRegisterOnlyLogsWithoutPlayServicesOrOnError() {
		// The first call has no Play services package, so nothing reaches Unity. The second has
		// it, but its sender is not all digits, which the stub refuses with INVALID_SENDER, logged
		// under tag amber.
		register("123456789012");
		installPlayServices();
		register("not-a-number");
		assertEquals(List.of(), logs("Unity"));
		assertTrue(logs("amber").contains("AmbPushNoticePlugin Error :INVALID_SENDER"));
	}

	@Test
	public void getAppVersionIsTheManifestVersionCode() {
		assertEquals(1, new AmbPushNoticePlugin().getAppVersion());
	}

	// Delivers the alarm of that tag and gives what it posted.
	private Notification deliverAlarm(int tag) {
		deliver(alarm(tag));
		// The notification is looked up by the tag, so the plug-in must post under the tag as its
		// ID.
		return notifications.getNotification(tag);
	}

	private static void assertShows(Notification notification, String title, String text, int badge) {
		assertEquals(title, shadowOf(notification).getContentTitle().toString());
		assertEquals(text, shadowOf(notification).getContentText().toString());
		assertEquals(badge, notification.number);
	}

	@Test
	public void localNotificationsFireAtTheirTimeAndPostTitleAndMessage() {
		long before = System.currentTimeMillis();
		AmbPushNoticePlugin.showLocalNotification("Stamina", "Your stamina is full", 3600, 1, 0);
		ScheduledAlarm once = alarm(1);
		// The call reads the clock somewhere between before and now, so the trigger must lie
		// between those two times plus 3600000 ms.
		assertTrue(once.getTriggerAtMs() >= before + 3600000 && once.getTriggerAtMs() <= System.currentTimeMillis() + 3600000);
		assertShows(deliverAlarm(1), "Stamina", "Your stamina is full", 0);

		AmbPushNoticePlugin.showDailyNotification("Login", "Daily bonus", 32400, 2, 3);
		ScheduledAlarm daily = alarm(2);
		// 32400 seconds after midnight is 9:00; only whole seconds are compared, since the
		// milliseconds come from the clock.
		assertEquals(nextAt(9) / 1000, daily.getTriggerAtMs() / 1000);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
		assertShows(deliverAlarm(2), "Login", "Daily bonus", 3);
		// Today's midnight has passed, so it starts tomorrow.
		AmbPushNoticePlugin.showDailyNotification("Night", "Midnight", 0, 4, 0);
		assertEquals(nextAt(0) / 1000, alarm(4).getTriggerAtMs() / 1000);

		AmbPushNoticePlugin.showDateNotification("Event", "The event starts", 2030, 4, 1, 18, 30, 3, 0);
		Calendar date = Calendar.getInstance();
		// The plug-in got month 4, and Calendar counts from 0, so APRIL matches it.
		date.set(2030, Calendar.APRIL, 1, 18, 30, 0);
		assertEquals(date.getTimeInMillis() / 1000, alarm(3).getTriggerAtMs() / 1000);
		assertShows(deliverAlarm(3), "Event", "The event starts", 0);
	}

	@Test
	public void cancelRemovesTheAlarmAndClearRemovesShownNotifications() {
		AmbPushNoticePlugin.showLocalNotification("A", "a", 60, 1, 0);
		AmbPushNoticePlugin.showLocalNotification("B", "b", 60, 2, 0);
		AmbPushNoticePlugin.cancelLocalNotification(1);
		// Canceling tag 1 leaves tag 2's alarm scheduled.
		assertNull(alarm(1));
		deliver(alarm(2));
		AmbPushNoticePlugin.clearLocalNotification(2);
		// Only notification 2 was shown, so clearing it leaves none.
		assertEquals(0, notifications.size());

		AmbPushNoticePlugin.showLocalNotification("C", "c", 0, 3, 0);
		deliver(alarm(3));
		AmbPushNoticePlugin.cancelAllNotification();
		// cancelAllNotification removes notification 3, posted by a zero-delay alarm.
		assertEquals(0, notifications.size());
	}

	// A push under notificationID 7; a null message leaves its key out.
	private Notification push(String title, String message) {
		// Every extra is a string, as the receiver reads them, and the notification is looked up
		// under ID 7.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title)
				.putExtra("ticker", "New event").putExtra("notificationID", "7").putExtra("badgeNumber", "2");
		if (message != null) {
			push.putExtra("message", message);
		}
		activity.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		return notifications.getNotification(7);
	}

	@Test
	public void receivedPushIsShownAndAnEmptyTitleFallsBackToTheAppLabel() {
		Notification notification = push("Event", "A new event has started");
		assertShows(notification, "Event", "A new event has started", 2);
		assertEquals("New event", notification.tickerText.toString());
		// An empty title falls back to the application label, which is Plugin Host in this test
		// app.
		assertShows(push("", "A new event has started"), "Plugin Host", "A new event has started", 2);
		// Without a message the text is one of the push's other values.
		String text = shadowOf(push("Event", null)).getContentText().toString();
		// The test does not fix which of the four extras becomes the text.
		assertTrue(text, List.of("Event", "New event", "7", "2").contains(text));
	}
}
