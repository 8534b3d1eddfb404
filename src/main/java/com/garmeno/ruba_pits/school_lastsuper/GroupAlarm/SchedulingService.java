/*
 * This IntentService is started by AlarmReceiver through startWakefulService, with the group name
 * and id as extras. onHandleIntent runs on a worker thread: it reads the current time in the
 * default time zone and then releases the wake lock. AlarmReceiver has held that lock since
 * onReceive, and it stays held until this call.
 */
package com.garmeno.ruba_pits.school_lastsuper.GroupAlarm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.TimeZone;

public class SchedulingService extends IntentService implements Constants {
    public static final String TAG = "Scheduling Demo";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;


    public SchedulingService() {
        super("SchedulingService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        AlarmReceiver.completeWakefulIntent(intent);
    }


    private void sendNotification(String date, String name) {


    }
}
