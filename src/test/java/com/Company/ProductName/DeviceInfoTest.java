/*
 * Checks DeviceInfo against Robolectric's battery and connectivity shadows, reading its reports
 * back from the lines that the UnityPlayer stub logs under tag Unity. initialize must pass on the
 * sticky battery broadcast, then one network report per connectivity broadcast. getNetwork must
 * map the mobile and Wi-Fi states to 0 for none, 1 for Wi-Fi or 2 for mobile.
 */
package com.Company.ProductName;

import static org.junit.Assert.assertEquals;
import static example.Device.logs;
import static example.Device.network;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	private UnityPlayerActivity activity;
	private ShadowConnectivityManager connectivity;

	@Before
	public void startUnity() {
		// Each test gets a new activity, which the stub makes UnityPlayer.currentActivity; the
		// connectivity shadow comes from it, so the test can set networks.
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	@Test
	public void initializeReportsBatteryAndNetworkToMgr() {
		// The broadcast is sticky, so initialize's receiver still gets it when it registers
		// afterwards; level 80 of scale 100 is expected as the message "80\n100".
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		DeviceInfo.initialize();
		// Receivers run on the main looper; idling it delivers the pending broadcast before the
		// next step changes the network.
		shadowOf(Looper.getMainLooper()).idle();

		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, DetailedState.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// A null active network is how no connection shows, reported as NONE and false.
		connectivity.setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// The list must match exactly and in order: one battery report, then one network report
		// per connectivity broadcast.
		assertEquals(List.of("mgr.receiveBattery(80\n100)", "mgr.receiveNetwork(WIFI\ntrue)",
				"mgr.receiveNetwork(NONE\nfalse)"), logs("Unity"));
	}

	// A null mobile state is a device without a mobile radio.
	private int networkWith(DetailedState mobile, DetailedState wifi) {
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile == null ? null : network(ConnectivityManager.TYPE_MOBILE, mobile));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
		return DeviceInfo.getNetwork();
	}

	@Test
	public void getNetworkAnswersNoneWifiOrMobile() {
		assertEquals(0, networkWith(DetailedState.DISCONNECTED, DetailedState.DISCONNECTED));
		// With both connected the answer is 1, so Wi-Fi wins over mobile.
		assertEquals(1, networkWith(DetailedState.CONNECTED, DetailedState.CONNECTED));
		// Mobile connected and Wi-Fi down gives 2.
		assertEquals(2, networkWith(DetailedState.CONNECTED, DetailedState.DISCONNECTED));
		// A network still connecting counts as none.
		assertEquals(0, networkWith(DetailedState.DISCONNECTED, DetailedState.CONNECTING));
		// A device with no mobile network info still answers 1 for connected Wi-Fi.
		assertEquals(1, networkWith(null, DetailedState.CONNECTED));
	}
}
