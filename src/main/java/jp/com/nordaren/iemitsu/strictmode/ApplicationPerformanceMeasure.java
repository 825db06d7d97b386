/*
 * Logs a line, then turns on StrictMode's default thread and VM policies, which log each violation
 * they detect.
 */
package jp.com.nordaren.iemitsu.strictmode;

import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

public class ApplicationPerformanceMeasure {

	public static void onCreate(Bundle savedInstanceState) {

		Log.d("ApplicationPerformanceMeasure", "StrictMode 有効");
		StrictMode.enableDefaults();
	}

}
