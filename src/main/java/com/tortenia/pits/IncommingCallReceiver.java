/*
 * Follows phone state broadcasts to tell incoming calls from outgoing ones. While tracking is "1",
 * it sends a matching emergency message through LocationService. Call state lives in static fields
 * because each broadcast can arrive at a new receiver instance.
 */
package com.tortenia.pits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;

public class IncommingCallReceiver extends BroadcastReceiver  {

    private static final String TAG = "TAG";

    Context mContext;

    private static boolean isOutCalling = false;
    private static boolean isRinging = false;
    private static long callStartTime = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String state = intent.getStringExtra("state");
            Log.d(TAG, "onReceive: call "+state);

            // Ringing marks the call as incoming. Off-hook with no ringing before it counts as
            // outgoing, which is why isRinging must be cleared on idle.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                isOutCalling = false;
                isRinging = true;
                send_msg("incoming call",context);
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && !isRinging) {
                isOutCalling = true;
                // Seconds since the epoch: a call started at 1000 that goes idle at 1065 logs a
                // duration of 65.
                callStartTime = Calendar.getInstance().getTimeInMillis() / 1000;
                send_msg("outgoing call",context);
            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                isRinging = false;
                if (isOutCalling) {
                    long time = Calendar.getInstance().getTimeInMillis() / 1000;
                    long total_time = time - callStartTime;
                    Log.d(TAG, "onReceive: call"+total_time);
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Does nothing unless tracking is "1" and a service instance exists; the message is sent with
     * "-1" and "0" as its other arguments.
     */
    public void send_msg(String msg, Context context){
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        String track = p.getString(Constants.TRACKING, "");
        if (track.equals("1")) {
            LocationService locationService = LocationService.getservices();
            if (locationService != null) {
                locationService.send_msg_emergency(msg, "-1", "0");
            }
        }
    }
}
