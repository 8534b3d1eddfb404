/*
 * This receiver schedules exact wake-up alarms at each group's start and end time on working days,
 * and handles them when they fire. setAlarm reads seven day flags from "working_days" and loads
 * group times. It registers one PendingIntent per future time with request codes 0, 1, 2 and so
 * on, then saves the count as "alarm_id" so cancelAlarm can remove them. onReceive starts
 * SchedulingService under a wake lock when the alarm arrives on time, then cancels and rebuilds
 * the whole schedule. It finally calls set_status, which opens AlarmDialog or adds to the one
 * already open. If a day has nothing left to schedule, setAlarm moves on to the next day by
 * calling itself.
 */
package com.garmeno.ruba_pits.school_lastsuper.GroupAlarm;

import static android.content.ContentValues.TAG;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_groups;
import com.garmeno.ruba_pits.school_lastsuper.Models.GroupTimeValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends WakefulBroadcastReceiver implements Constants {
    /**
     * This is set lazily from the ALARM_SERVICE system service by setAlarm or cancelAlarm.
     */
    private AlarmManager alarmMgr;
    /**
     * Each PendingIntent created in setAlarm or cancelAlarm overwrites this field, so it holds
     * only the last one.
     */
    private PendingIntent alarmIntent;
    private NotificationManager mNotificationManager;

    /**
     * Holds the Date.toString() form of the most recently scheduled alarm time.
     */
    public String noti="";
    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra(EXTRA_STATUS);
        String id=intent.getStringExtra(EXTRA_GROUP_ID);
        // -1 marks an intent with no time extra, which skips the lateness check below.
        long time=intent.getLongExtra(EXTRA_TIME,-1);
        Log.d(TAG, "getCalendarTimestamp  Status : " +name);
        boolean error=false;

        long now = System.currentTimeMillis();
        if (time!=-1)
        {
            // Example: an alarm set for 08:00:00 that arrives at 08:07:00 is off by 420 000 ms.
            // That exceeds FIVE_MINUTES (300 000), so SchedulingService is not started. Arriving
            // at 08:03:00, it is started.
            if (Math.abs(now - time) > FIVE_MINUTES)
            {
                error=true;
            }
        }
        if (!error) {
            Intent today = new Intent(context, SchedulingService.class);
            today.putExtra(EXTRA_STATUS, name);
            today.putExtra(EXTRA_GROUP_ID, id);
            startWakefulService(context, today);
        }
        // Cancel, reschedule and status run whether or not the alarm was late. Each delivery
        // therefore rebuilds the schedule from the current time and the stored group times.
        cancelAlarm(context);
        setAlarm(context,null);
        set_status(context,name,id);

    }

    private void set_status(Context context,String name,String id)
    {

        Log.d(TAG, "set_status: show notifivation start group work time"+name);

        // Traced case by case, the two branches notify for any non-null active value except "1".
        // When active is "0", the first branch fires if id differs from the stored "groupid", and
        // the second fires if it matches.
        if (name!=null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String group_id_active=prefs.getString("groupid","");
            Insert_groups insert_groups= new Insert_groups(context);
            String active=insert_groups.isGroupActive(id);

            if (id!=null) {
                if (!id.equals(group_id_active) && active.equals("0"))
                {
                    sendNotification(context,name);

                }else if (!active.equals("1"))
                {
                    sendNotification(context,name);
                }
            }

        }
    }

    private void sendNotification(Context context,String name)
    {
        Intent intent = new Intent(context, AlarmDialog.class);
        intent.putExtra("msg", String.valueOf(name));
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context, which
        // is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // While AlarmDialog is between its onStart and onDestroy, the name goes to it as a local
        // broadcast instead of starting a second dialog.
        if (!AlarmDialog.active) {
            context.startActivity(intent);
        }else
        {
            // The action is the package name, matching the filter AlarmDialog registers. Note that
            // the extra key here is "message", not "msg".
            Intent intents = new Intent(context.getPackageName());
            intents.putExtra("message", name);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intents);
        }
    }


    public void setAlarm(Context context,Calendar c)
    {
        // Any exception inside is swallowed. Alarms already registered stay set, and alarm_id is
        // not updated.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The default "0" fails the 13-character check below, so with no saved days nothing is
            // scheduled.
            String working_days=prefs.getString("working_days","0");
            Work_time(context);
            // A valid value is seven comma-separated flags, such as "1,1,1,1,1,0,0", which is
            // exactly 13 characters. An all-zero value skips scheduling and the next-day search.
            if (!(working_days==null) && !working_days.equals("0,0,0,0,0,0,0")
                    && !(working_days.length()!=13) ){
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent intent = new Intent(context, AlarmReceiver.class);

                // cal is the fixed "now" that every candidate time is compared against, including
                // in recursive calls for later days.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                Calendar alarm_time = Calendar.getInstance();
                alarm_time.setTimeInMillis(System.currentTimeMillis());
                // When c is given, alarm_time refers to the caller's calendar itself, not a copy.
                if (c!=null)
                {
                    alarm_time=c;
                }

                // This is null when alarm_time's day is not flagged as a working day.
                ArrayList<GroupTimeValue> group_times=set_day_alrm(alarm_time,context);

                boolean alarm;
                int i;
                if (group_times!=null && group_times.size()>0) {
                    alarm=false;
                    i=0;

                    // Example: at 09:00 on a working day with one group from 07:30 to 12:00, 07:30
                    // is past, so alarm is false. 12:00 is then scheduled with request code 0, and
                    // i becomes 1, which is later saved as alarm_id.
                    for (int l = 0; l < group_times.size(); l++) {
                        String name_group;
                        String id_group;
                        // A start time of "0" means the group has none, and the else branch clears
                        // alarm.
                        if(!group_times.get(l).getGroupstime().equals("0")) {

                            // Only hour and minute change, so every group's time lands on the date
                            // already held in alarm_time.
                            alarm_time = getCalendarTimestamp(alarm_time.getTimeInMillis(),
                                    group_times.get(l).getGroupstime(),context);

                            // Times already past, or equal to now, are not scheduled.
                            if (alarm_time.after(cal)) {
                                name_group = group_times.get(l).getGroup_name();
                                id_group = group_times.get(l).getGroup_id();
                                alarm = true;
                            } else {
                                name_group = null;
                                id_group = null;
                                alarm = false;
                            }

                            if (alarm) {
                                intent.putExtra(EXTRA_STATUS, name_group);
                                intent.putExtra(EXTRA_GROUP_ID, id_group);
                                intent.putExtra(EXTRA_TIME, alarm_time.getTimeInMillis());
                                noti=alarm_time.getTime().toString();
                                // Each scheduled alarm takes the next request code i. Distinct
                                // codes keep the PendingIntents apart even though they share one
                                // target class. FLAG_CANCEL_CURRENT replaces any older
                                // PendingIntent with the same code, so the new extras take effect.
                                alarmIntent = PendingIntent.getBroadcast(context
                                        ,i++, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                                // Above LOLLIPOP_MR1 the alarm may fire during Doze. Above
                                // JELLY_BEAN_MR2, plain set() may be deferred, so setExact is
                                // used. Older versions use set, which is exact there.
                                if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm_time.getTimeInMillis(),
                                            alarmIntent);
                                } else if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarm_time.getTimeInMillis(),alarmIntent);
                                } else {
                                    alarmMgr.set(AlarmManager.RTC_WAKEUP, alarm_time.getTimeInMillis(),alarmIntent);
                                }

                                Log.d(TAG, "getCalendarTimestamp: " + alarm_time.getTimeInMillis() / 1000);
                                // BootReceiver is enabled once any alarm is scheduled.
                                // DONT_KILL_APP keeps the app process alive while the component
                                // state changes.
                                ComponentName receiver = new ComponentName(context, BootReceiver.class);
                                context.getPackageManager().setComponentEnabledSetting(receiver,
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                            }

                        } else {
                            name_group = null;
                            id_group = null;
                            alarm = false;
                        }

                        // Unlike the start-time step, this step has no else branch. So when the
                        // end time is not after now, alarm and the group name keep the values left
                        // by the start-time step.
                        if(!group_times.get(l).getGroupetime().equals("0")) {

                            alarm_time = getCalendarTimestamp(alarm_time.getTimeInMillis(),
                                    group_times.get(l).getGroupetime(),context);

                            if (alarm_time.after(cal)) {
                                name_group = group_times.get(l).getGroup_name();
                                id_group = group_times.get(l).getGroup_id();
                                alarm = true;
                            }

                            if (alarm) {
                                intent.putExtra(EXTRA_STATUS, name_group);
                                intent.putExtra(EXTRA_GROUP_ID, id_group);
                                intent.putExtra(EXTRA_TIME, alarm_time.getTimeInMillis());
                                noti=alarm_time.getTime().toString();
                                alarmIntent = PendingIntent.getBroadcast(context,
                                        i++, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm_time.getTimeInMillis(),
                                            alarmIntent);
                                } else if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarm_time.getTimeInMillis(),alarmIntent);
                                } else {
                                    alarmMgr.set(AlarmManager.RTC_WAKEUP, alarm_time.getTimeInMillis(),alarmIntent);
                                }

                                Log.d(TAG, "getCalendarTimestamp: " + alarm_time.getTimeInMillis() / 1000);
                                ComponentName receiver = new ComponentName(context, BootReceiver.class);
                                context.getPackageManager().setComponentEnabledSetting(receiver,
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                            }

                        }

                    }
                }else {
                    i=0;
                    Log.d(TAG, "setAlarm: no time");
                    // A null list, meaning a non-working day, leaves alarm false and starts the
                    // next-day search. An empty list on a working day sets alarm true, which stops
                    // the search and saves alarm_id as 0.
                    alarm=group_times!=null;
                }
                // nothing left to schedule on this day: try the next one
                if (!alarm && i==0)
                {
                    // Only the date advances, because each group time on the next call resets hour
                    // and minute. With i equal to 0, the day moves on only when nothing at all was
                    // scheduled.
                    alarm_time.add(Calendar.DATE,1);
                    setAlarm(context,alarm_time);
                    return;
                }

                SharedPreferences.Editor editor=prefs.edit();
                // This stores how many alarms were scheduled. cancelAlarm later cancels request
                // codes 0 through this value.
                editor.putInt("alarm_id",i);
                editor.apply();
            }
        }catch (Exception e)
        {

        }

    }

    /**
     * Keeps the date of t and replaces the time of day with "HH:mm" from time, zeroing seconds and
     * milliseconds. For example, t on some Tuesday with "14:05" gives that Tuesday at
     * 14:05:00.000. Parsing stops at the first field that fails: "abc" returns t unchanged, while
     * "7" sets hour 7 but keeps t's minutes, seconds and milliseconds.
     */
    private Calendar getCalendarTimestamp(long t,String time,Context context)
    {

        Date d=new Date(t);

        Calendar cal=Calendar.getInstance();
        cal.setTime(d);
        try {

            String[] times = time.split(":");

            cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0]));
            cal.set(Calendar.MINUTE, Integer.valueOf(times[1]));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }catch (Exception e)
        {

        }

        return cal;
    }

    /**
     * Returns all group times when the day of calendar is flagged "1" in working_days, else null.
     * Flags are indexed by DAY_OF_WEEK − 1, so the first flag is Sunday.
     */
    public ArrayList<GroupTimeValue> set_day_alrm(Calendar calendar,Context context)
    {
        // Group times are loaded before the day check, so the database is read even on days that
        // return null.
        ArrayList<GroupTimeValue> group_times=Work_time(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String working_days=prefs.getString("working_days","");

        int day = calendar.get(Calendar.DAY_OF_WEEK);//today
        String today=String.valueOf(day);
        String[] value=working_days.split(",");

        // Example: a Monday has DAY_OF_WEEK 2 and reads value[1].
        if (value[day-1].equals("1"))
        {
            return group_times;
        }
        return null;
    }

    public void start_end_service_between_time(ArrayList<GroupTimeValue> ar,Context context)
    {

        Calendar now = Calendar.getInstance();

        for (int l = 0; l < ar.size(); l++) {
            if(!ar.get(l).getGroupstime().equals("0")
                    || !ar.get(l).getGroupetime().equals("0")) {

                Calendar cal1=getCalendarTimestamp(
                        now.getTimeInMillis(),ar.get(l).getGroupstime(),context);
                Calendar cal2=getCalendarTimestamp(
                        now.getTimeInMillis(),ar.get(l).getGroupetime(),context);

            }
        }

    }

    /**
     * Every call opens a new Insert_groups on the given context and returns its GroupsTime() list,
     * so each caller reads the stored times afresh.
     */
    public ArrayList<GroupTimeValue> Work_time(Context context)
    {
        Insert_groups insert_groups=new Insert_groups(context);
        return insert_groups.GroupsTime();
    }

    /**
     * Cancels request codes 0 through alarm_id inclusive, which is one more than the count
     * setAlarm saved. For example, alarm_id 2 cancels codes 0, 1 and 2.
     */
    public void cancelAlarm(Context context) {
        Log.d(TAG, "cancelAlarm: ");
        // alarmMgr is still null on an instance where setAlarm has not run, so the service is
        // looked up here.
        if (alarmMgr==null)
        {
            alarmMgr= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int alarm_id=prefs.getInt("alarm_id",0);
        Log.d(TAG, "cancelAlarm: "+alarm_id);
        if (alarmMgr!= null) {

            for (int i=0;i<=alarm_id;i++) {

                Intent intent = new Intent(context, AlarmReceiver.class);
                // Extras are not compared when matching PendingIntents. A PendingIntent with the
                // same request code and target class therefore matches the scheduled one, and
                // cancel removes it even without the group extras.
                alarmIntent = PendingIntent.getBroadcast(context, i, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                alarmMgr.cancel(alarmIntent);
            }
        }
    }

}
