/*
 * Checks that ApplicationPerformanceMeasure.onCreate, called with null once the Unity activity
 * exists, puts thread and VM policies in force that differ from the lax ones. The policies are
 * compared by their printed form.
 */
package jp.com.nordaren.iemitsu.strictmode;

import static org.junit.Assert.assertNotEquals;

import android.os.StrictMode;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationPerformanceMeasureTest {

	@After
	public void relax() {
		// Both policies are put back after each test, so the strict ones set by onCreate are not
		// left in force.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	@Test
	public void onCreatePutsStrictModeDefaultsInForce() {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		ApplicationPerformanceMeasure.onCreate(null);
		assertNotEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString());
		assertNotEquals(StrictMode.VmPolicy.LAX.toString(), StrictMode.getVmPolicy().toString());
	}
}
