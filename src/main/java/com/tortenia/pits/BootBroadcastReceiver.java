/*
 * Records the boot state in default shared preferences when a broadcast arrives. When tracking is
 * on, it also restarts LocationService and asks any running instance to buffer a boot status.
 */
package com.tortenia.pits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import static android.content.ContentValues.TAG;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        String track = p.getString(Constants.TRACKING, "");
        SharedPreferences.Editor editor = p.edit();
        // commit writes synchronously, so BOOT holds "404" before the service is started below;
        // this write happens even when tracking is off.
        editor.putString(Constants.BOOT, "404");
        editor.commit();
        Log.d(TAG, "onReceive: BootBroadcastReceiver ");
        // Only the exact value "1" means tracking is on; an unset key reads as "" and skips the
        // restart.
        if (track.equals("1")) {
            Log.d(TAG, "onReceive: BootBroadcastReceiver  start");
            Intent serviceIntent = new Intent(context, LocationService.class);
            serviceIntent.putExtra("boot", "404");
            // A failure to start the service is swallowed, and the instance lookup below still
            // runs.
            try {
                context.startService(serviceIntent);
            } catch (Exception e) {

            }
            // startService returns before the service is created, so this can be null; the boot
            // state is then kept only in the preference written above.
            LocationService locationService = LocationService.getservices();
            if (locationService != null) {
                Log.d(TAG, "onReceive: done");
                locationService.save_status_in_buffer("404","0");
            } else {
                Log.d(TAG, "onReceive: error run ");
            }
        }
    }
}
