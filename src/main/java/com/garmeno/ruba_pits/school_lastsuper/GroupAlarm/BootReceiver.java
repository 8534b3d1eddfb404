package com.garmeno.ruba_pits.school_lastsuper.GroupAlarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a restart. AlarmReceiver enables this receiver whenever it sets an alarm,
 * and on boot it sets the group alarms again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new AlarmReceiver().setAlarm(context, null);
        }
    }
}
