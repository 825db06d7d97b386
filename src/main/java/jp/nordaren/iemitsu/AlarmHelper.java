/*
 * Schedules and cancels local notifications for a Unity game through AlarmManager, and clears
 * notifications already shown through NotificationManager. Each public method posts its work to
 * the UI thread of UnityPlayer.currentActivity, so the method returns and logs its end before the
 * alarm is actually set or cancelled. The scheduling methods join the title and message with a
 * comma and hand that string and the tag to getPendingIntent. The resulting broadcast reaches
 * LocalNotificationReceiver, which splits the string again at its first comma. The tag is used
 * both as the PendingIntent request code and as the notification id, so the same tag links an
 * alarm, its cancellation and the notification it produces.
 */
package jp.nordaren.iemitsu;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Date;

public class AlarmHelper {
	/**
	 * Fires once, `interval` seconds after the call; for example, 3600 schedules the alarm one
	 * hour from now.
	 */
	public static void showLocalNotification(final String title, final String message, final int interval, final int tag) {
        Log.d("AlarmHelper", "showLocalNotification_start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
            	// Builds "title,message"; the receiver treats the text before the first comma as
            	// the title.
            	String m = title.concat(",");
            	m = m.concat(message);
            	
    			String[] parts = message.split(",", 2);
                
                System.out.println("tesmes:"+parts[0]);
    			
                PendingIntent sender = getPendingIntent(m, tag);
                
                System.out.println("message:"+m);
                
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Calendar.add carries any overflow into minutes, hours and days, so large
                // intervals work as plain second offsets.
                calendar.add(Calendar.SECOND, interval);

                AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP takes a wall-clock time and wakes the device, so the alarm fires even
                // while the screen is off.
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            }
        });
        Log.d("AlarmHelper", "showLocalNotification_end");
	}
	
	/**
	 * Repeats every day at `interval` seconds after today's local midnight. For example, 32400
	 * gives 09:00, from tomorrow if that time has passed today.
	 */
	public static void showDailyNotification(final String title, final String message, final int interval, final int tag) {
        Log.d("AlarmHelper", "showLocalDailyNotification_start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
            	String m = title.concat(",");
            	m = m.concat(message);
            	
                PendingIntent sender = getPendingIntent(m, tag);
                
                System.out.println("message:"+m);
                
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Resetting hour, minute and second moves the calendar to today's local midnight
                // before the offset is added.
                calendar.set(Calendar.HOUR_OF_DAY,0);
                calendar.set(Calendar.MINUTE,0);
                calendar.set(Calendar.SECOND,0);
                // Offsets beyond one day roll over; for example, 90000 seconds gives 01:00
                // tomorrow.
                calendar.add(Calendar.SECOND, interval);
                // If the time has already passed today, for example 3600 (01:00) when the call is
                // made at 10:00, the first alarm moves to 01:00 tomorrow.
                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                
                System.out.println("AlarmDataTime:"+calendar.getTimeInMillis());

                AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
                // The period is one day.
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
            }
        });
        Log.d("AlarmHelper", "showLocalNotification_end");
	}

	/**
	 * Fires once at the absolute instant held by `date`. AlarmManager triggers a time that is
	 * already past right away.
	 */
	public static void showDateNotification(final String title, final String message, final Date date, final int tag) {
        Log.d("AlarmHelper", "showDateNotification_start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
            	String m = title.concat(",");
            	m = m.concat(message);
            	
    			String[] parts = message.split(",", 2);
                
                System.out.println("message1:"+parts[0]);
                
                PendingIntent sender = getPendingIntent(m, tag);
                
                System.out.println("message2:"+m);
                
                Calendar alarm_calendar = Calendar.getInstance();
                
                // The calendar holds the same instant as date, so getTimeInMillis below equals
                // date.getTime().
                alarm_calendar.setTime(date); 
                
                System.out.println("AlarmDataTime:"+alarm_calendar.getTimeInMillis());

                AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, alarm_calendar.getTimeInMillis(), sender);
            }
        });
        Log.d("AlarmHelper", "showDateNotification_end");
	}

	/**
	 * Builds a PendingIntent with the same tag and target. Alarm matching ignores extras, so the
	 * null message still matches the scheduled alarm. A notification that is already shown stays;
	 * clearLocalNotification removes that.
	 */
	public static void cancelLocalNotification(final int tag) {
		Log.d("AlarmHelper", "cancelLocalNotification");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
            	PendingIntent sender = getPendingIntent(null, tag);
            	
                AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
                am.cancel(sender);
            }
        });
        Log.d("AlarmHelper", "cancelLocalNotification_end");
	}
	
	/**
	 * Removes a shown notification whose id is `tag`, which is the id the receiver passes to
	 * notify. A pending alarm is not affected.
	 */
	public static void clearLocalNotification(final int tag) {
		Log.d("AlarmHelper", "clearLocalNotification");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {	
            	NotificationManager mNotificationManager =
            		    (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            	
            	mNotificationManager.cancel(tag);
            }
        });
        Log.d("AlarmHelper", "clearLocalNotification_end");
	}

	/**
	 * Removes every notification this app has shown. Scheduled alarms stay pending.
	 */
	public static void cancelAllNotification() {
		Log.d("AlarmHelper", "cancelAllNotification");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {	
            	NotificationManager mNotificationManager =
            		    (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            	
            	mNotificationManager.cancelAll();
            }
        });
        Log.d("AlarmHelper", "cancelAllNotification_end");
	}

    /**
     * The request code is the tag, so each tag owns one PendingIntent slot. FLAG_CANCEL_CURRENT
     * cancels any existing PendingIntent in that slot and creates a new one, so the new message
     * extra takes effect.
     */
    private static PendingIntent getPendingIntent(String message, int tag)
    {
        Intent i = new Intent(UnityPlayer.currentActivity.getApplicationContext(), LocalNotificationReceiver.class);
        i.putExtra("notification_id", tag);
        i.putExtra("message", message);
        PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, tag, i, PendingIntent.FLAG_CANCEL_CURRENT);
        
        return sender;
    }
}
