/*
 * Shows a supervisor's groups, fetched from a server or, when offline, from the local group table,
 * and lets the supervisor start or end a trip for a group, open its map, or open the student
 * screen for one of four movement types. The trip state (groupid, super_active, trip_time, busid)
 * lives in fields. get_trip_value reloads these fields from SharedPreferences, and Show_Groups
 * overwrites them while it parses the server reply. After a refresh, buffered location rows are
 * uploaded through UploadManyAsync; once that buffer is empty, error rows are sent in batches
 * through SendError, and each chain restarts itself from its completion callback. Geofence records
 * are sent one at a time through SEND_GEOF_PHP in a similar chain.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.garmeno.ruba_pits.school_lastsuper.ADD_GEO.AsyncResponseAddGeo;
import com.garmeno.ruba_pits.school_lastsuper.ADD_GEO.GEOF_VALUE;
import com.garmeno.ruba_pits.school_lastsuper.ADD_GEO.SEND_GEOF_PHP;
import com.garmeno.ruba_pits.school_lastsuper.Bus_to_php.AsyncResponseBus;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_groups;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_location;
import com.garmeno.ruba_pits.school_lastsuper.Firebase.PitsRegistrationIntentService;
import com.garmeno.ruba_pits.school_lastsuper.LogTask.LogErrorDelegate;
import com.garmeno.ruba_pits.school_lastsuper.listview.GroupValue;
import com.tortenia.pits.SEND_TO_SERVER.ERROR.AsyncResponseError;
import com.tortenia.pits.SEND_TO_SERVER.ERROR.SendError;
import com.tortenia.pits.SEND_TO_SERVER.UploadManyAsync;
import com.tortenia.pits.database.ERROR;
import com.tortenia.pits.database.ErrorValue;
import com.tortenia.pits.database.LocationDB;
import com.tortenia.pits.services.AsyncResponseMany;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.tortenia.pits.SEND_TO_SERVER.UploadManyAsync.sendError;

public class GroupsClass extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        AsyncResponseBus, AsyncResponseAddGeo, LogErrorDelegate, AsyncResponseMany, AsyncResponseError {

    /**
     * Set to the most recently created activity in onCreate; send_data reads it back through
     * getInstance for its database and connectivity calls.
     */
    private static GroupsClass instance;
    /**
     * Static flag set true in onStart and false in onStop, so code outside the activity can check
     * whether this screen is visible.
     */
    public static boolean active = false;
    private Show_Groups show_groups = null;
    private TextView txt_group;
    private TextView txt_group_active, txt_no_internet;
    private CustomListViewAdapter adapter;
    private String _data;
    private ImageButton map, log_lan;
    private LinearLayout leave_h, enter_s, enter_h, leave_s;
    /**
     * Trip state read from SharedPreferences in get_trip_value; groupid and super_active are also
     * replaced by set_active_value and stop_servise while the server reply is parsed.
     */
    private String trip_time, groupid, busid;
    private AlertDialog alertDialog;
    private Button data, data2;
    /**
     * name and password come from the "userName" and "password" preferences and are posted with
     * each groups request and geofence upload; super_active is "1" while this supervisor has an
     * active trip.
     */
    private String name, password, id_group, name_group, lang, super_active, select_group_isactive;
    private LinearLayout linlaHeaderProgress;
    private ListView show_group;
    private SharedPreferences prefs;
    private GEOF_VALUE list_geof;
    private Locale locale;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Only one upload task is kept: send_data starts a new one only when this is null or the
     * previous task has FINISHED, and processFinish clears it on a "done" reply.
     */
    private UploadManyAsync _uploadManyAsync;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is chosen before setContentView so the inflated layout and later getString
        // calls use Arabic when the stored language is "0" and the English locale otherwise; it is
        // also kept in the field for onConfigurationChanged.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        lang = prefs.getString("language", "");
        locale = new Locale("en_US");
        if (lang.trim().equals("0")) {
            locale = new Locale("ar");
        }
        // Stored before send_data runs at the end of onCreate, which looks the activity up through
        // getInstance.
        instance = this;
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        getApplicationContext().getResources().updateConfiguration(conf, null);

        setContentView(R.layout.groups);

        // Must run before any view field is used: it binds the views, hides the four action
        // buttons and loads the trip state from preferences.
        declaration();

        txt_group.setText(this.getResources().getString(R.string.groups));

        // Permissions are requested only when Play Services are available; otherwise
        // checkPlayServices has already shown its dialog or finished the activity. The result
        // comes back to onRequestPermissionsResult with code 18888.
        if (checkPlayServices()) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.READ_SMS,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.CALL_PHONE,
            }, 18888);
        }

        // The data button is shown, bouncing, only when buffered location data exists as a string
        // longer than one character and the device is online; an empty or one-character string
        // leaves it hidden.
        _data = new Insert_location(getApplicationContext()).location_data();
        if (_data != null && Utils.isOnline(getApplicationContext())) {
            if (_data.length() > 1) {
                data.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
                data.startAnimation(animation);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        // Read before rfresh, which posts these credentials with the groups request.
        name = prefs.getString("userName", "");
        password = prefs.getString("password", "");

        // rfresh already calls send_data when online; this second call also covers the offline
        // path, where send_data shows the pending-count banner and returns.
        rfresh();
        send_data();
    }

    public static GroupsClass getInstance() {
        return instance;
    }

    public void get_trip_value() {
        // Reloads the cached trip state. Because rfresh calls this on every refresh, the tracking
        // service is started again each time the stored super_active contains "1".
        // CustomListViewAdapter.busname is static, so the bus name is shared by every adapter
        // instance.
        busid = prefs.getString("busid", "");
        CustomListViewAdapter.busname = prefs.getString("busname", "");
        trip_time = prefs.getString("trip_time", "");
        super_active = prefs.getString("super_active", "");

        if (super_active != null && super_active.contains("1")) {
            ALL.start_service(this);
        }
        groupid = prefs.getString("groupid", "");
    }

    public void show_dialog_login() {
        // The dialog cannot be cancelled, so the only way out is OK, which logs out through
        // ALL.logout before closing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.failed));
        builder.setMessage(getString(R.string.login_error));
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        log_out();
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    public void log_out() {
        ALL.logout(this, this);
    }

    private void declaration() {
        show_group = (ListView) findViewById(R.id.list_view);
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        data = (Button) findViewById(R.id.data);
        data.setVisibility(View.GONE);
        data.setOnClickListener(this);
        data2 = (Button) findViewById(R.id.data2);
        data2.setOnClickListener(this);
        data2.setVisibility(View.GONE);
        txt_no_internet = findViewById(R.id.txt_no_internet);
        txt_no_internet.setVisibility(View.GONE);
        log_lan = (ImageButton) findViewById(R.id.log_lan);
        log_lan.setOnClickListener(this);

        txt_group_active = (TextView) findViewById(R.id.txt_group_active);
        txt_group = (TextView) findViewById(R.id.txt_group);
        show_group.setOnItemClickListener(this);
        leave_h = (LinearLayout) findViewById(R.id.leavehome);
        leave_h.setOnClickListener(this);
        enter_s = (LinearLayout) findViewById(R.id.enterschool);
        enter_s.setOnClickListener(this);
        enter_h = (LinearLayout) findViewById(R.id.enterhome);
        enter_h.setOnClickListener(this);
        leave_s = (LinearLayout) findViewById(R.id.leaveschool);
        leave_s.setOnClickListener(this);
        map = (ImageButton) findViewById(R.id.but_map);
        map.setOnClickListener(this);
        // All four action buttons start hidden; a row click reveals them through animateIn.
        hidden_time(View.INVISIBLE);
        // A pull starts a new fetch; the swipe spinner is stopped at once because Show_Groups
        // shows its own progress header.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                rfresh();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        get_trip_value();
    }


    public void rfresh() {
        // Clears the previous selection state: the map button and the four action buttons stay
        // hidden until a row is clicked again.
        map.setVisibility(View.GONE);
        animateIn(R.anim.fab_close, View.GONE);
        // This runs before the fetch starts, so the background task's groupid and super_active
        // are kept.
        get_trip_value();
        // Online, the list is fetched from the server on the thread pool and the upload buffer is
        // retried. Offline, a no-connection message is shown and the groups saved by the last
        // successful fetch are loaded.
        if (Utils.isOnline(getApplicationContext())) {
            show_groups = new Show_Groups(name, password);
            show_groups.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            send_data();
        } else {
            ALL.show_custom_msg(this, GroupsClass.this, getResources().getString(R.string.str12));
            Groups_from_DB();
        }
    }

    private void Groups_from_DB() {
        // Unlike the online path, super_active and groupid are not changed here; the list comes
        // straight from Insert_groups, and a null result keeps whatever adapter was set before.
        ALL.updateAlarmStatus(this);
        ArrayList<GroupValue> groups = new Insert_groups(getApplicationContext()).All_Groups();
        if (groups != null) {
            adapter = new CustomListViewAdapter(this,
                    R.layout.customlistview2, groups);
            show_group.setAdapter(adapter);
            show_group.refreshDrawableState();
        }
    }

    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A resolvable error shows the Play Services dialog with
        // request code 9000, and an unresolvable one finishes the activity; both return false.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the row as selected in the adapter before the row's data is read.
        adapter.set_color_select(position);
        TextView name = (TextView) view.findViewById(R.id.listview_item_title);
        // id_group is the string form of the adapter item, and name_group is the group's name
        // without the row's "(supervisor)". Both are passed on to the map, bus and student screens.
        id_group = parent.getAdapter().getItem(position).toString();
        name_group = ((GroupValue) parent.getAdapter().getItem(position)).getname();
        map.setVisibility(View.VISIBLE);
        // A type_super of "0" always shows the four action buttons. Any other value goes by trip
        // state. Tapping the group this supervisor is running (groupid matches and super_active is
        // "1") hides the buttons and offers the end-trip dialog. Tapping an inactive group while
        // no trip runs offers the start-trip dialog. Every other case, such as a group active for
        // someone else, shows the buttons.
        String type_super = prefs.getString("type_super", "0");
        select_group_isactive = adapter.active_group(position);
        if (!type_super.equals("0")) {
            if (groupid.equals(id_group) && super_active.equals("1")) {
                animateIn(R.anim.fab_close, View.GONE);
                dialog_show_tracking();
            } else if (!select_group_isactive.equals("1") && !super_active.equals("1")) {
                if (leave_s.getVisibility() == View.VISIBLE) {
                    animateIn(R.anim.fab_close, View.GONE);
                }
                dialog_show_tracking();
            } else {
                animateIn(R.anim.fade_in, View.VISIBLE);
            }
        } else {
            animateIn(R.anim.fade_in, View.VISIBLE);
        }
    }

    private void dialog_show_tracking() {
        // Builds a bottom-anchored dialog with four buttons. butt1 ends the trip or opens the bus
        // list, with its label chosen to match; butt2 dismisses and reveals the action buttons;
        // the map button opens the map for the clicked group; cancel hides the action buttons if
        // they were visible.
        View v = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null); //Inflating the layout
        // The builder uses the adapter's static context rather than this activity.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(CustomListViewAdapter.context);
        builderSingle.setCancelable(false);
        builderSingle.setView(v); //Setting the view of the builder to our custom view that we already inflated
        Button butt1 = (Button) v.findViewById(R.id.butt1);
        Button butt2 = (Button) v.findViewById(R.id.butt2);
        Button cancel = (Button) v.findViewById(R.id.cancel);
        Button map = (Button) v.findViewById(R.id.go_to_map);

        if (super_active.contains("1")) {
            butt1.setText(getResources().getString(R.string.end_trip));
        } else {
            butt1.setText(getResources().getString(R.string.start_trip));
        }


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (leave_s.getVisibility() == View.VISIBLE) {
                    animateIn(R.anim.fab_close, View.GONE);
                }
                alertDialog.dismiss();
            }
        });

        butt2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                alertDialog.dismiss();
                animateIn(R.anim.fade_in, View.VISIBLE);
            }
        });


        map.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                alertDialog.dismiss();
                openmap();
            }
        });


        // super_active is read again when the button is clicked, so the action follows the state
        // at that moment, not the state when the label was set.
        butt1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (super_active.contains("1")) {
                    end_trip();
                } else {
                    open_bus();
                }
                alertDialog.dismiss();
            }
        });

        // Kept in the field so the click handlers, created earlier, can dismiss it; they only run
        // after show, when the field is already set.
        alertDialog = builderSingle.create(); //Creating dialog
        // The transparent background and the cleared dim flag let the custom layout sit at the
        // bottom of the screen over the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; //Setting the animations to dialog
        // Set gravity of dialog
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        // show is skipped while the activity is finishing, and any failure to show the window is
        // swallowed.
        try {
            if (alertDialog != null && !isFinishing()) {
                alertDialog.show();
            }
        } catch (Exception e) {
        }
    }


    // asynck tasks with apache
    @SuppressLint("StaticFieldLeak")
    public class Show_Groups extends AsyncTask<Object, Object, ArrayList<GroupValue>> {
        /**
         * Set when any group in the reply has active "1"; passed to stop_servise after the loop.
         */
        private boolean any_group_active = false;
        String _username, _password;
        ArrayList<GroupValue> groups = new ArrayList<GroupValue>();
        /**
         * Read from preferences on the UI thread when the task is constructed.
         */
        String working_days=prefs.getString("working_days","0");

        /**
         * Runs on the UI thread from rfresh, so it can reset the active-group banner and show the
         * progress header before the request starts.
         */
        Show_Groups(String username, String password) {
            _username = username;
            _password = password;
            txt_group_active.setVisibility(View.GONE);
            txt_group_active.setText("");
            linlaHeaderProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<GroupValue> doInBackground(Object... params) {
            try {
                // Posts USER, PASS and page=groups as a form. Only the connection timeout is set,
                // to 30 seconds.
                HttpPost httppost = new HttpPost("https://service.example/mobileapp_sup.php");
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
                pairs.add(new BasicNameValuePair("USER", _username));
                pairs.add(new BasicNameValuePair("PASS", _password));
                pairs.add(new BasicNameValuePair("page", "groups"));
                httppost.setEntity(new UrlEncodedFormEntity(pairs));
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                // A null entity returns null; a parsed reply returns the list, even when the
                // groups array is empty.
                if (entity != null) {
                    String webServiceInfo = EntityUtils.toString(entity);
                    if (webServiceInfo == null) {
                        return groups;
                    }
                    Log.d("TAG", "doInBackground: "+webServiceInfo);
                    JSONObject jsonObjectMain = new JSONObject(webServiceInfo);
                     // This is read before the groups array. If "working_days2" is missing, the
                     // JSONException returns null and working_days keeps the stored value, which
                     // onPostExecute still stores.
                     working_days = jsonObjectMain.get("working_days2").toString();
                    JSONArray jArray = jsonObjectMain.getJSONArray("groups");
                    // Each entry needs "group_name": getString throws when it is missing, which
                    // ends the parse with null. The other keys fall back to empty strings through
                    // optString.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        String group_id = jsonObject.optString("group_id");
                        String active = jsonObject.optString("active");
                        String userid = jsonObject.optString("userid");
                        // set_active_value changes groupid and super_active only when the entry's
                        // userid matches the logged-in user. An active group belonging to another
                        // supervisor therefore sets any_group_active but leaves this supervisor's
                        // trip state alone.
                        if (active.equals("1")) {
                            set_active_value(group_id, userid, jsonObject.getString("group_name"));
                            any_group_active = true;
                        }

                        GroupValue groupValue = new GroupValue(jsonObject.getString("group_name"),
                                group_id,
                                active,
                                jsonObject.optString("enter"),
                                false, jsonObject.optString("userid"), jsonObject.optString("morning_stime"),
                                jsonObject.optString("evening_stime"));
                        groups.add(groupValue);
                    }
                    // Runs on the worker thread after the loop. When no group at all is active and
                    // the device is online, the service is stopped and the trip state is reset to
                    // "0"; for example, a reply with two groups both marked active "0" stops the
                    // service.
                    stop_servise(any_group_active);
                    return groups;
                }
                return null;
            } catch (UnsupportedEncodingException e) {
                return null;
            } catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<GroupValue> result) {
            linlaHeaderProgress.setVisibility(View.GONE);
            // working_days is written on every completion, including failed or empty fetches,
            // where it is the stored value or the last parsed value.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("working_days",working_days);
            editor.apply();
            // An empty list returns early, keeping the previous adapter and the saved groups. A
            // non-empty list is shown first and then saved for offline use; if showing it throws,
            // saving is skipped.
            if (result != null) {
                if (result.isEmpty()) {
                    return;
                }
                try {
                    List_Group(result);
                    new Insert_groups(getApplicationContext()).insert(result);
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    private void stop_servise(boolean any_group_active) {
        // Clears the trip in the service and in the stored buffer info, then resets the fields in
        // memory so List_Group and later clicks see no active trip. The static
        // CustomListViewAdapter.group_name is reset too.
        if (!any_group_active && Utils.isOnline(GroupsClass.this)) {
            ALL.stop_service();
            Log.d("TAG", "stop_servise: 6666666");
            ALL.set_service_data_need(this, "3", "0", "0", "");
            ALL.set_buffer_trip_info(GroupsClass.this, "1", GroupsClass.this, false);
            this.groupid = "0";
            super_active = "0";
            CustomListViewAdapter.group_name = "0";
        }
    }

    private void set_active_value(String group_id, String super_id, String group_name) {
        // Compares case-insensitively after trimming both sides. For example, a userid of "Sup1 "
        // matches a stored userName of "sup1", setting groupid to that group and super_active to
        // "1".
        String current_id = prefs.getString("userName", "").toLowerCase().trim();
        if (super_id.toLowerCase().trim().equals(current_id)) {
            this.groupid = group_id;
            super_active = "1";
            CustomListViewAdapter.group_name = group_name;
        }

    }

    /**
     * Updating parsed JSON data into ListView
     */
    public void List_Group(ArrayList<GroupValue> result) {
        // Called on the UI thread from onPostExecute; it replaces the adapter, so any earlier row
        // selection is lost.
        adapter = new CustomListViewAdapter(this,
                R.layout.customlistview2, result);
        show_group.setAdapter(adapter);
        show_group.refreshDrawableState();
        // Same buffer check as in onCreate, repeated so the data button can appear once a refresh
        // finishes.
        _data = new Insert_location(getApplicationContext()).location_data();
        if (_data != null && Utils.isOnline(getApplicationContext())) {
            if (_data.length() > 1) {
                data.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
                data.startAnimation(animation);
            }
        }
        // The banner shows the active group's name followed by a fixed string only when this
        // supervisor has an active trip but the tracking service is not running; otherwise it is
        // cleared and hidden.
        if (!ALL.isServiceRunning(getApplicationContext()) && super_active.equals("1")) {
            String text = CustomListViewAdapter.group_name + " " + GroupsClass.this.getString(R.string.str64);
            txt_group_active.setVisibility(View.VISIBLE);
            txt_group_active.setText(text);
        } else {
            txt_group_active.setText("");
            txt_group_active.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only grantResults[0] is checked; it belongs to the first permission requested in
            // onCreate, READ_PHONE_STATE, and the registration service starts when that one is
            // granted.
            case 18888:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, PitsRegistrationIntentService.class);
                    startService(intent);
                }
                break;
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so it reads preferences from the base context itself. "0" selects
        // Arabic, while "1" and any other value keep the English locale; the wrapped context then
        // supplies resources in that locale.
        Locale locale = new Locale("en-US");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        String lang = prefs.getString("language", "");
        if (lang.trim().equals("1")) {
            locale = new Locale("en-US");

        } else if (lang.trim().equals("0")) {
            locale = new Locale("ar");
        }

        super.attachBaseContext(ContextWrapper.wrap(base, locale));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the locale chosen in onCreate before the framework handles the change, so a
        // rotation or a system language change keeps the app language.
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        getApplicationContext().getResources().updateConfiguration(conf, null);
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress header and cancels a running fetch, interrupting its thread. A
        // cancelled AsyncTask skips onPostExecute, so the list and working_days stay as they were.
        linlaHeaderProgress.setVisibility(View.GONE);
        active = false;
        if (show_groups != null) {
            if (show_groups.getStatus() == AsyncTask.Status.RUNNING) {
                show_groups.cancel(true);
            }
        }
    }

    public void send_data() {
        // The banner is shown with the buffered row count before the connectivity check, so when
        // offline it stays visible with that count.
        LocationDB db = LocationDB.getInstance(GroupsClass.getInstance());
        txt_no_internet.setVisibility(View.VISIBLE);
        String msg = "الرجاء الانتظار قبل بدء فوج جديد سيتم محاولة ارسال " +
                db.buffer_size() +
                " حركة في حال توفر الانترنت , " +
                "تم اعد تحديث الصفحه";

        txt_no_internet.setText(msg);
        try {
            if (!Utils.isOnline(GroupsClass.getInstance()))
                return;

            // The results of two separate queryAll2 calls go to UploadManyAsync, together with the
            // value 3 and this activity as both callbacks.
            JSONArray notSync = db.queryAll2();
            JSONArray notSync_ =db.queryAll2();
            // When rows are waiting, an upload starts unless one is still running. When there are
            // no rows, the location buffer is empty, so error rows are sent and the banner is
            // hidden.
            if (notSync.length() > 0)  {
                datainbuffer = true;
                if (_uploadManyAsync == null || (_uploadManyAsync != null && _uploadManyAsync.getStatus() == AsyncTask.Status.FINISHED)) {
                    _uploadManyAsync = new UploadManyAsync(null, 3, notSync_, notSync, GroupsClass.this, GroupsClass.this);
                    // execute the _uploadManyAsync
                    try {
                        _uploadManyAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                SendError();
                txt_no_internet.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }

    private boolean datainbuffer = false;

    @Override
    public void onClick(View v) {

        // The four movement buttons map to type codes: leave home "1", enter school "2", leave
        // school "3" and enter home "4". Both times are formatted and parsed as HH:mm, so they
        // fall on the same day and compare by time of day against 11:00.
        if (v.getId() == R.id.enterhome || v.getId() == R.id.enterschool || v.getId() == R.id.leavehome || v.getId() == R.id.leaveschool) {
            String msg_notime_leave = GroupsClass.this.getResources().getString(R.string.str1);
            String msg_notime_enter = GroupsClass.this.getResources().getString(R.string.str2);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String current_time = simpleDateFormat.format(new Date());
            Date limit = null, now = null;
            try {
                limit = simpleDateFormat.parse("11:00");
                now = simpleDateFormat.parse(current_time);
            } catch (ParseException e) {
                limit = new Date(0);
                now = limit;
            }

            // Entering home or leaving school before 11:00, and leaving home or entering school
            // after 11:00, ask for confirmation first. At 09:30, enter school opens students with
            // "2" directly, while enter home shows the str2 warning. At exactly 11:00 neither
            // before nor after holds, so every button opens directly; a parse failure makes both
            // dates equal, with the same effect.
            if (v.getId() == R.id.enterhome) {
                if (now.before(limit)) {
                    show_dialog(msg_notime_enter, "4");

                } else {
                    open_student("4");
                }
            } else if (v.getId() == R.id.enterschool) {
                if (now.after(limit)) {
                    show_dialog(msg_notime_leave, "2");
                } else {
                    open_student("2");
                }
            } else if (v.getId() == R.id.leavehome) {
                if (now.after(limit)) {
                    show_dialog(msg_notime_leave, "1");
                } else {
                    open_student("1");
                }
            } else if (v.getId() == R.id.leaveschool) {
                if (now.before(limit)) {
                    show_dialog(msg_notime_enter, "3");
                } else {
                    open_student("3");
                }
            }
        }
        // After confirmation, the data button starts the geofence upload chain through
        // send_location_from_buffer.
        if (v.getId() == R.id.data) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setTitle(this.getResources().getString(R.string.str3));
            builder.setMessage(this.getResources().getString(R.string.str4));
            builder.setPositiveButton(this.getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            send_location_from_buffer();
                        }
                    });

            builder.setNegativeButton(this.getResources().getString(R.string.No),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }

        if (v.getId() == R.id.but_map) {
            openmap();
        } else if (v.getId() == R.id.data2) {
            // data2 only shows the buffered location count in a toast.
            Toast.makeText(this, String.valueOf(LocationDB.getInstance(this).buffer_size()), Toast.LENGTH_LONG).show();

        }

        if (v.getId() == R.id.log_lan) {
            startActivity(new Intent(this, Menu_setting.class));
        }
    }

    private void send_location_from_buffer() {
        // Sends the first stored geofence record: a geof_id of "0" sends it as "add", any other id
        // as "update". A null record ends the chain, and processFinish_geof continues it.
        list_geof = Insert_location.getInstance(this).get_geof_list();
        if (list_geof != null)
            new SEND_GEOF_PHP(name, password, list_geof.getStdid(), list_geof.getLon(), list_geof.getLat(), list_geof.getGeonmae(),
                    this, this, list_geof.getLocation_time(), this, list_geof.getGeof_id(), list_geof.getGeof_id().equals("0") ? "add" : "update", "", "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void end_trip() {
        // Ends the trip identified by the stored trip_time and groupid, with this activity as
        // context and callback.
        ALL.end_trip(this, trip_time, groupid, this, GroupsClass.this);
    }

    private void open_bus() {
        // Opens the bus list for the clicked group and also starts the registration service.
        Intent intent = new Intent(GroupsClass.this, Bus_list.class);
        intent.putExtra("group_id", id_group);
        intent.putExtra("name_group", name_group);
        startActivity(intent);
        Intent intent1 = new Intent(this, PitsRegistrationIntentService.class);
        startService(intent1);
    }

    private void openmap() {
        // The group name is saved under "group_select" before the map opens, because only the id
        // travels in the intent.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("group_select", name_group);
        editor.apply();
        Intent intent = new Intent(this, Map.class);
        intent.putExtra("value_map", "map");
        intent.putExtra("group_id", id_group);
        startActivity(intent);

    }

    public void show_dialog(final String message, final String time) {

        // Confirmation for a movement outside its expected time; the positive button opens the
        // student screen with the same type code.
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(GroupsClass.this);
        builder.setTitle(GroupsClass.this.getResources().getString(R.string.str3));
        builder.setMessage(message);
        builder.setPositiveButton(GroupsClass.this.getResources().getString(R.string.str9),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        open_student(time);
                    }
                });

        builder.setNegativeButton(GroupsClass.this.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    private void open_student(String value) {
        // Passes the type code together with the clicked group's name and id.
        Intent intent = new Intent(GroupsClass.this, Students.class);
        intent.putExtra("type", value);
        intent.putExtra("group", name_group);
        intent.putExtra("group_id", id_group);
        startActivity(intent);
    }

    //hiden button
    private void animateIn(int id, int visibility) {
        // Staggers the four buttons at 100, 200, 300 and 400 ms with the same animation resource,
        // then applies the visibility to all four at once.
        Animation animator = AnimationUtils.loadAnimation(this, id);
        animator.setDuration(100);
        leave_h.startAnimation(animator);
        //
        Animation animator1 = AnimationUtils.loadAnimation(this, id);
        animator1.setDuration(200);
        enter_s.startAnimation(animator1);
        //
        Animation animator2 = AnimationUtils.loadAnimation(this, id);
        animator2.setDuration(300);
        enter_h.startAnimation(animator2);
        //
        Animation animator3 = AnimationUtils.loadAnimation(this, id);
        animator3.setDuration(400);
        leave_s.startAnimation(animator3);
        //
        hidden_time(visibility);
    }

    private void hidden_time(int visibility) {
        leave_h.setVisibility(visibility);
        enter_s.setVisibility(visibility);
        enter_h.setVisibility(visibility);
        leave_s.setVisibility(visibility);
    }

    @Override
    public void processFinish(String output) {
        // Bus callback: the reply is handed to ALL.set_buffer_trip_info with true as the last
        // argument, whereas stop_servise passes "1" and false.
        ALL.set_buffer_trip_info(this, output, this, true);
    }

    @Override
    public void processFinish_geof(String output) {
        // A "1" reply removes the sent geofence and sends the next one.
        if (output != null)
            if (output.equals("1")) {
                Insert_location.getInstance(this).delete_first_location();
                send_location_from_buffer();
            }
    }

    @Override
    public void processFinish(Object output) {
        // A "done" reply frees the slot for a new upload. send_data is called on every reply, so
        // uploads continue until queryAll2 returns no rows, and then the error batches start.
        if ("done".equals(output))
            _uploadManyAsync = null;
        send_data();
    }

    private void SendError() {

        // Errors go up in batches of the first 10 rows, with at most one SendError task at a time
        // (UploadManyAsync.sendError, shared with the uploads).
        ArrayList<ErrorValue> errors = ERROR.getInstance(GroupsClass.this).ERRORFIRST10();
        // The batch is deleted only after processFinishError gets "1", so a failed send leaves the
        // same rows to be sent again next time.
        String json = new Gson().toJson(errors);
        if (errors != null) {
            if (errors.size() > 0) {
                if (sendError == null) {
                    // Credentials here come from the "name" and "pass" preference keys.
                    sendError = new SendError(prefs.getString("name", ""), prefs.getString("pass", ""), json, this);
                    sendError.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (sendError.getStatus() == AsyncTask.Status.FINISHED) {
                        sendError = new SendError(prefs.getString("name", ""), prefs.getString("pass", ""), json, this);
                        sendError.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }

    }

    @Override
    public void processFinishError(String output) {
        // A "1" reply frees the shared task slot and deletes the batch just sent. The next batch
        // is sent only if that delete reports success, so the chain stops on an empty table or a
        // failed delete.
        if (output != null && output.equals("1")) {
            sendError = null;
            if (ERROR.getInstance(GroupsClass.this).deleteCustomerfirst10())
                SendError();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Checked each time the activity comes back from the stopped state.
        show_dialod_android_v();
    }

    public void show_dialod_android_v() {
        try {
            // Launches MyDialog only when the stored google_play_v parses to a number above 67,
            // passing it and google_imp along. For example, "70" launches it, while "0" or "65"
            // does nothing, and a non-numeric value also does nothing because the parse exception
            // is swallowed.
            String google_version = prefs.getString("google_play_v", "0");
            String android_imp = prefs.getString("google_imp", "0");
            int value = Integer.parseInt(google_version);
            if (value != 0) {
                if (value > 67) {
                    Intent intent = new Intent(GroupsClass.this, MyDialog.class);
                    intent.putExtra("google_v", google_version);
                    intent.putExtra("android_imp", android_imp);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void getNTPAndStore() {
        // Asks a public NTP server for its transmit time with a 20-second timeout, then logs that
        // time and its difference from the phone clock; any failure, including network errors, is
        // printed and ignored.
        try {
            NTPUDPClient client = new NTPUDPClient();
            client.setDefaultTimeout(20000);
            long systime = client.getTime(InetAddress.getByName("ntp.xs4all.nl")).getMessage().getTransmitTimeStamp().getTime(); // Get SystemTime in mil
            Log.d("TIMEE: ", "System time: " + systime + "  " + new Date(systime).toString());
            long phoneSystime = System.currentTimeMillis() / 1000;
            long diff = phoneSystime - systime;
            Log.d("TIMEE Diff: ", String.valueOf(diff));
            prefs.edit().apply();


            Date dnow = new Date(phoneSystime - diff);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
