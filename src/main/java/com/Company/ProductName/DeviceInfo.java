/*
 * Reports battery and network state to Unity. initialize registers a broadcast receiver on the
 * current Unity activity; each battery or connectivity broadcast becomes a two-line string sent to
 * the GameObject "mgr" through UnitySendMessage. getNetwork is a separate query that reads Wi-Fi
 * and mobile state when called and returns a NetworkType code.
 */
package com.Company.ProductName;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.BatteryManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class DeviceInfo {

	/**
	 * Registers a new receiver on every call and always returns true; the data reaches Unity later
	 * as messages.
	 */
	public static boolean initialize() {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				// バッテリー
				if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
					// 残量を取得
					String battery = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
					// 最大値を取得
					battery += "\n" + String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
					
					// Unity側のコールバックを呼ぶ
					UnityPlayer.UnitySendMessage("mgr", "receiveBattery", battery);
					// The message is the level, then the scale, on two lines, with 0 for a missing
					// extra; for example, level 57 of scale 100 sends "57\n100".
					Log.d("DeviceInfo", battery);
					
				// ネットワーク
				} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connectMgr.getActiveNetworkInfo();
					String connection = "";
					// With no active network the message is "NONE\nfalse"; otherwise it is the
					// type name and the connected flag, such as "WIFI\ntrue".
					if (info == null) {
						connection = "NONE\nfalse";
					} else {
						String typeName = info.getTypeName();
						connection += typeName + "\n";
						boolean isConnected = info.isConnected();
						connection += String.valueOf(isConnected);
					}
					UnityPlayer.UnitySendMessage("mgr", "receiveNetwork", connection);
					Log.d("DeviceInfo", connection);
				}
			}
		};
		
		{
			Log.d("Plugin", "initialize -------------- 1 ----------------");
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Battery changes are a sticky broadcast, so registering also delivers the current
			// battery state right away.
			UnityPlayer.currentActivity.registerReceiver(receiver, filter);
		}
		
		return true;
	}
	
	/**
	 * The int codes getNetwork returns: 0 none, 1 Wi-Fi, 2 mobile.
	 */
	private enum NetworkType {
		// 接続なし
		NONE(0),
	
		// Wifi
		WIFI(1),
		
		// モバイルネットワーク
		MOBILE(2);
		
		private NetworkType(int value) {
			this.value = value;
		}
		private int value;
	};
	
	
	// ネットワークの取得
	public static int getNetwork() {
		ConnectivityManager connectMgr = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device without that radio, such as a wifi-only tablet, has no info for it: disconnected.
		State mobile = mobileInfo == null ? State.DISCONNECTED : mobileInfo.getState();
		State wifi = wifiInfo == null ? State.DISCONNECTED : wifiInfo.getState();
		
		int ret;
		// Wi-Fi wins when both are connected; any other mix, such as Wi-Fi CONNECTING with mobile
		// DISCONNECTED, falls through to NONE.
		if(mobile == State.DISCONNECTED && wifi == State.DISCONNECTED) {
			ret = NetworkType.NONE.value;
		} else if (wifi == State.CONNECTED) {
			ret = NetworkType.WIFI.value;
		} else if (mobile == State.CONNECTED) {
			ret = NetworkType.MOBILE.value;
		} else {
			ret = NetworkType.NONE.value;
		}
		return ret;
	}
}
