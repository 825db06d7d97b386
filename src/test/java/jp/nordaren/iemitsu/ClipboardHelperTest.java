/*
 * Checks that ClipboardHelper.clipboard, given the Unity activity and a text, puts that text into
 * the first item of the primary clip, read back through the activity's ClipboardManager.
 */
package jp.nordaren.iemitsu;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHelperTest {

	@Test
	public void clipboardMakesTheTextThePrimaryClip() {
		// setup runs the stub's onCreate, which sets UnityPlayer.currentActivity, used as the
		// context below.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		ClipboardHelper.clipboard(UnityPlayer.currentActivity, "https://example.com/invite?code=42");
		ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://example.com/invite?code=42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
