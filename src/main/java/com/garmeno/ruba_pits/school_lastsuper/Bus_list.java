/*
 * Runs the screen where a supervisor starts a bus trip for a group, one step at a time. The bus
 * list is loaded by the inner BUS task; tapping a bus sends it to the server through
 * send_bus_to_php, and a "1" reply shows the morning/evening cards. Picking a time loads the
 * group's routes. Picking a route, or the without-route button, fetches that route's students. The
 * students are stored locally and in geofence order, the trip settings go into shared preferences,
 * and the Students screen opens. The fields hold the choices made so far, and onStop cancels any
 * request still running.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.Bus_to_php.AsyncResponseBus;
import com.garmeno.ruba_pits.school_lastsuper.Bus_to_php.SEND_BUS_PHP;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_students;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.AsyncResponseRoutes;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Custom_Routes_List;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Routes_PHP;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Routes_value;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Student_In_Routes.AsyncResponseStudentRoutes;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Student_In_Routes.Students_Routes_PHP;
import com.garmeno.ruba_pits.school_lastsuper.listview.Custom_Bus_List;
import com.garmeno.ruba_pits.school_lastsuper.listview.Item;
import com.garmeno.ruba_pits.school_lastsuper.listview.bus_value;
import com.tortenia.pits.Constants;
import com.tortenia.pits.GET_Distance.GEOF_INFO;
import com.tortenia.pits.database.ORDER_GEOF;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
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

/**
 * The activity is the listener for all three request kinds. Each processFinish overload handles
 * one reply, chosen by its parameter types, and reads the choices that the click handlers stored
 * in the fields.
 */
public class Bus_list extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AsyncResponseBus, AsyncResponseRoutes, AsyncResponseStudentRoutes {
    private LinearLayout linlaHeaderProgress;
    private Button but_select_without;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout back, trip_start, linear_route;
    /**
     * Holds "0" while a bus is being selected and "1" while it is being released from the back
     * dialog. processFinish(String) reads it to decide whether a successful reply closes the
     * screen.
     */
    private String last_cancel = "0";
    private ListView list_bus, list_routs;
    private Custom_Bus_List adapter;
    private Custom_Routes_List custom_routes_list;
    private String name, pass, group_id;
    private CardView evening, morning;
    /**
     * bus_id stays null until a bus row is tapped. While it is null, send_bus_to_php does nothing.
     */
    private String bus_name = "0", bus_id, cancel;
    /**
     * Becomes true once the server accepts a bus. From then on, back_click asks for confirmation
     * instead of closing.
     */
    private boolean send_bus = false;
    private RelativeLayout rela_bus;
    private String name_group;
    /**
     * Holds "1" for morning and "2" for evening. It is sent with the routes request and with saved
     * error reports.
     */
    private String time_open_select = "0";
    /**
     * "0" stands for a trip without a route. It is saved as route_id when the trip starts.
     */
    private String routes_id = "0";
    private String route_name = "0";
    /**
     * Trip time code: "1" for morning, "3" for evening. It is saved as start_get_direction and
     * trip_time, and get_student_in_route derives time_student_trip from it.
     */
    private String m_e = "0";
    /**
     * The student callback only starts a trip once this is no longer "no". Route and without-route
     * clicks set it to "yes".
     */
    private String start_trip_txt = "no";
    private String route_type;
    private FrameLayout hintOk;
    private View view_hint;
    private TextView txt_hint, txt_titel;
    private String time_student_trip;
    /**
     * These references to the running tasks are kept so that onStop can cancel whichever of them
     * is still running.
     */
    private BUS bus = null;
    private SEND_BUS_PHP send_bus_php = null;
    private Routes_PHP routes_php = null;
    private Students_Routes_PHP routeStudent = null;
    private SharedPreferences pref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that the layout's strings load in the
        // selected language.
        Config.getInstance(this).setAppLocale();
        setContentView(R.layout.bus_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        // declaration must come first: it reads name and pass and finds linlaHeaderProgress, and
        // the BUS constructor uses all three.
        declaration();
        show_list_of_bus();
    }

    private void declaration() {
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        but_select_without = (Button) findViewById(R.id.but_select_without);
        but_select_without.setOnClickListener(this);
        back = (LinearLayout) findViewById(R.id.start);
        back.setOnClickListener(this);
        list_bus = (ListView) findViewById(R.id.list_bus);
        list_bus.setOnItemClickListener(this);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Credentials come from the default preferences. A missing key yields an empty string,
        // which is sent as it is.
        name = pref.getString("userName", "");
        pass = pref.getString("password", "");
        evening = (CardView) findViewById(R.id.evening);
        evening.setOnClickListener(this);
        morning = (CardView) findViewById(R.id.morning);
        morning.setOnClickListener(this);
        rela_bus = (RelativeLayout) findViewById(R.id.rela_bus);
        trip_start = (LinearLayout) findViewById(R.id.trip_start);
        linear_route = (LinearLayout) findViewById(R.id.linear_route);
        view_hint = findViewById(R.id.view_hint);
        txt_titel = findViewById(R.id.txt_titel);
        txt_hint = findViewById(R.id.txt_hint);
        hintOk = (FrameLayout) findViewById(R.id.hintOk);
        hintOk.setOnClickListener(this);
        list_routs = (ListView) findViewById(R.id.list_routs);
        list_routs.setOnItemClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Both values are intent extras, so they are null if the caller did not supply them.
        group_id = getIntent().getStringExtra("group_id");
        name_group = getIntent().getStringExtra("name_group");
        // Only the first argument is used, so this just makes the bus panel visible.
        bus_layout_style(View.VISIBLE, View.GONE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                show_list_of_bus();
                // The refresh spinner is stopped at once. While the new BUS task runs,
                // linlaHeaderProgress shows the progress instead.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            back_click();
        } else if (v.getId() == R.id.morning) {
            // Morning gives time_open_select "1" and m_e "1". Evening gives "2" and "3". set_demo
            // ignores its argument and always moves on to the routes panel.
            time_open_select = "1";
            m_e = "1";
            set_demo("1");
        } else if (v.getId() == R.id.evening) {
            time_open_select = "2";
            m_e = "3";
            set_demo("3");
        } else if (v.getId() == R.id.but_select_without) {
            // Without a route, routes_id becomes "0" and route_type "without". route_name keeps
            // its earlier value, "0" by default.
            routes_id = "0";
            route_type = "without";
            start_trip_txt = "yes";
            get_student_in_route();
        } else if (v.getId() == R.id.hintOk) {
            view_hint.setVisibility(View.GONE);
        }
    }

    public void back_click() {

        // Before any bus is accepted, back just closes the screen. After that, the dialog can
        // release the bus first.
        if (send_bus) {
            show_dialog();
        } else finish();
    }

    /**
     * Slides the trip-time cards in and the bus panel out, once the server has accepted the bus.
     */
    public void set_time_style() {
        animate(View.VISIBLE, R.anim.slide_up, trip_start);
        animate(View.GONE, R.anim.slide_left_out, rela_bus);
    }

    /**
     * Swaps the time cards for the routes panel, then requests the routes for the chosen time.
     */
    public void set_route() {
        animate(View.VISIBLE, R.anim.slide_up, linear_route);
        animate(View.GONE, R.anim.slide_left_out, trip_start);
        get_routes();

    }

    private void get_routes() {
        // The reply arrives in processFinish(ArrayList<Routes_value>). When offline, only a
        // message is shown.
        if (Utils.isOnline(this)) {
            linlaHeaderProgress.setVisibility(View.VISIBLE);
            routes_php = new Routes_PHP(name, pass, group_id, time_open_select, this, this);
            routes_php.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else ALL.show_custom_msg(this, this, getResources().getString(R.string.str12));
    }

    /**
     * The first argument is the final visibility, which is set right after the animation starts.
     * The second is the animation resource.
     */
    private void animate(int bottom, int up, View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, up));
        v.setVisibility(bottom);
    }

    /**
     * Each call starts a new BUS task and keeps it in bus, replacing the earlier reference. Its
     * result reaches set_adapter.
     */
    public void show_list_of_bus() {
        if (Utils.isOnline(getBaseContext())) {
            bus = new BUS(name, pass);
            bus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else ALL.show_custom_msg(this, this, getResources().getString(R.string.str12));
    }

    private void send_bus_to_php(String last_cancel) {
        // The mode is stored before the request so that processFinish(String) can tell a selection
        // from a release.
        this.last_cancel = last_cancel;
        if (bus_id != null && bus_name != null) {
            // The request is refused only when the id and the name both equal "0".
            if (bus_id.equals("0") && bus_name.equals("0"))
                ALL.show_custom_msg(this, this, getResources().getString(R.string.str38));
            else {
                // When releasing, the name sent is the one saved under super_name, not the tapped
                // row's name.
                if (last_cancel.equals("1")) bus_name = pref.getString("super_name", "");
                linlaHeaderProgress.setVisibility(View.VISIBLE);
                send_bus_php = new SEND_BUS_PHP(name, pass, bus_name, bus_id, last_cancel, group_id, this, this, this);
                try {
                    // Any exception thrown while starting the task is ignored.
                    send_bus_php.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                }
            }
        }

    }

    @Override
    public void processFinish(String output) {
        linlaHeaderProgress.setVisibility(View.GONE);
        if (output != null) {
            if (output.equals("1") && last_cancel.equals("1")) finish();
            else if (output.equals("1")) {
                send_bus = true;
                set_time_style();

            } else {
                show_tost();
            }
        } else show_tost();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == R.id.list_bus) {
            // Row positions map straight to adapter entries, so adapter must already have been set
            // by set_adapter.
            bus_id = adapter.get_bus_id(position);
            bus_name = adapter.get_bus_name(position);
            send_bus_to_php("0");
        } else if (parent.getId() == R.id.list_routs) {
            Routes_value routes_value = custom_routes_list.get_routes(position);
            routes_id = routes_value.getRoutes_id();
            route_name = routes_value.getRoutes_name();
            route_type = "with";
            start_trip_txt = "yes";
            get_student_in_route();
        }

    }

    @Override
    public void processFinish(ArrayList<Routes_value> output) {
        linlaHeaderProgress.setVisibility(View.GONE);
        if (output != null && output.size() > 0) {
            custom_routes_list = new Custom_Routes_List(getApplicationContext(), output);
            list_routs.setAdapter(custom_routes_list);

        } else {
            txt_titel.setText("13");
            txt_hint.setText(R.string.err_1);
            view_hint.setVisibility(View.VISIBLE);
            ALL.saveError("محاولة بدء الرحلة قبل انشاء مسار للفوج " + name_group, group_id, this, "13", time_open_select);
        }
    }

    /**
     * Formats the current moment as month/day/year only and parses it back, which gives midnight
     * of today in local time. For example, a call at 14:35 returns 00:00 of the same day. A
     * ParseException leaves the result null.
     */
    public Date get_today() {
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String currentTimeStamp = dateFormat.format(new Date());
        Date d = null;
        try {
            d = dateFormat.parse(currentTimeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    @Override
    public void processFinish(ArrayList<Item> output, String error_404) {
        linlaHeaderProgress.setVisibility(View.GONE);
        if (output != null && output.size() > 0) {
            // start_trip_txt becomes "yes" when a route is picked from list_routs or
            // but_select_without is tapped.
            if (!start_trip_txt.equals("no")) {
                if (output.size() > 0) {
                    Insert_students students = new Insert_students(getApplicationContext());
                    try {
                        // Seconds since the epoch at today's midnight. Dividing by 1000 drops the
                        // milliseconds.
                        long unixTime = ((get_today().getTime()) / 1000);
                        // A failure while storing the students is reported through
                        // Constants.sene_error, and the trip start still goes on.
                        students.insert(output, group_id, time_student_trip, String.valueOf(unixTime));
                    } catch (Exception e) {
                        Constants.sene_error("error404 student null 9 " + e, this);
                    }
                    SharedPreferences.Editor editor = pref.edit();
                    // Saves the trip time code before the trip starts, under its own key.
                    editor.putString("start_get_direction", m_e);
                    editor.apply();
                    // The same students are also handed, converted, to the ORDER_GEOF singleton
                    // for geofence ordering.
                    List<GEOF_INFO> list = get_list(output);
                    ORDER_GEOF ob = ORDER_GEOF.getInstance(this);
                    ob.insert(list);
                    star_suer_trip(m_e);

                }
            }
        } else {
            txt_titel.setText("12");
            Constants.sene_error("error404 student null9 " + getString(R.string.err_2), this);
            txt_hint.setText(R.string.err_2);
            view_hint.setVisibility(View.VISIBLE);
            ALL.saveError("لايوجد طلاب في المسار " + route_name + " عند بدء الفوج", group_id, this, "12", time_open_select);
        }
    }

    /**
     * Turns each Item into a GEOF_INFO in list order. The attendance checkbox becomes "1" or "0"
     * and is passed in two argument positions. A null input gives an empty list.
     */
    private List<GEOF_INFO> get_list(ArrayList<Item> output) {
        List<GEOF_INFO> list = new ArrayList<>();
        if (output != null) {
            for (int i = 0; i < output.size(); i++) {
                Item item = output.get(i);
                String attendance = "0";
                if (item.isCheckbox_attendance()) attendance = "1";
                String absence = item.getAbsence();
                list.add(new GEOF_INFO(item.getName(), item.getorder_value(), item.getstudent_lon(), item.gestudent_lat(), item.getNoti_geof(), item.getId(), absence, item.getGeof_id(), item.getGeof_name(), item.getRfid(), attendance, 0, attendance));
            }
        }
        return list;
    }

    public void set_adapter(ArrayList<bus_value> output) {
        // A null or empty result leaves the current adapter, if any, in place.
        if (output != null && output.size() > 0) {
            adapter = new Custom_Bus_List(this, output);
            list_bus.setAdapter(adapter);
            list_bus.refreshDrawableState();
        }
    }

    /**
     * The time argument is not used. Both cards lead to the same route step.
     */
    public void set_demo(String time) {
        set_route();
    }

    /**
     * Checks three cases in order. If GPS is off, the GPS dialog opens and code 29 is logged. If
     * the location mode is high accuracy, the trip settings are saved, the Students screen opens
     * and this screen closes. Otherwise the prompt to enable GPS opens and code 25 is logged.
     */
    private void star_suer_trip(String time) {
        boolean status = Utils.CheckGpsStatus(getApplicationContext());
        int locationMode = Integer.parseInt(com.tortenia.pits.Utils.getLocationMode(this));
        if (!status) {
            ALL.show_gps_dialog(this);
            ALL.saveError("اعدادات الموقع معطله ", group_id, getApplicationContext(), "29", time);
        } else if ((locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)) {
            // All trip values go into preferences in one edit before open_student starts the next
            // screen.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("busid", bus_id);
            editor.putString("busname", bus_name);
            editor.putString("trip_time", time);
            editor.putString("route_type", route_type);
            editor.putString("super_active", "1");
            editor.putString("groupid", group_id);
            editor.putString("route_name", route_name);
            editor.putString("route_id", routes_id);
            editor.apply();
            open_student(time);
            finish();
        } else {
            ALL.displayPromptForEnablingGPS(Bus_list.this, this);
            ALL.saveError("عدم تشغيل وضع الدقة عاليه عند بدء الرحلة ", group_id, getApplicationContext(), "25", time);
        }

    }

    /**
     * Shows message str15 tagged (14) and saves an error with code 14 naming the current bus_name.
     */
    public void show_tost() {
        ALL.show_custom_msg(this, this, getResources().getString(R.string.str15) + "(14)");
        ALL.saveError("مشكلة في اختيار الحافلة " + bus_name, group_id, this, "14", time_open_select);

    }

    /**
     * Sets the service data and starts the service only if it is not already running. It then
     * refreshes the GroupsClass instance if one exists and opens Students with
     * FLAG_ACTIVITY_CLEAR_TOP. Any exception in these steps is ignored.
     */
    private void open_student(final String time) {
        try {
            ALL.set_service_data_need(this, "2", "1", group_id, bus_name);
            if (!ALL.isServiceRunning(this)) {
                ALL.start_service(this);
                SharedPreferences.Editor editor = pref.edit();
                Calendar myCalendar = Calendar.getInstance();
                // The start time is stored in seconds, so 1,700,000,000,123 ms becomes
                // "1700000000".
                long unixTime = ((myCalendar.getTimeInMillis()) / 1000);
                editor.putString("startservice", String.valueOf(unixTime));
                editor.putBoolean("dontstop", false);
                editor.apply();
            }
            final GroupsClass inst = GroupsClass.getInstance();
            if (inst != null)
                inst.rfresh();

            Intent class1 = new Intent(this, Students.class);
            class1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            class1.putExtra("type", time);
            class1.putExtra("group", name_group);
            class1.putExtra("group_id", group_id);
            class1.putExtra("buslist", "yes");

            startActivity(class1);
        } catch (Exception ex) {
        }
    }

    /**
     * Only the first argument is applied, to the bus panel.
     */
    private void bus_layout_style(int visible, int gone) {
        rela_bus.setVisibility(visible);
    }

    /**
     * Confirming calls send_bus_to_php("1"), and a "1" reply then closes the screen. Cancelling
     * only dismisses the dialog.
     */
    public void show_dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.str3));
        builder.setMessage(getResources().getString(R.string.str45));
        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                send_bus_to_php("1");
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears every locally stored student before the new request, so a failed request leaves the
     * table empty. The reply arrives in processFinish(ArrayList<Item>, String).
     */
    private void get_student_in_route() {
        if (Utils.isOnline(this)) {
            time_student_trip = m_e;
            // The evening code "3" is sent as "4". The morning code "1" is sent unchanged.
            if (time_student_trip.equals("3")) time_student_trip = "4";
            Insert_students students = Insert_students.getInstance(this);
            students.Deleate_All_Student();
            linlaHeaderProgress.setVisibility(View.VISIBLE);
            routeStudent = new Students_Routes_PHP(name, pass, routes_id, this, this, group_id, time_student_trip, "2", this, "yes");
            routeStudent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ALL.show_custom_msg(this, this, getString(R.string.str12));
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        linlaHeaderProgress.setVisibility(View.GONE);
        if (bus != null && bus.getStatus() == AsyncTask.Status.RUNNING) bus.cancel(true);
        if (send_bus_php != null && send_bus_php.getStatus() == AsyncTask.Status.RUNNING)
            send_bus_php.cancel(true);
        if (routeStudent != null && routeStudent.getStatus() == AsyncTask.Status.RUNNING)
            routeStudent.cancel(true);
        if (routes_php != null && routes_php.getStatus() == AsyncTask.Status.RUNNING)
            routes_php.cancel(true);
    }

    /**
     * An inner, non-static task that reads the outer fields and views. Its constructor shows
     * linlaHeaderProgress, so it must be created on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class BUS extends AsyncTask<Object, Object, ArrayList<bus_value>> {
        /**
         * Rows are added during doInBackground, so each instance is run only once.
         */
        ArrayList<bus_value> list_student = new ArrayList<>();
        bus_value names;
        AlertDialog dialog;
        String _username, _password;

        BUS(String username, String password) {
            super();
            this._username = username;
            this._password = password;
            linlaHeaderProgress.setVisibility(View.VISIBLE);


        }

        @Override
        protected ArrayList<bus_value> doInBackground(Object... objects) {
            try {
                HttpPost httppost;
                // Posts USER, PASS and page=buses_list as a form body. Only a 30-second connection
                // timeout is set.
                httppost = new HttpPost("https://super.schoolbus.example/mobileapp_sup.php");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("USER", _username));

                nameValuePairs.add(new BasicNameValuePair("PASS", _password));
                nameValuePairs.add(new BasicNameValuePair("page", "buses_list"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                // Execute the POST
                HttpResponse response = new DefaultHttpClient(httpParameters).execute(httppost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String result = EntityUtils.toString(entity);
                    if (result != null) {
                        // Expects an object holding a buses_list array. optString yields an empty
                        // string for a missing bus_name or bus_id.
                        JSONObject json = new JSONObject(result);
                        JSONArray buses_list = json.getJSONArray("buses_list");
                        for (int i = 0; i < buses_list.length(); i++) {
                            JSONObject object = buses_list.getJSONObject(i);
                            names = new bus_value(object.optString("bus_name"), object.optString("bus_id"));
                            list_student.add(names);

                        }
                        // One extra row is appended with the group name and id "0", so two buses
                        // from the server give three rows.
                        list_student.add(new bus_value(name_group, "0"));
                    }
                    // A null entity returns null, and so does any encoding, protocol, I/O or JSON
                    // error, leaving the list unchanged.
                    return list_student;
                }
                return null;
            } catch (UnsupportedEncodingException e) {
                return null;
            } catch (ClientProtocolException e2) {
                return null;
            } catch (IOException e3) {
                e3.printStackTrace();
                return null;
            } catch (JSONException e4) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<bus_value> result) {
            linlaHeaderProgress.setVisibility(View.GONE);
            if (result != null && result.size() > 0) {
                set_adapter(result);
            }
            if (dialog != null) dialog.dismiss();

        }


    }


}
