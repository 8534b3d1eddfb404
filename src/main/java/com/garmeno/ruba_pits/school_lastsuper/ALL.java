package com.garmeno.ruba_pits.school_lastsuper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garmeno.ruba_pits.school_lastsuper.Bus_to_php.AsyncResponseBus;
import com.garmeno.ruba_pits.school_lastsuper.Bus_to_php.SEND_BUS_PHP;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_groups;
import com.garmeno.ruba_pits.school_lastsuper.GroupAlarm.AlarmReceiver;
import com.garmeno.ruba_pits.school_lastsuper.Send_Attendance_To_Php.Send_Attendance;
import com.garmeno.ruba_pits.school_lastsuper.Student_list.CustomerListAdapter;
import com.garmeno.ruba_pits.school_lastsuper.listview.Item;
import com.tortenia.pits.GET_Distance.GEOF_INFO;
import com.tortenia.pits.LocationService;
import com.tortenia.pits.database.GEOF;
import com.tortenia.pits.database.GEOFVALUE;
import com.tortenia.pits.database.ORDER_GEOF;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers of the app screens: messages, waiting dialog, the tracking service, the trip
 * state kept in the default preferences, logout, alarms, GPS prompts and attendance shortcuts.
 */
public class ALL {

    /**
     * Punctuation accepted by txt_filter besides letters, digits and white space. The Arabic
     * comma, semicolon and question mark are included.
     */
    private static final String ALLOWED_PUNCTUATION = ".,-_()?!:;'\"/@#&+\u060C\u061B\u061F";

    /**
     * Shows the text in the mycustom_toast layout at the bottom of the screen, as the card reader
     * does for an unknown card. Must run on the UI thread.
     */
    public static void show_custom_msg(Context context, Activity activity, String msg) {
        View layout = activity.getLayoutInflater().inflate(R.layout.mycustom_toast, null);
        TextView toast_msg = (TextView) layout.findViewById(R.id.toast_msg);
        toast_msg.setText(msg);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Stores an error row in table "error" (sent later with page=save_error). Same arguments and
     * row as com.tortenia.pits.Constants.saveError: text, group id, context, error code, leg.
     */
    public static void saveError(String text, String groupId, Context context, String code, String type) {
        com.tortenia.pits.Constants.saveError(text, groupId, context, code, type);
    }

    /**
     * A "loading" dialog that cannot be cancelled. It is returned without being shown; the
     * caller shows and dismisses it.
     */
    public static AlertDialog show_wait_loading(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress));
        layout.addView(progressBar);

        TextView text = new TextView(context);
        text.setText(context.getResources().getString(R.string.str19));
        text.setPadding(padding, 0, padding, 0);
        layout.addView(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(layout);
        return builder.create();
    }

    /**
     * Input filter for names and messages: letters (Arabic included), digits, white space, the
     * marks that go with letters and simple punctuation pass; anything else (emoji, symbols) is
     * dropped.
     */
    public static InputFilter txt_filter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder(end - start);
                boolean dropped = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    int kind = Character.getType(c);
                    if (Character.isLetterOrDigit(c) || Character.isWhitespace(c)
                            || kind == Character.NON_SPACING_MARK
                            || ALLOWED_PUNCTUATION.indexOf(c) >= 0) {
                        kept.append(c);
                    } else {
                        dropped = true;
                    }
                }
                // null keeps the input as typed
                return dropped ? kept.toString() : null;
            }
        };
    }

    /**
     * Starts the tracking service. It reads the trip values written by set_service_data_need, and
     * the trip's geofences, stored here first: the home point of each student of the route order
     * (table order_std) that has one.
     */
    public static void start_service(Context context) {
        List<GEOFVALUE> fences = new ArrayList<>();
        List<GEOF_INFO> students = ORDER_GEOF.getInstance(context).aLL_ORDER_STUDENT();
        if (students != null) {
            for (GEOF_INFO student : students) {
                if (has_point(student.getLat()) && has_point(student.getLon())) {
                    fences.add(new GEOFVALUE(student.getStudent_name(), student.getGeoid(), student.getLat(), student.getLon()));
                }
            }
        }
        new GEOF(context).insert(fences);
        context.startService(new Intent(context, LocationService.class));
    }

    private static boolean has_point(String value) {
        try {
            return value != null && Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Stops the tracking service when it runs. Safe on a worker thread.
     */
    public static void stop_service() {
        LocationService service = LocationService.getservices();
        if (service != null) {
            service.stop_service();
        }
    }

    /**
     * True while a tracking service instance exists (set in its onCreate, cleared by
     * stop_service).
     */
    public static boolean isServiceRunning(Context context) {
        return LocationService.getservices() != null;
    }

    /**
     * Writes the values the tracking service puts on every row: status ("2" trip start, "3" trip
     * end), track ("1" tracking, "0" off), the group id and the bus name.
     */
    public static void set_service_data_need(Context context, String status, String track, String groupId, String busName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(com.tortenia.pits.Constants.STATUS, status);
        editor.putString(com.tortenia.pits.Constants.TRACKING, track);
        editor.putString(com.tortenia.pits.Constants.S_GROUPID, groupId);
        editor.putString(com.tortenia.pits.Constants.S_BUSNAME, busName);
        editor.apply();
    }

    /**
     * Handles the end-of-trip answer ("1", "0" or null). On "1" the trip values are reset to "0"
     * and tracking stops. With showMsg the user is told the outcome and, after a "1", the groups
     * screen is refreshed (or brought back). May be called on a worker thread; the screen work
     * runs on the activity's UI thread.
     */
    public static void set_buffer_trip_info(final Context context, final String result, final Activity activity, boolean showMsg) {
        final boolean ended = result != null && result.equals("1");
        if (ended) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("super_active", "0");
            editor.putString("groupid", "0");
            editor.putString("busid", "0");
            editor.putString("busname", "0");
            editor.putString("trip_time", "0");
            editor.putString("route_id", "0");
            editor.apply();
            stop_service();
            set_service_data_need(context, "3", "0", "0", "");
        }
        if (showMsg && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ended) {
                        show_custom_msg(context, activity, context.getResources().getString(R.string.trip_ended));
                        if (activity instanceof GroupsClass) {
                            ((GroupsClass) activity).rfresh();
                        } else {
                            Intent go_group = new Intent(activity, GroupsClass.class);
                            go_group.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(go_group);
                            activity.finish();
                        }
                    } else {
                        show_custom_msg(context, activity, context.getResources().getString(R.string.str15));
                    }
                }
            });
        }
    }

    /**
     * Asks the server to end the running trip (page=book_bus, cancelled "1": bus id "0", bus name
     * the supervisor's name, as Bus_list cancels a booking). The reply goes to
     * delegate.processFinish. tripTime is not part of that request.
     */
    public static void end_trip(Context context, String tripTime, String groupId, AsyncResponseBus delegate, Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SEND_BUS_PHP send_bus_php = new SEND_BUS_PHP(prefs.getString("userName", ""), prefs.getString("password", ""),
                prefs.getString("super_name", ""), prefs.getString("busid", "0"), "1", groupId, context, delegate, activity);
        send_bus_php.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Ends the trip without waiting for anyone: the server is told as in end_trip (its reply goes
     * to delegate, which may be null) and the trip is ended on the device at once.
     */
    public static void finalEndTrip(Context context, Activity activity, String groupId, AsyncResponseBus delegate) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        end_trip(context, prefs.getString("trip_time", ""), groupId, delegate, activity);
        set_buffer_trip_info(context, "1", activity, true);
    }

    /**
     * Logs out: clears the login flag and the local tables, stops tracking, re-arms the group
     * alarms (none are left), and opens the login screen in a new task.
     */
    public static void logout(Context context, Activity activity) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("hasLogin", false);
        editor.apply();
        new Insert_groups(context).Deleate_All();
        stop_service();
        updateAlarmStatus(context);

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        activity.finish();
    }

    /**
     * Cancels the group alarms and sets them again from the stored groups and working days.
     */
    public static void updateAlarmStatus(Context context) {
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.cancelAlarm(context);
        alarmReceiver.setAlarm(context, null);
    }

    /**
     * GPS is off: asks the user to turn location on in the system settings.
     */
    public static void show_gps_dialog(final Activity activity) {
        show_location_settings_dialog(activity, activity, R.string.gps_off);
    }

    /**
     * Location mode is not high accuracy: asks the user to change it in the system settings.
     */
    public static void displayPromptForEnablingGPS(final Activity activity, Context context) {
        show_location_settings_dialog(activity, context, R.string.gps_high_accuracy);
    }

    private static void show_location_settings_dialog(final Activity activity, Context context, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(context.getResources().getString(R.string.str3));
        builder.setMessage(context.getResources().getString(message));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The tracking service's current fix, or null when it does not run or has no fix.
     */
    public static Location getCurrentLocation() {
        LocationService service = LocationService.getservices();
        if (service == null) {
            return null;
        }
        return service.get_current_location();
    }

    /**
     * Today as the server's day value: midnight GMT of today's local date, in epoch seconds (the
     * same day value NotificationStudent sends). "0" if the date cannot be made.
     */
    public static String get_time_today(Context context) {
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
        SimpleDateFormat gmt = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return String.valueOf(gmt.parse(today).getTime() / 1000);
        } catch (ParseException e) {
            return "0";
        }
    }

    /**
     * Plays a raw sound once and releases the player when it ends.
     */
    public static void openSound(Context context, int rawRes) {
        MediaPlayer mp = MediaPlayer.create(context, rawRes);
        if (mp == null) {
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    /**
     * The sound played when a student is checked in.
     */
    public static void sound_enter(Context context) {
        openSound(context, R.raw.comment_on_post);
    }

    /**
     * Checks in row pos from a scanned QR code. See record_attendance.
     */
    public static String send_attendance(CustomerListAdapter adapter, int pos, String type, boolean enter, Activity activity, String lastOrder) {
        return record_attendance(adapter, pos, type, enter, activity, lastOrder);
    }

    /**
     * Checks in row pos from the card reader. See record_attendance.
     */
    public static String send_attendanceReder(CustomerListAdapter adapter, int pos, String type, boolean enter, Activity activity, String lastOrder) {
        return record_attendance(adapter, pos, type, enter, activity, lastOrder);
    }

    /**
     * As a tap on the row does: clears the student's absence in the route order, records an
     * attendance row through the tracking service ("dbIndex,lastOrder"; enter = send it at once)
     * and then marks the row present and plays the check-in sound. Returns "done", "error"
     * (no tracking service or the row was not stored) or "exit" (already present, nothing done).
     */
    private static String record_attendance(CustomerListAdapter adapter, int pos, String type, boolean enter, Activity activity, String lastOrder) {
        Item std_info = adapter.get_student_info(pos);
        if (std_info.isCheckbox_attendance()) {
            return "exit";
        }
        LocationService services = LocationService.getservices();
        if (services == null) {
            return "error";
        }
        adapter.setStudentAttendance(std_info.getId(), "0");
        String id_only_micro = std_info.getDbIndex() + "," + lastOrder;
        boolean b = services.send_student_attendance(std_info.getId(), std_info.getRfid(), "1", type, enter, id_only_micro);
        if (!b) {
            return "error";
        }
        adapter.set_student_attendance(pos);
        sound_enter(activity);
        Students students = Students.instance();
        if (students != null) {
            students.CheckinternetConnection();
        }
        return "done";
    }

    /**
     * All present (legs 2 and 3): every row whose absence equals flag, that may enter
     * (adapter.is_student_enter) and is not yet present is marked present; then the rows with a
     * time are sent with page=submit_att for the group of the open attendance screen (pref "id").
     * The adapter receives the reply.
     */
    public static void send_all_student_type_2(CustomerListAdapter adapter, String type, Activity activity, String flag) {
        ArrayList<Item> list = adapter.select_all_student();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Item item = list.get(i);
            if (!item.isCheckbox_attendance() && item.getAbsence().equals(flag) && adapter.is_student_enter(item.getId())) {
                adapter.set_student_attendance(i);
            }
        }
        String info = adapter.get_all_info(list, type);
        if (info.isEmpty()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The waiting dialog goes on the attendance screen, which stays open after the scanner
        // closes.
        Students students = Students.instance();
        Context dialog_context = students != null ? students : activity;
        Send_Attendance send = new Send_Attendance(prefs.getString("userName", ""), prefs.getString("password", ""),
                info, type, prefs.getString("id", ""), dialog_context, adapter);
        send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
