/*
 * These are the shared intent-extra keys and millisecond spans that AlarmReceiver and
 * SchedulingService use unqualified by implementing this interface. FIVE_MINUTES (300 000 ms) is
 * the lateness limit onReceive applies.
 */
package com.garmeno.ruba_pits.school_lastsuper.GroupAlarm;

public interface Constants {
    String EXTRA_STATUS = "_name";
    String EXTRA_GROUP_ID = "_groupid";
    String EXTRA_TIME = "_time";

    long FIVE_MINUTES = 5 * 60 * 1000;
    long ONE_MINUTE = 60 * 1000;

    int ALARM_ID = 1010;

    int NOTIFICATION_ID = 2010;
    int NOTIFICATION_ID2 = 2011;


}
