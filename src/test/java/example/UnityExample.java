/*
 * Runs each plug-in job in turn on one Robolectric activity and prints a numbered section for it:
 * return values, the UnitySendMessage lines the stub logged, alarms set and notifications shown.
 * State carries over between jobs, including the installed package, alarms and shown
 * notifications, so their order matters. job() clears the log, so each section prints only its own
 * Unity lines.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.StrictMode;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.Company.ProductName.DeviceInfo;
import com.nordaren.mobilecarrier.MobileCarrier;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Date;

import jp.com.nordaren.iemitsu.strictmode.ApplicationPerformanceMeasure;
import jp.nordaren.amber.AmbPushNoticePlugin;
import jp.nordaren.iemitsu.AlarmHelper;
import jp.nordaren.iemitsu.ClipboardHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays Unity's part: starts the Unity activity, calls each job the way a Unity script does, and
 * prints what comes back. Run it with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	private Context context;
	private NotificationManager notifications;

	@Test
	public void run() {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		context = UnityPlayer.currentActivity;
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// AsyncTask work now runs on the calling thread, so gcmRegister's result is ready as soon
		// as unity() idles the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		job(1, "DeviceInfo.initialize()");
		// Sticky and sent before initialize, so its receiver gets level 80 of 100 on registering.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		System.out.println("returned " + DeviceInfo.initialize());
		NetworkInfo wifi = Device.network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both are set: the active info feeds the connectivity broadcast below, and the per-type
		// Wi-Fi entry answers getNetwork in job 2.
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		unity();

		job(2, "DeviceInfo.getNetwork()");
		System.out.println("returned " + DeviceInfo.getNetwork());

		job(3, "MobileCarrier.getMobileCarrier()");
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("44010");
		System.out.println("returned \"" + MobileCarrier.getMobileCarrier() + "\"");

		job(4, "ApplicationPerformanceMeasure.onCreate(null)");
		ApplicationPerformanceMeasure.onCreate(null);
		System.out.println("thread policy " + StrictMode.getThreadPolicy());
		// Strict mode stays in force after onCreate, so the lax thread policy is put back before
		// the later jobs run.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

		job(5, "gcmRegister(\"123456789012\", \"PushManager\", \"onRegistered\")");
		// With this package installed, the stubbed Play services check passes; without it
		// gcmRegister only logs.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(context.getPackageManager()).installPackage(playServices);
		AmbPushNoticePlugin plugin = new AmbPushNoticePlugin();
		plugin.gcmRegister("123456789012", "PushManager", "onRegistered");
		unity();

		job(6, "getAppVersion()");
		System.out.println("returned " + plugin.getAppVersion());

		job(7, "AmbPushNoticePlugin local notifications: once, daily, at a date");
		// After the texts come the delay in seconds (3600 is one hour), the tag 1 and the badge 0.
		AmbPushNoticePlugin.showLocalNotification("Stamina", "Your stamina is full", 3600, 1, 0);
		// 32400 seconds after midnight is 9:00 daily, with tag 2 and badge 3.
		AmbPushNoticePlugin.showDailyNotification("Login", "Daily bonus", 32400, 2, 3);
		// Year, month, day, hour and minute, then tag 3 and badge 0; month 4 is April, so months
		// count from 1 here.
		AmbPushNoticePlugin.showDateNotification("Event", "The event starts", 2030, 4, 1, 18, 30, 3, 0);
		deliverAlarms();

		job(8, "cancelLocalNotification(2), clearLocalNotification(1), cancelAllNotification()");
		// Both alarms are due in 60 seconds, under tags 1 and 2.
		AmbPushNoticePlugin.showLocalNotification("Stamina", "Your stamina is full", 60, 1, 0);
		AmbPushNoticePlugin.showLocalNotification("Raid", "The raid boss appeared", 60, 2, 0);
		printAlarms();
		// Only tag 2's alarm goes away; tag 1 is still delivered below.
		AmbPushNoticePlugin.cancelLocalNotification(2);
		deliverAlarms();
		// clear takes notification 1 off the shade; cancel only removed an alarm.
		AmbPushNoticePlugin.clearLocalNotification(1);
		printNotifications();
		// A delay of 0 makes the alarm due at once.
		AmbPushNoticePlugin.showLocalNotification("Stamina", "Your stamina is full", 0, 1, 0);
		deliverAlarms();
		AmbPushNoticePlugin.cancelAllNotification();
		printNotifications();

		job(9, "a received push");
		// Reaches AmbPushReceiver the way a pushed message does. The ID and badge travel as
		// strings, and the empty title is shown as the app's label.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", "").putExtra("message", "A new event has started").putExtra("ticker", "New event")
				.putExtra("notificationID", "7").putExtra("badgeNumber", "2"));
		shadowOf(Looper.getMainLooper()).idle();
		printNotifications();
		AmbPushNoticePlugin.cancelAllNotification();

		job(10, "AlarmHelper local notifications, cancel and clear");
		// AlarmHelper takes no badge: the arguments are the texts, a delay of 90 seconds and tag
		// 11.
		AlarmHelper.showLocalNotification("Stamina", "Your stamina is full", 90, 11);
		// 32400 seconds after midnight is 9:00, repeating daily.
		AlarmHelper.showDailyNotification("Login", "Daily bonus", 32400, 12);
		// 86400000 ms is 24 hours, so this fires one day from now.
		AlarmHelper.showDateNotification("Event", "The event starts", new Date(System.currentTimeMillis() + 86400000L), 13);
		deliverAlarms();
		AlarmHelper.showLocalNotification("Raid", "The raid boss appeared", 60, 14);
		printAlarms();
		// The alarm count printed next drops by one, from losing tag 14.
		AlarmHelper.cancelLocalNotification(14);
		printAlarms();
		AlarmHelper.clearLocalNotification(11);
		printNotifications();
		AlarmHelper.cancelAllNotification();
		printNotifications();

		job(11, "ClipboardHelper.clipboard(activity, \"https://example.com/invite?code=42\")");
		ClipboardHelper.clipboard(UnityPlayer.currentActivity, "https://example.com/invite?code=42");
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
	}

	/**
	 * Clearing ShadowLog drops earlier lines, so unity() prints only this job's messages.
	 */
	private static void job(int number, String call) {
		System.out.println();
		System.out.println("== job " + number + ": " + call);
		ShadowLog.clear();
	}

	// Prints the UnitySendMessage lines since the last call.
	private static void unity() {
		// Idling first delivers pending broadcasts and posted work; newlines are escaped so a
		// message like "80\n100" stays on one printed line.
		shadowOf(Looper.getMainLooper()).idle();
		for (String message : Device.logs("Unity")) {
			System.out.println("UnitySendMessage " + message.replace("\n", "\\n"));
		}
	}

	private void printAlarms() {
		System.out.println("alarms set: " + Device.alarms().getScheduledAlarms().size());
		for (ScheduledAlarm alarm : Device.alarms().getScheduledAlarms()) {
			// Only repeating alarms have an interval above 0, such as the daily ones at 86400000
			// ms.
			System.out.println("  tag " + shadowOf(alarm.operation).getRequestCode() + " at "
					+ new Date(alarm.getTriggerAtMs()) + (alarm.getIntervalMs() > 0 ? ", every " + alarm.getIntervalMs() + " ms" : ""));
		}
	}

	// Delivers each alarm now set, as the device does when it is due, and prints what was posted.
	private void deliverAlarms() {
		printAlarms();
		// Walking a copy keeps the loop steady if delivering changes the scheduled list.
		for (ScheduledAlarm alarm : new ArrayList<>(Device.alarms().getScheduledAlarms())) {
			Device.deliver(alarm);
			printNotifications();
		}
	}

	private void printNotifications() {
		StatusBarNotification[] shown = notifications.getActiveNotifications();
		System.out.println("notifications shown: " + shown.length);
		for (StatusBarNotification posted : shown) {
			Notification notification = posted.getNotification();
			System.out.println("  id " + posted.getId() + ": " + shadowOf(notification).getContentTitle() + " / "
					+ shadowOf(notification).getContentText() + ", badge " + notification.number);
		}
	}
}
