/*
 * Reads the SIM operator code through the current Unity activity and maps three fixed codes to
 * display names; any other code yields an empty string.
 */
package com.nordaren.mobilecarrier;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MobileCarrier {

    public static String getMobileCarrier() {

    	Log.d("Unity", "getMobileCarrier");

    	Activity activity = UnityPlayer.currentActivity;
		TelephonyManager tm = (TelephonyManager)activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		String ret_carrier = "";
	    if ( tm.getSimOperator().equals("44010") )
	    {
	         ret_carrier = "NTTドコモ";
	    }
	    else if ( tm.getSimOperator().equals("44020") )
	    {
	        ret_carrier = "ソフトバンクモバイル";
	    }
	    else if ( tm.getSimOperator().equals("44070") )
	    {
	        ret_carrier = "KDDI";
	    }

	    return ret_carrier;
    }
}
