/*
 * Checks that MobileCarrier.getMobileCarrier turns the SIM operator code, set on Robolectric's
 * telephony shadow, into a carrier name. Three known codes map to fixed names, and any other code
 * gives the empty string.
 */
package com.nordaren.mobilecarrier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MobileCarrierTest {
	private ShadowTelephonyManager telephony;

	@Before
	public void startUnity() {
		// Setting up the activity runs the stub's onCreate, which makes it
		// UnityPlayer.currentActivity; the telephony shadow is taken from its application context.
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		telephony = shadowOf((TelephonyManager) activity.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void namesEachKnownOperator() {
		telephony.setSimOperator("44010");
		assertEquals("NTTドコモ", MobileCarrier.getMobileCarrier());
		telephony.setSimOperator("44020");
		assertEquals("ソフトバンクモバイル", MobileCarrier.getMobileCarrier());
		telephony.setSimOperator("44070");
		assertEquals("KDDI", MobileCarrier.getMobileCarrier());
	}

	@Test
	public void unknownOperatorGivesEmptyName() {
		// A code outside the three known ones gives "", not null.
		telephony.setSimOperator("31026");
		assertEquals("", MobileCarrier.getMobileCarrier());
	}
}
