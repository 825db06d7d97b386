/*
 * Copies a string to the system clipboard on the activity's UI thread. On API 11 and later it uses
 * android.content.ClipboardManager with a plain-text ClipData; on older versions it uses the
 * android.text ClipboardManager setText call.
 */
package jp.nordaren.iemitsu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Log;

@SuppressWarnings("deprecation")
public class ClipboardHelper {
	public static void clipboard(Activity activity, String url) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// HONEYCOMB is API level 11, the first level to offer ClipData and setPrimaryClip.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					copyToClipboard(activity, url);
				} else {
					copyToClipboardUnder11(activity, url);
				}
			}

			private void copyToClipboardUnder11(Activity activity, String text) {
				Log.d("ClipboardHelper", "Android3.0未満の処理でコピー");
				ClipboardManager clipboardManager = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(text);
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			private void copyToClipboard(Activity activity, String text) {
				Log.d("ClipboardHelper", "Android3.0以上の処理でコピー");
				// "text" is only the label describing the clip; the copied content is the second
				// argument.
				ClipData clip = ClipData.newPlainText("text", text);
				android.content.ClipboardManager cm = (android.content.ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(clip);
			}
		});
	}
}
