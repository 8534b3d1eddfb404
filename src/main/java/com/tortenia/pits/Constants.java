/*
 * Holds preference keys and endpoint strings, and sends error reports two ways. sene_error posts
 * the text remotely through Log_Error and also stores a shortened copy in the local ERROR table
 * through saveError.
 */
package com.tortenia.pits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.tortenia.pits.Log_error.Log_Error;
import com.tortenia.pits.database.ERROR;
import com.tortenia.pits.database.ErrorValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Constants {
    /**
     * These are keys into default shared preferences. The receivers treat TRACKING equal to "1" as
     * tracking on, and BOOT is set to "404" after a boot broadcast.
     */
    public static final String TRACKING = "track";
    public static final String FASTE_INTERVER = "faste_INTERVER";
    public static final String TIME_INTERVER = "time_INTERVER";
    public static final String GET_TYPE = "get_type";
    public static final String ROUTE_TYPE = "route_type";
    public static final String START_GET_DIRECTION = "start_get_direction";
    public static final String FIRST_RUN = "firstrun";
    public static final String EMERGENCY = "emergency";
    public static final String BUFFER = "buffer";
    public static final String DONTSTOP = "dontstop";
    public static final String INLOCATION = "inlocation";
    public static final String STARTSERVICETIME = "startservice";
    public static final String TIME_SELECT2 = "time_select2";
    public static final String TIME_NOTI = "time_noti";
    public static final String TIME_NOTI2 = "time_noti2";
    public static final String SEC_SERVICE = "sec_service";
    public static final String LOG_ERROR = "LOG_ERROR";
    public static final String NUMBER_OF_ATTEMPS = "NUMBER_OF_ATTEMPS";
    public static final String GPS = "gps";
    public static final String BOOT = "boot";
    public static final String TRIP_TIME = "trip_time";
    public static final String USER = "name";
    public static final String PASS = "pass";
    public static final String ACC = "acc_value";
    public static final String IMEI = "imei";
    public static final String LON = "lon";
    public static final String LAT = "lat";
    public static final String ODOMETER = "odometer";
    public static final String STATUS = "status";
    public static final String MSG = "msg";
    public static final String S_DALLASID = "s_dallasId";
    public static final String S_GROUPID = "s_groupId";
    public static final String S_BUSNAME = "s_busName";
    public static final String TYPE = "type";
    public static final String WS_URL = "https://tracking-api.example:8087/api/Tracking";
    public static final String WS_URL_ODD = "https://tracking-api.example:8077/api/Tracking";

    /**
     * The remote copy is prefixed with the stored user name, which is empty if unset, and runs on
     * the thread pool executor so several reports can proceed at once. It carries the full text;
     * only the local copy is trimmed.
     */
    public static void sene_error(String error_txt, Context context) {

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        String name = p.getString(Constants.USER, "");
        Log_Error log_error = new Log_Error(name + " " + error_txt);
       log_error.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Caps the local copy at 400 characters: a 1000-character error keeps characters 0 to 399,
        // and after the "error555 " prefix below the stored text is 409 characters long.
        if (error_txt.length() > 400) {
            error_txt = error_txt.substring(0, 400);
        }
        // Rows written through this path always use group "0", code "555" and type "0".
        Constants.saveError("error555 " + error_txt, "0", context, "555", "0");
    }

    /**
     * Inserts one row stamped with the current time in whole seconds since the epoch.
     */
    public static void saveError(String text, String groupId, Context context, String code, String type) {
        // Formatting and reparsing in GMT drops the milliseconds: a time of 12:00:00.750 formats
        // to seconds precision and parses back to exactly 12:00:00, so the division below yields
        // an exact second count.
        final SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sd.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date1 = sd.format(new Date());
        Date c = null;
        try {
            c = sd.parse(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Stays 0 if the parse threw, so the row is still inserted, with time "0".
        long second = 0;
        if (c != null)
            second = c.getTime() / 1000;


        ErrorValue errorValue = new ErrorValue(String.valueOf(second), groupId, text, type, code, "0", "0");
        ERROR.getInstance(context).insert(errorValue);
    }

}
