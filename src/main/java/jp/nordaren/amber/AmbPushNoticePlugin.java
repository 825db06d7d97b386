/*
 * Connects Unity to Android notifications: GCM registration, alarm-scheduled local notifications,
 * and posting or clearing shown ones. Scheduling methods build a broadcast to
 * LocalNotificationReceiver with getLocalPendingIntent, using the caller's tag as request code,
 * and hand it to AlarmManager; cancelLocalNotification rebuilds it from the same tag. Extra keys
 * come from amb_* string resources, and sendNotification(Context, Bundle) reads a bundle back with
 * those keys. Its three overloads chain from bundle to strings to a notification posted under the
 * given ID, which clearLocalNotification removes.
 */
package jp.nordaren.amber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Calendar;

@SuppressLint("NewApi")
public class AmbPushNoticePlugin {

	/**
	 * A fixed notification ID. sendNotification posts each notification under the ID that it is
	 * given instead, so clearLocalNotification(tag) can remove it.
	 */
	private static final int NOTIFICATION_ID = 4649;

	/**
	 * These are shared between gcmRegister and its background task, which re-creates m_gcm from
	 * m_context if it is null.
	 */
	GoogleCloudMessaging m_gcm;
	Context m_context;

	// GCM register
	public void gcmRegister(final String project_number,final String gameObject,final String onCallBack) {

		Log.i("amber", "AmbPushNoticePlugin gcmRegister()");
		Activity activity = UnityPlayer.currentActivity;
		m_context = activity.getApplicationContext();

		// Registration only starts when Play services report SUCCESS; otherwise nothing is sent to
		// Unity.
		if (checkPlayServices(activity)) {
			m_gcm = GoogleCloudMessaging.getInstance(m_context);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String msg = "";
					try {
						if (m_gcm == null) {
							m_gcm = GoogleCloudMessaging
									.getInstance(m_context);
						}

						// register blocks on the network, which is why it runs in doInBackground;
						// on success the ID is sent to gameObject's onCallBack method from that
						// background thread.
						String regid = m_gcm.register(project_number);
						UnityPlayer.UnitySendMessage(gameObject, onCallBack, regid);
						msg = "AmbPushNoticePlugin Device registered, registration ID="
								+ regid;

					} catch (IOException ex) {
						// On IOException Unity gets no callback; the error text is only logged, by
						// onPostExecute on the UI thread.
						msg = "AmbPushNoticePlugin Error :" + ex.getMessage();

					}
					return msg;
				}

				@Override
				protected void onPostExecute(String msg) {
					Log.i("amber", msg);
				}

			}.execute(null, null, null);
		}
	}

	/**
	 * True only for SUCCESS; any other result, including ones the user could resolve, returns
	 * false without showing a dialog.
	 */
	private boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);

		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the installed versionCode; a NameNotFoundException for the app's own package is
	 * rethrown as an unchecked RuntimeException.
	 */
	public int getAppVersion() {

		Activity activity = UnityPlayer.currentActivity;
		Context context = activity.getApplicationContext();

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("package not found : " + e);
		}
	}

	/**
	 * ローカル通知
	 */
	public static void showLocalNotification(final String title,final String message,final int interval,final int tag ,final int badgeNumber) {

		Log.i("amber", "showLocalNotification_start");

		// The work is posted to the UI thread, so this method can return and log its end before
		// the alarm is set.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PendingIntent sender = getLocalPendingIntent(title, message, tag ,badgeNumber);

				// 時間合わせ
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// interval is in seconds from now; for example, 3600 fires one hour later. A value
				// of 0 or less gives a time not in the future, which AlarmManager fires right
				// away.
				calendar.add(Calendar.SECOND, interval);

				// アラーム設定
				AlarmManager am = (AlarmManager) UnityPlayer.currentActivity
						.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						sender);
			}
		});

		Log.i("amber", "showLocalNotification_end");

	}

	/**
	 * ローカル通知(毎日)
	 */
	public static void showDailyNotification(final String title,
			final String message, final int interval,final int tag,final int badgeNumber) {

		Log.i("amber", "showLocalDailyNotification_start");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PendingIntent sender = getLocalPendingIntent(title, message,tag,badgeNumber);

				// 時間合わせ
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// Starts from today's local midnight, then adds interval seconds. For example,
				// 32400 gives 09:00 today, or tomorrow if that time has passed.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.add(Calendar.SECOND, interval);
				// At most one day is added, so an interval over 86400, such as 90000, gives 01:00
				// tomorrow and is kept as is.
				if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}

				// アラーム設定
				AlarmManager am = (AlarmManager) UnityPlayer.currentActivity
						.getSystemService(Context.ALARM_SERVICE);
				// The repeat period is one day.
				am.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, sender);
			}
		});

		Log.i("amber", "showLocalDailyNotification_end");

	}

	/**
	 * 日付指定ローカル通知
	 */
	public static void showDateNotification(final String title,
			final String message, final int year, final int month, final int day,
			final int hour, final int minute,final int tag,final int badgeNumber) {

		Log.i("amber", "showDateNotification_start" + year + ":" + month + ":" + day + ":"
				+ hour + ":" + minute);

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				PendingIntent sender = getLocalPendingIntent(title, message,tag,badgeNumber);

				// 時間合わせ
				Calendar calendar = Calendar.getInstance();
				// The month passed in is 1-based and Calendar's is 0-based, so month 1 becomes
				// JANUARY. The time is device-local, seconds are 0, and milliseconds are left from
				// the current instant.
				calendar.set(year, month - 1, day, hour, minute, 0);

				// アラーム設定
				AlarmManager am = (AlarmManager) UnityPlayer.currentActivity
						.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						sender);
			}
		});

		Log.i("amber", "showDateNotification_end");

	}

	/**
	 * 通知キャンセル
	 */
	public static void cancelLocalNotification(final int tag) {

		Log.i("amber", "cancelLocalNotification");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Extras are not part of PendingIntent matching, so only the tag, used as request
				// code, and the receiver class identify the alarm to cancel.
				PendingIntent sender = getLocalPendingIntent(null, null, tag ,0);

				AlarmManager am = (AlarmManager) UnityPlayer.currentActivity
						.getSystemService(Context.ALARM_SERVICE);
				// This stops a pending alarm only; a notification already shown stays until
				// clearLocalNotification or cancelAllNotification removes it.
				am.cancel(sender);
			}
		});

		Log.i("amber", "cancelLocalNotification_end");

	}

	/**
	 * 受け取り済通知削除
	 */
	public static void clearLocalNotification(final int tag) {

		Log.i("amber", "clearLocalNotification");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {

				NotificationManager mNotificationManager = (NotificationManager) UnityPlayer.currentActivity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes a shown notification by ID: a local notification's tag, or a push's
				// notificationID.
				mNotificationManager.cancel(tag);
			}
		});

		Log.i("amber", "clearLocalNotification_end");
	}

	/**
	 * 受け取り済全通知削除
	 */
	public static void cancelAllNotification() {

		Log.i("amber", "cancelAllNotification");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {

				NotificationManager mNotificationManager = (NotificationManager) UnityPlayer.currentActivity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes every notification this app has shown, local or push, but leaves
				// scheduled alarms in place.
				mNotificationManager.cancelAll();
			}
		});

		Log.i("amber", "cancelAllNotification_end");
	}

	/**
	 * Builds the broadcast the alarm sends. Each extra's key is the text of a string resource
	 * looked up by name, and a missing resource only drops that extra with a log line. Tag and
	 * badge are decimal strings, and the badge is added only when positive.
	 */
	private static PendingIntent getLocalPendingIntent(String title,String message,final int tag,int badgeNumber)
	{

		Activity activity = UnityPlayer.currentActivity;
		Context context = activity.getApplicationContext();

		// インテントの記述
		Intent i = new Intent(context,LocalNotificationReceiver.class);

		// タイトル
		int id = context.getResources().getIdentifier("amb_titele_tag", "string",context.getPackageName());
		if (id != 0)
			i.putExtra(context.getResources().getString(id), title);
		else
			Log.i("amber", "err amb_titele_tag not found");

		//メッセージ
		id = context.getResources().getIdentifier("amb_msg_tag", "string",context.getPackageName());
		if (id != 0)
			i.putExtra(context.getResources().getString(id), message);
		else
			Log.i("amber", "err amb_msg_tag not found");

		//通知のID
		id = context.getResources().getIdentifier("amb_notificationID_tag", "string",context.getPackageName());
		if (id != 0)
			i.putExtra(context.getResources().getString(id), Integer.toString(tag));
		else
			Log.i("amber", "err amb_notificationID_tag not found");

		// バッチ数
		if( badgeNumber > 0){
			id = context.getResources().getIdentifier("amb_badgeNumber_tag", "string",context.getPackageName());
			if (id != 0)
				i.putExtra(context.getResources().getString(id), Integer.toString(badgeNumber));
			else
				Log.i("amber", "err amb_badgeNumber_tag not found");
		}


		// The tag is the request code, so each tag has its own pending intent; FLAG_CANCEL_CURRENT
		// cancels any existing one for that tag first, so the new extras take effect.
		PendingIntent sender = PendingIntent.getBroadcast(
				UnityPlayer.currentActivity, tag, i,
				PendingIntent.FLAG_CANCEL_CURRENT);

		return sender;
	}

	/**
	 * プッシュ通知
	 */
	//bundleデータからプッシュ通知処理
	public static void sendNotification(Context context,Bundle extras) {

		//データ設定

		// タイトル
		String title = "";
		String msg = "";
		String ticker = "";
		int notification_Id = 0;
		int badgeNumber= 0;

		// Each field is read from the bundle under the key its string resource names. If the
		// resource is missing, the field keeps its default; if the bundle lacks the key, the three
		// strings get null.
		int id = context.getResources().getIdentifier("amb_titele_tag", "string",context.getPackageName());
		if (id != 0)
			 title = extras.getString(context.getResources().getString(id));

		// メッセージ
		id = context.getResources().getIdentifier("amb_msg_tag", "string",context.getPackageName());
		if (id != 0)
			msg = extras.getString(context.getResources().getString(id));

		// ティカー対応
		id = context.getResources().getIdentifier("amb_ticker_tag", "string",context.getPackageName());
		if (id != 0)
			ticker = extras.getString(context.getResources().getString(id));

		// 通知ID
		id = context.getResources().getIdentifier("amb_notificationID_tag", "string",context.getPackageName());
		// The ID and badge arrive as decimal strings, for example "12" becomes 12; a missing or
		// non-numeric value makes parseInt throw NumberFormatException, which is not caught here.
		if (id != 0)
			notification_Id = Integer.parseInt(extras.getString(context.getResources().getString(id)));

		// バッチ数
		id = context.getResources().getIdentifier("amb_badgeNumber_tag", "string",context.getPackageName());
		if (id != 0)
			badgeNumber = Integer.parseInt(extras.getString(context.getResources().getString(id)));

		// With no message text, or no message key, the message falls back to the first value in
		// the bundle, whose order is not defined.
		if (msg == null || msg.isEmpty()) {
			for (String key : extras.keySet()) {
				// getString yields null when that first value is not a string, so msg can still be
				// null afterwards.
				msg = extras.getString(key);
				break;
			}
		}
		sendNotification(context, notification_Id, title, msg, ticker, badgeNumber);
	}

	//文字列を渡して通知
	public static void sendNotification(Context context,int notification_Id,String title,String msg,String ticker,int badgeNumber) {
		String icon_name = "";

		// The small icon is named by the amb_icon_name string resource; the last overload uses the
		// app icon whenever no drawable of that name exists.
		int id = context.getResources().getIdentifier("amb_icon_name", "string",context.getPackageName());
		if (id != 0)
			icon_name = context.getResources().getString(id);

		sendNotification(context, notification_Id, title, msg, ticker,
				badgeNumber, icon_name);
	}

	//タイトルが空の場合は、アプリ名を通知タイトルにして通知する
	public static void sendNotification(Context context,
			int notification_Id, String title, String msg, String ticker,
			int number, String icon_name) {

		Log.i("amber", "AmbPushNoticePlugin sendNotification()");

		// Tapping opens the app's launch activity; request code 0 and no flags make every
		// notification share one content PendingIntent.
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		PackageManager pm = context.getPackageManager();
		ApplicationInfo applicationInfo;
		// If the app's own package info cannot be read, the stack trace is printed and nothing is
		// posted.
		try {
			applicationInfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContentIntent(contentIntent);
		if (ticker != null) {
			if (ticker.isEmpty()) {
				builder.setTicker(msg);
			} else {
				builder.setTicker(ticker);
			}
		} else {
			builder.setTicker(msg);
		}
		int app_icon = applicationInfo.icon;
		int icon_id = context.getResources().getIdentifier(icon_name,
				"drawable", context.getPackageName());
		if (icon_id != 0) {
			builder.setSmallIcon(icon_id);
		} else {
			builder.setSmallIcon(app_icon);
		}
		// The large icon, the decoded app icon, is set only when SDK_INT is above HONEYCOMB (API
		// 11).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			Bitmap largeIcon = BitmapFactory.decodeResource(
					context.getResources(), app_icon);
			builder.setLargeIcon(largeIcon);
		}
		if (title != null) {
			if (title.isEmpty()) {
				builder.setContentTitle(applicationInfo.loadLabel(pm)
						.toString());
			} else {
				builder.setContentTitle(title);
			}
		} else {
			builder.setContentTitle(applicationInfo.loadLabel(pm).toString());
		}
		builder.setContentText(msg);
		builder.setNumber(number);
		builder.setWhen(System.currentTimeMillis());
		// Sound, vibration and lights use system defaults, and auto-cancel removes the
		// notification when the user taps it.
		builder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);
		// Posting under an ID already shown replaces that notification instead of adding a second
		// one.
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 通知は渡されたIDで表示する
		manager.notify(notification_Id,
				builder.build());

	}

}
