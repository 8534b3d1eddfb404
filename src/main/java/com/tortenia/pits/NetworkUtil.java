package com.tortenia.pits;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Type of the active network as text for the row's msg: "wifi", "mobile", another type's
     * name, or "not connected".
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "not connected";
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            return "not connected";
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return activeNetwork.getTypeName();
    }
}
