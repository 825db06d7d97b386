/*
 * Receives the alarm broadcasts that AlarmHelper schedules and turns the "title,message" extra
 * into a status-bar notification. Tapping the notification opens the app's launch activity.
 * notification_id serves both as the PendingIntent request code and as the id given to notify,
 * which is why AlarmHelper.clearLocalNotification can remove the notification by its tag. When the
 * extra contains no comma, nothing is posted.
 */
package jp.nordaren.iemitsu;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.R;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    @SuppressLint("InlinedApi")
	@Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("AlarmHelper", "ローカル通知受信開始");
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Falls back to 0 when the extra is missing.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
                
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, launchIntent, 0);

        System.out.println("message:"+message);
        
        // The limit of 2 splits only at the first comma; for example, "Event,Come back, now" gives
        // title "Event" and text "Come back, now".
        String[] m = message.split(",", 2);
        
        // A message with no comma yields a single element, so no notification is built or shown.
        if(m.length > 1)
        {
        	// The deprecated constructor sets the icon, the ticker text shown on arrival, and the
        	// timestamp.
        	@SuppressWarnings("deprecation")
			Notification notification = new Notification(R.drawable.app_icon, m[1], System.currentTimeMillis());
        	//更新後の情報を通知バーに反映（Notification Barのアイコンとステータス部分の上半分）
			notification.setLatestEventInfo(context, m[0], m[1], pendingIntent);
			
            System.out.println("AlarmTitleName1:"+context.getString(R.layout.main));
            System.out.println("AlarmTitleName2:"+R.layout.main);
			
			//タスク実行
			manager.notify(notificationId, notification);
        }
        
        
        Log.d("AlarmHelper", "ローカル通知受信終了");
    }
}
