/*
 * Two static checks on device state: whether a network is connected or connecting, and whether the
 * GPS location provider is enabled.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Utils {
	
	
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that is still connecting also counts as online, so true does not promise that
		// a request will succeed. The caller's class name is used as the log tag.
		if (cm != null && cm.getActiveNetworkInfo() != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				Log.d(context.getClass().getSimpleName(), "Internet is available ");
				return true;
			}
		}
		return false;
	}
	
	public static boolean CheckGpsStatus(Context context){
		 boolean gpsSt = false;
		 LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		    // Only the GPS provider is checked, so the method returns false even when
		    // network-based location is on.
		    if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
		        gpsSt = true;
		    }
		    return gpsSt;
	}
	
}
