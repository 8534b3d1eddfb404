/*
 * Drives one screen that lists a group's students for a single trip leg and records their
 * attendance and absences. On start it reads the group, leg type and user settings, then sync()
 * decides whether the locally stored list is still from today. If not, it fetches a fresh list
 * through Students_Routes_PHP, and processFinish stores that list and re-enters sync(). Attendance
 * arrives from a QR screen, from a keyboard-style scanner in dispatchKeyEvent, or from swipes
 * handed to CustomerListAdapter. Floating menus switch the list into message-sending or
 * multi-absence mode, and a repeating timer re-checks the tracking buffer and location quality
 * every 30 seconds.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garmeno.ruba_pits.school_lastsuper.API.MultiAbsAPI;
import com.garmeno.ruba_pits.school_lastsuper.API.UniversalCallBack;
import com.garmeno.ruba_pits.school_lastsuper.Bus_to_php.AsyncResponseBus;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_students;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Student_In_Routes.AsyncResponseStudentRoutes;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Student_In_Routes.Students_Routes_PHP;
import com.garmeno.ruba_pits.school_lastsuper.Student_list.CustomerListAdapter;
import com.garmeno.ruba_pits.school_lastsuper.listeners.OnCustomerListChangedListener;
import com.garmeno.ruba_pits.school_lastsuper.listview.Item;
import com.tortenia.pits.LocationService;
import com.tortenia.pits.database.LocationDB;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Students extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnCustomerListChangedListener, AsyncResponseBus, AsyncResponseStudentRoutes {
    /**
     * Set to the running screen in onCreate and handed out by instance(), so other classes reach
     * the most recently created Students.
     */
    private static Students inst;
    /**
     * Key under which onNoteListChanged stores the ordered student ids as a JSON array in
     * PREFERENCE_FILE.
     */
    public static final String LIST_OF_SORTED_DATA_ID = "json_list_sorted_data_id";
    public static final String PREFERENCE_FILE = "preference_file";
    /**
     * Static alias of the same RecyclerView as listView, because both are looked up from
     * R.id.list_item; get_list() exposes it to static callers.
     */
    private static RecyclerView apps;
    /**
     * Both are static and shared by every Students instance. type holds the leg code from the
     * launch extras, defaulting to "0". setvalue holds the chosen message audience and is read
     * through set_value().
     */
    private static String setvalue, type = "0";
    private TextView txt_group;
    private String busname, name_group, trip_time, busid, name, password, id_group, super_active, group_active;

    private RecyclerView listView;
    private ArrayList<Item> studentlist = new ArrayList<>();
    private ImageView img_map, img_type, img_route, nexttype;
    private LinearLayout img_previce, img_next, img_end, qr_option, select_one, select_all, multi_abs;
    private Button submit, send_all_absence;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView bus_name, txt_msg, error_msg;
    private LinearLayout laymsg_all, laymsg_cus, laymsg_abs, laymsg_att, linlaHeaderProgress;
    private FloatingActionButton qrcode, message;
    private boolean isFabMenuOpen = false, isQROpen = false, msg_select = false, abs_select = false;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private RecyclerView.LayoutManager mLayoutManager;
    private View error_view;
    /**
     * Route id from preferences. get_student_list sends it only when this group is the active one
     * and the leg fits trip_time; otherwise it sends "0".
     */
    private String routes_id = "0";
    private Students_Routes_PHP routeStudent = null;
    private CustomerListAdapter adapter;
    /**
     * Set just before onBackPressed is re-entered, so that the second pass reaches the default
     * back handling instead of reopening the end-trip dialog.
     */
    public boolean clickback = false;
    /**
     * Raised after a successful bulk absence upload. The next processFinish clears it for type "3"
     * and starts select_all_student.
     */
    private boolean booleaDialogMulti = false;
    /**
     * Makes showStudentAbs show its absentee dialog at most once per screen instance, even though
     * show_data_fromB runs again on every refresh.
     */
    private boolean firstopen = true;
    /**
     * Scroll position saved by submit() from adapter.getAbsIndex(), so the rebuilt list scrolls
     * back near the row the user was handling.
     */
    private int last_index = 0;
    /**
     * A single Timer created with the screen, scheduled in setRepeatingAsyncTask and cancelled in
     * onDestroy.
     */
    private Timer timer = new Timer();
    private SharedPreferences pref;


    /**
     * declaration() must run first, because it sets pref, the views, trip_time and the
     * extras-based type and id_group that the rest of onCreate reads. The whole setup sits in one
     * try block, so the first exception skips every later step up to CheckinternetConnection. The
     * receiver is registered under the package name as its action and is unregistered in
     * onDestroy.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.getInstance(this).setAppLocale();
        setContentView(R.layout.students);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mhander, new IntentFilter(getPackageName()));
        Log.d("TAG", "onCreate: " + getPackageName());
        try {
            declaration();
            listView.setHasFixedSize(true);
            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(this);
            listView.setLayoutManager(mLayoutManager);
            mSharedPreferences = getApplicationContext().getSharedPreferences(Students.PREFERENCE_FILE, Context.MODE_PRIVATE);
            mEditor = mSharedPreferences.edit();
            inst = this;
            android.support.v7.app.ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
            // Stores the current group id under "id". Later in this method the same editor adds
            // "type" and resets "update" to "0" in a second apply().
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("id", id_group);
            editor.apply();
            txt_group.setText(name_group);
            img_type.setColorFilter(ContextCompat.getColor(CustomListViewAdapter.context, R.color.ya), android.graphics.PorterDuff.Mode.MULTIPLY);
            nexttype.setColorFilter(ContextCompat.getColor(CustomListViewAdapter.context, R.color.ya), android.graphics.PorterDuff.Mode.MULTIPLY);
            // Leg codes pick the header icons with contains(). For example, type "3" shows
            // evening_in with evening_out as the next leg and keeps the next button. Types "2" and
            // "4" are return legs, so the end button replaces next. Any other value, such as the
            // default "0", falls to the morning_in layout.
            if (type.contains("2")) {
                Visibl_not(img_next, View.GONE);
                Visibl_not(img_end, View.VISIBLE);
                img_type.setImageResource(R.drawable.morning_out);
            } else if (type.contains("4")) {
                Visibl_not(img_next, View.GONE);
                Visibl_not(img_end, View.VISIBLE);
                img_type.setImageResource(R.drawable.evening_out);

            } else if (type.contains("3")) {
                Visibl_not(img_next, View.VISIBLE);
                Visibl_not(img_end, View.GONE);
                img_type.setImageResource(R.drawable.evening_in);
                nexttype.setImageResource(R.drawable.evening_out);
            } else {
                Visibl_not(img_next, View.VISIBLE);
                Visibl_not(img_end, View.GONE);
                img_type.setImageResource(R.drawable.morning_in);
                nexttype.setImageResource(R.drawable.morning_out);
            }

            name = pref.getString("userName", "");
            password = pref.getString("password", "");
            editor.putString("type", type);
            editor.putString("update", "0");
            editor.apply();
            // Decides here, before any refresh, whether the stored list can be shown or must be
            // fetched again.
            sync();
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {

                        @Override
                        public void onRefresh() {
                            // Pull-to-refresh reloads the list and resets the refresh spinner at
                            // once, without waiting for the fetch. It then leaves message mode
                            // through click_cancel and show_attt.
                            submit("send");
                            mSwipeRefreshLayout.setRefreshing(false);
                            click_cancel();
                            show_attt();
                        }

                    }
            );
            set_qrcode_show();
        } catch (Exception e) {

        }
        CheckinternetConnection();

    }


    /**
     * When msg_select is false it also calls show_attt, which hides the per-row message checkboxes
     * and the send button before the icon goes back to the message symbol.
     */
    private void set_msg_img() {
        if (msg_select) {
            message.setImageResource(R.drawable.cancel);
        } else {
            show_attt();
            message.setImageResource(R.drawable.msg);
        }
    }


    /**
     * Swaps the QR button icon to a cancel sign while multi-absence selection is active, so the
     * same button then exits that mode.
     */
    private void set_abs_img() {
        if (abs_select) {
            qrcode.setImageResource(R.drawable.cancel);
        } else {
            qrcode.setImageResource(R.drawable.qrcode);
        }
    }

    private void Visibl_not(View visibol, int gon) {
        visibol.setVisibility(gon);
    }

    /**
     * Looks up every view and reads the stored settings. It copies the launch extras into
     * name_group, type and id_group; these must be set before showAccValue and the level_direction
     * choice read them. It also starts the 30-second check timer.
     */
    @SuppressLint("CutPasteId")
    private void declaration() {
        try {
            linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
            pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            trip_time = pref.getString("trip_time", "");
            error_view = findViewById(R.id.error_view);
            error_view.setOnClickListener(this);
            error_msg = (TextView) findViewById(R.id.error_msg);
            listView = (RecyclerView) findViewById(R.id.list_item);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(CustomListViewAdapter.context, DividerItemDecoration.VERTICAL);
            listView.addItemDecoration(itemDecoration);
            txt_group = (TextView) findViewById(R.id.name_group);
            bus_name = (TextView) findViewById(R.id.bus_name);
            apps = (RecyclerView) findViewById(R.id.list_item);
            img_previce = (LinearLayout) findViewById(R.id.img_previce);
            img_previce.setOnClickListener(this);
            img_next = (LinearLayout) findViewById(R.id.img_next);
            img_next.setOnClickListener(this);
            qr_option = (LinearLayout) findViewById(R.id.qr_option);
            qr_option.setOnClickListener(this);
            select_one = (LinearLayout) findViewById(R.id.select_one);
            select_one.setOnClickListener(this);
            select_all = (LinearLayout) findViewById(R.id.select_all);
            select_all.setOnClickListener(this);
            multi_abs = (LinearLayout) findViewById(R.id.multi_abs);
            multi_abs.setOnClickListener(this);
            img_end = (LinearLayout) findViewById(R.id.img_end);
            img_end.setOnClickListener(this);
            submit = (Button) findViewById(R.id.butt_submit);
            submit.setOnClickListener(this);
            send_all_absence = (Button) findViewById(R.id.send_all_absence);
            send_all_absence.setOnClickListener(this);
            txt_msg = (TextView) findViewById(R.id.txt_msg);

            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

            img_type = (ImageView) findViewById(R.id.type);
            nexttype = (ImageView) findViewById(R.id.nexttype);
            img_route = (ImageView) findViewById(R.id.img_route);
            img_route.setOnClickListener(this);
            img_map = (ImageView) findViewById(R.id.img_map);
            img_map.setOnClickListener(this);

            message = (FloatingActionButton) findViewById(R.id.msg);
            message.setOnClickListener(this);
            qrcode = (FloatingActionButton) findViewById(R.id.qrcode);
            qrcode.setOnClickListener(this);

            laymsg_all = (LinearLayout) findViewById(R.id.laymsg_all);
            laymsg_all.setOnClickListener(this);
            laymsg_cus = (LinearLayout) findViewById(R.id.laymsg_cus);
            laymsg_cus.setOnClickListener(this);
            laymsg_abs = (LinearLayout) findViewById(R.id.laymsg_abs);
            laymsg_abs.setOnClickListener(this);
            laymsg_att = (LinearLayout) findViewById(R.id.laymsg_att);
            laymsg_att.setOnClickListener(this);

            submit.setVisibility(View.GONE);
            super_active = pref.getString("super_active", "");
            busname = pref.getString("busname", "");
            busid = pref.getString("busid", "");
            routes_id = pref.getString("route_id", "");
            // Supervisor mode is super_active equal to "1". Only then does the bus name show and
            // the route button appear; the map button is hidden in every case by the statement
            // after this choice.
            if (super_active.equals("1")) {
                bus_name.setText(busname);
            } else {
                txt_msg.setVisibility(View.INVISIBLE);
                bus_name.setText("");
            }
            if (super_active.equals("1")) {
                img_route.setVisibility(View.VISIBLE);
                img_map.setVisibility(View.VISIBLE);
            } else {
                img_route.setVisibility(View.GONE);
                img_map.setVisibility(View.GONE);
            }
            img_map.setVisibility(View.GONE);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                name_group = extras.getString("group");
                type = extras.getString("type");
                id_group = extras.getString("group_id");
            }
            group_active = pref.getString("groupid", "");
            if (super_active.equals("1")) {
                showAccValue();
                String level_direction = null;
                // For legs "1" and "4", "start_get_direction" gets "1" only for type "1" with
                // trip_time "1", and "4" only for type "4" with trip_time "3". In any other
                // pairing it gets null, which SharedPreferences treats as removing the key.
                if (type.equals("1") || type.equals("4")) {
                    if (type.equals("1") && trip_time.equals("1")) {
                        level_direction = "1";
                    } else if (type.equals("4") && trip_time.equals("3")) {
                        level_direction = "4";
                    }
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("start_get_direction", level_direction);
                    editor.apply();
                }

            }
            setRepeatingAsyncTask();

        } catch (Exception e) {

        }
    }

    // Get data from android shared preference
    public void showAccValue() {
        // When the stored "acc_value" flag is true, it shows the warning text and logs a fixed
        // message with code "33" for this group and leg through ALL.saveError.
        boolean value_acc = pref.getBoolean("acc_value", false);
        if (value_acc) {
            txt_msg.setVisibility(View.VISIBLE);
            ALL.saveError("يوجد مشكلة في اخذ الموقع , دقة الموقع غير صحيحه", id_group, this, "33", type);
        } else {
            txt_msg.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The QR button shows only for the group stored as active under "groupid", and only when the
     * leg fits the current trip time. Trip time "1" accepts types "1" and "2"; trip time "3"
     * accepts "3" and "4". For example, trip_time "1" with type "3" hides it.
     */
    private void set_qrcode_show() {
        String group_active = pref.getString("groupid", "");
        if (trip_time.equals("1") && (type.equals("1") || type.equals("2")) && group_active.equals(id_group)) {
            qrcode.setVisibility(View.VISIBLE);
        } else if (trip_time.equals("3") && (type.equals("3") || type.equals("4")) && group_active.equals(id_group)) {
            qrcode.setVisibility(View.VISIBLE);
        } else {
            qrcode.setVisibility(View.GONE);
        }
    }

    /**
     * Enters message mode: every row gets its checkbox, and the submit button is relabelled
     * send_message, which onClick uses to tell the two jobs apart. It ends the screen if the
     * adapter is not ready, because getAllData then throws and the catch calls finish().
     */
    private void msg_student() {
        try {
            ArrayList<Item> studentlist = adapter.getAllData();
            for (int x = 0; x < studentlist.size(); x++) {
                adapter.visable(x, true);
            }
            submit.setVisibility(View.VISIBLE);
            send_all_absence.setVisibility(View.GONE);
            submit.setText(getResources().getString(R.string.send_message));
        } catch (Exception e) {
            finish();
        }
    }

    // Student in first time open this screen
    public void sync() {

        // **********************
        //    show data from SQLite
        // ***********************

        Insert_students db = new Insert_students(getApplicationContext());
        // The stored rows for this group and leg decide the path. With no rows it fetches from the
        // server; otherwise it checks that the data and the first enter time both belong to today.
        ArrayList<Item> list = db.All_Students(id_group, type);
        String dattoday;
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        if (list.size() != 0) {

            // **********************
            //    get last update time
            // ***********************
            String date_time = "0";
            // Keeps the student_time of the last row whose value has more than one character. For
            // example, rows "", "1", and a ten-digit stamp leave that stamp.
            for (int x = 0; x < list.size(); x++) {
                if (list.get(x).getstudent_time().length() > 1) {
                    date_time = list.get(x).getstudent_time();
                }
            }

            // **********************
            //    check last update
            // ***********************

            if (date_time.length() > 1) {
                // The stamp is taken as Unix seconds, so it is multiplied by 1000. It is formatted
                // to MM/dd/yyyy and parsed back, which gives local midnight of that day, and
                // compared with today's midnight. A stamp from earlier today gives the same date,
                // after() is false, and the code goes on. A stamp from yesterday is older, so the
                // list is refreshed.
                Date last_update_date = null;
                String date_list = getDate(Long.parseLong(date_time) * 1000);
                try {
                    last_update_date = df.parse(date_list.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dattoday = df.format(new Date());
                Date cu_date = null;
                try {
                    cu_date = df.parse(dattoday);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (cu_date.after(last_update_date)) {
                    // A stale day is handled as a stale enter time below: fetch, or clear offline.
                    if (Utils.isOnline(getApplicationContext())) {
                        get_student_list();
                    } else {
                        show_data_fromB(new Insert_students(getApplicationContext()).update_att_time(id_group, type));
                    }
                    return;
                }
            }

            // **********************
            //    check enter time
            // ***********************

            // find enter time
            ArrayList<String> enter_time = db.green_times(id_group, type);
            // green_times gives the recorded enter times. Only the first one is checked, by the
            // same midnight comparison as above, with get_today() as the reference.
            if (enter_time != null && enter_time.size() > 0) {
                String get_enter_time = enter_time.get(0).toString();
                if (get_enter_time.length() > 1) {
                    Date enter_check_date = null;
                    String check_enter_date = getDate(Long.parseLong(get_enter_time) * 1000);
                    try {
                        enter_check_date = df.parse(check_enter_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dattoday = df.format(get_today());
                    Date todaydate = null;
                    try {
                        todaydate = df.parse(dattoday);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (todaydate.after(enter_check_date)) {
                        // Wrong Time
                        if (Utils.isOnline(getApplicationContext())) {
                            get_student_list();
                            return;
                        } else {
                            show_data_fromB(new Insert_students(getApplicationContext()).update_att_time(id_group, type));
                        }
                        return;
                    }

                }
            }

            // Correct Time
            show_data_fromB(list);
        } else {
            // An empty local store for this group and leg always goes to the server fetch.
            get_student_list();
        }
    }

    /**
     * Leaves multi-absence mode first, so a new list never opens with absence selection still on.
     * Offline, it only shows the str12 message and the current list stays.
     */
    public void get_student_list() {
        send_all_absence.setVisibility(View.GONE);
        abs_select = false;
        set_abs_img();
        String bus = "no";
        if (Utils.isOnline(getApplicationContext())) {
            linlaHeaderProgress.setVisibility(View.VISIBLE);
            String routeid = "0";
            // Sends the real route and bus "yes" only for the active group on a leg that fits
            // trip_time. For example, routes_id "12", trip_time "3" and type "4" send "12"; the
            // same group with type "1" sends "0" and "no". The task runs on the thread pool, and
            // its result comes back through processFinish(ArrayList, String).
            if (!routes_id.isEmpty() && !routes_id.equals("0") && group_active.equals(id_group)) {
                if ((trip_time.equals("1") && (type.equals("1") || type.equals("2")))
                        || (trip_time.equals("3") && (type.equals("3") || type.equals("4")))) {
                    routeid = routes_id;
                    bus = "yes";
                }
            }
            routeStudent = (Students_Routes_PHP) new Students_Routes_PHP(name, password, routeid, this, this, id_group, type, "2", this, bus).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ALL.show_custom_msg(this, this, getResources().getString(R.string.str12));
        }
    }

    /**
     * Returns today's date cut to local midnight by formatting to MM/dd/yyyy and parsing back. It
     * is null only if that parse fails.
     */
    public Date get_today() {
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String dattoday;
        Date today = null;
        dattoday = df.format(new Date());
        try {
            today = df.parse(dattoday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return today;
    }

    /**
     * Turns epoch milliseconds into an MM/dd/yyyy string in the default time zone, and returns
     * "xx" if formatting throws.
     */
    private String getDate(long milliSeconds) {
        String dateFormat = "MM/dd/yyyy";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            Date dated = new Date(milliSeconds);
            return formatter.format(dated);

        } catch (Exception e) {
            return "xx";
        }
    }

    // Show Student to list
    public void show_data_fromB(ArrayList<Item> list) {

        // Sorts in two passes. Items are first put in their natural Comparable order, then by
        // absence value from high to low. Collections.sort is stable, so rows with equal absence
        // keep the natural order. For example, absences "0", "2", "1" end up as 2, 1, 0. A
        // non-numeric absence makes parseInt throw.
        Collections.sort(list);
        Collections.sort(list, new Comparator<Item>() {
            public int compare(Item food, Item dessert) {
                if (Integer.parseInt(food.getAbsence()) > Integer.parseInt(dessert.getAbsence())) {
                    return -1;
                } else if (
                        Integer.parseInt(food.getAbsence()) < Integer.parseInt(dessert.getAbsence())) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });

        // Each call builds a new adapter over the given list, and then scrolls to last_index as
        // saved by submit().
        adapter = new CustomerListAdapter(list, this, this, this, id_group, type);
        listView.setAdapter(adapter);
        if (adapter != null) {
            try {
                listView.smoothScrollToPosition(last_index);
            } catch (Exception e) {

            }
        }
        // Only right swipes are enabled, and drag moves are off, since onMove returns false. A
        // swiped row is handed to the adapter by position.
        ItemTouchHelper mIth = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.RIGHT
        ) {


            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                Log.d("TAG", "onMove:1 ");
                return false;
            }

            public void onSwiped(RecyclerView.ViewHolder viewHolder,
                                 int direction) {
                // Ask the adapter to confirm removing the swiped absence
                adapter.dialog_delete_ab(viewHolder.getAdapterPosition());
            }

        });
        mIth.attachToRecyclerView(listView);
        // Keeps the shown list in studentlist and then offers the one-time absentee notice.
        studentlist = list;
        showStudentAbs();
    }


    /**
     * Shows the group name again and asks the shared list view to refresh its drawable state.
     */
    public void click_cancel() {
        txt_group.setVisibility(View.VISIBLE);
        apps.refreshDrawableState();
    }

    /**
     * One handler serves every clickable view registered in declaration, and the view id picks the
     * branch.
     */
    @Override
    public void onClick(View view) {
        // The message button opens and closes the audience menu. If a message mode is already
        // active, it cancels that mode instead. It does nothing until an adapter exists.
        if (view.getId() == R.id.msg) {
            if (adapter != null) {
                if (msg_select) {
                    msg_select = false;
                    set_msg_img();
                } else {
                    if (isFabMenuOpen) {
                        expandFabMenu(R.anim.fab_close, View.GONE);
                        show_attt();
                    } else {
                        expandFabMenu(R.anim.fade_in, View.VISIBLE);
                    }
                }
            }
        } else if (view.getId() == R.id.laymsg_all) {
            // Each audience option does the same three steps: it marks message mode, closes the
            // menu and passes "All", "Custom", "Absentees" or "Attendees" to msg_show.
            msg_select = true;
            set_msg_img();
            expandFabMenu(R.anim.fab_close, View.GONE);
            setvalue = "All";
            msg_show("All");
        } else if (view.getId() == R.id.laymsg_cus) {
            msg_select = true;
            set_msg_img();
            expandFabMenu(R.anim.fab_close, View.GONE);
            setvalue = "Custom";
            msg_show("Custom");

        } else if (view.getId() == R.id.laymsg_abs) {
            msg_select = true;
            set_msg_img();
            expandFabMenu(R.anim.fab_close, View.GONE);
            setvalue = "Absentees";
            msg_show("Absentees");
        } else if (view.getId() == R.id.laymsg_att) {
            msg_select = true;
            set_msg_img();
            expandFabMenu(R.anim.fab_close, View.GONE);
            setvalue = "Attendees";
            msg_show("Attendees");

        } else if (view.getId() == R.id.img_next) {
            // Next goes forward to the return leg of the same group. Previous goes back to the
            // outbound leg or closes the screen, as worked out in show_dialogfirst.
            show_dialogfirst("next");
        } else if (view.getId() == R.id.img_end) {
            // The end button ends the trip through ALL.end_trip only for the supervisor on the
            // active group during the matching return leg: trip_time "1" with type "2", or
            // trip_time "3" with type "4". In every other case it goes back to the group list.
            if (super_active.equals("1") && group_active.equals(id_group)) {
                if ((trip_time.equals("3") && type.equals("4")) || (trip_time.equals("1") && type.equals("2"))) {
                    ALL.end_trip(this, trip_time, id_group, this, this);
                } else {
                    opengroup();
                }
            } else {
                opengroup();
            }

        } else if (view.getId() == R.id.img_previce) {
            show_dialogfirst("0");
        } else if (view.getId() == R.id.butt_submit) {
            // The button label picks the job. With the submit label, it reloads when online. With
            // the send_message label set by msg_student, it opens Send_Notification with the rfids
            // the adapter marked, or shows str13 when none are marked.
            if (submit.getText().equals(getResources().getString(R.string.submit))) {
                if (Utils.isOnline(getApplicationContext())) {
                    submit("send");
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.str12), Toast.LENGTH_LONG).show();
                }
            } else {
                ArrayList<String> rfids = adapter.student_to_send_notif();
                if (rfids.size() != 0) {
                    Intent intent = new Intent(this, Send_Notification.class);
                    intent.putExtra("rfids", rfids);
                    intent.putExtra("id_group", id_group);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.str13), Toast.LENGTH_LONG).show();
                }
            }
        } else if (view.getId() == R.id.qrcode) {
            // While multi-absence is on, this button cancels it and clears the adapter's selection
            // with "0". Otherwise types "1" and "4" go straight to single QR scanning, and other
            // types open the small QR menu.
            if (abs_select) {
                abs_select = false;
                SetMultiAbsence("0");
                set_abs_img();
                send_all_absence.setVisibility(View.GONE);
            } else {
                if (type.equals("1") || type.equals("4")) {
                    open_QRcode("one");
                } else {
                    check_student();

                }
            }

        } else if (view.getId() == R.id.select_one) {
            open_QRcode("one");
        } else if (view.getId() == R.id.select_all) {
            open_QRcode("all");
        } else if (view.getId() == R.id.multi_abs) {
            // Turns on multi-absence selection only once. Repeated taps while it is on change
            // nothing; the QR button or a reload turns it off.
            if (!abs_select) {
                send_all_absence.setVisibility(View.VISIBLE);
                abs_select = true;
                SetMultiAbsence("1");
                set_abs_img();
            }
        } else if (view.getId() == R.id.img_route) {
            open_route_order();
        } else if (view.getId() == R.id.img_map) {
            // Opens a map activity in another app package by explicit class name, and passes the
            // group, leg, route and stored login.
            Intent launchIntent = new Intent();
            launchIntent.setClassName("com.example.ruba_pits.googlemapgeof", "com.example.ruba_pits.googlemapgeof.MainActivity");
            launchIntent.putExtra("group_id", CustomListViewAdapter.groupid);
            launchIntent.putExtra("time", type);
            launchIntent.putExtra("route_id", pref.getString("route_id", ""));
            launchIntent.putExtra("USER", pref.getString("userName", ""));
            launchIntent.putExtra("PASS", pref.getString("password", ""));
            startActivity(launchIntent);

        } else if (view.getId() == R.id.send_all_absence) {
            showDialogALLStudentsInformAbs();
        } else if (view.getId() == R.id.error_view) {
            error_view.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the QR menu and then sets the adapter's multi-absence flag: "1" to select, "0" to
     * clear.
     */
    private void SetMultiAbsence(String set) {
        qr_animation(R.anim.fab_close, View.GONE);
        if (adapter != null) {
            adapter.SelectMultiAbs(set);
        }
    }

    /**
     * Opens the route reorder screen for this group and leg, with the route name and id taken from
     * preferences.
     */
    public void open_route_order() {
        Intent intent = new Intent(this, Reorder_List.class);
        intent.putExtra("group_id", CustomListViewAdapter.groupid);
        intent.putExtra("type", type);
        intent.putExtra("group", name_group);
        intent.putExtra("status", "locale");
        intent.putExtra("routes_name", pref.getString("route_name", ""));
        intent.putExtra("routes_id", pref.getString("route_id", ""));
        startActivity(intent);
    }

    /**
     * Launches the QR scanner with "one" or "all" as the selection mode, together with the leg and
     * group.
     */
    private void open_QRcode(String all) {
        Intent intent = new Intent(this, QRCode.class);
        intent.putExtra("select", all);
        intent.putExtra("time", type);
        intent.putExtra("groupid", id_group);
        startActivity(intent);
    }

    /**
     * Toggles the QR menu. Closing it also restores the normal list state through show_attt.
     */
    private void check_student() {
        if (isQROpen) {
            qr_animation(R.anim.fab_close, View.GONE);
            show_attt();
        } else {
            qr_animation(R.anim.fade_in, View.VISIBLE);
        }
    }

    /**
     * All three options get the same animation resource, and multi_abs gets the same 200 ms length
     * as select_one. isQROpen follows the requested visibility, so the next check_student call
     * closes what this call opened.
     */
    private void qr_animation(int close, int view) {
        Animation anim;
        anim = AnimationUtils.loadAnimation(this, close);
        anim.setDuration(100);
        select_all.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(this, close);
        anim.setDuration(200);
        select_one.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(this, close);
        anim.setDuration(200);
        multi_abs.startAnimation(anim);
        hidden_qr(view);
        if (view == View.VISIBLE) {
            isQROpen = true;
        } else {
            isQROpen = false;
        }
    }

    private void hidden_qr(int view) {
        select_one.setVisibility(view);
        select_all.setVisibility(view);
        multi_abs.setVisibility(view);
    }

    /**
     * CLEAR_TOP brings back the group list if it is already on the back stack and closes the
     * screens above it.
     */
    private void opengroup() {
        Intent go_group = new Intent(this, GroupsClass.class);
        go_group.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(go_group);
    }

    /**
     * The stored "update" value is read here, and nothing in this method depends on it. clickback
     * is cleared for "next" and set for the backward path, so an outbound screen reached from here
     * opens without the end-trip prompt armed.
     */
    private void show_dialogfirst(final String swisht) {
        clickback = false;
        SharedPreferences pref_update = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String additionalcode = pref_update.getString("update", "");
        if (swisht.equals("next")) {
            open_student("0");

        } else {
            clickback = true;
            // Back from a return leg opens its outbound leg: type "2" opens "1", and type "4"
            // opens "3". Any other type has no earlier leg, so the screen closes.
            int selectedItem = -1;
            switch (type) {
                case "2":
                    selectedItem = 1;
                    break;
                case "4":
                    selectedItem = 0;
                    break;

            }

            switch (selectedItem) {
                case 0:
                    open_student("3");
                    break;
                case 1:
                    open_student("1");
                    break;
                default:
                    finish();
            }
        }

    }

    /**
     * "0" means the next leg of the current type: "1" gives "2", "3" gives "4", and anything else
     * gives "2". A new Students screen is started for that leg, and this one finishes so legs do
     * not pile up on the back stack.
     */
    private void open_student(String time) {
        if (time.equals("0")) {
            if (type.contains("1")) {
                time = "2";
            } else if (type.contains("3")) {
                time = "4";
            } else {
                time = "2";
            }
        }
        Intent trip = new Intent(this, Students.class);
        trip.putExtra("type", time);
        trip.putExtra("group", name_group);
        trip.putExtra("group_id", id_group);
        startActivity(trip);
        finish();
    }

    /**
     * Each option gets a fresh animation, staggered from 100 to 400 ms, so the items appear one
     * after another. isFabMenuOpen follows the requested visibility.
     */
    private void expandFabMenu(int anim, int view) {
        Animation animation = AnimationUtils.loadAnimation(this, anim);
        animation.setDuration(100);
        laymsg_att.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(this, anim);
        animation.setDuration(200);
        laymsg_abs.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(this, anim);
        animation.setDuration(300);
        laymsg_cus.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(this, anim);
        animation.setDuration(400);
        laymsg_all.startAnimation(animation);
        hidden_msg(view);
        if (view == View.VISIBLE) {
            isFabMenuOpen = true;
        } else {
            isFabMenuOpen = false;
        }
    }

    private void hidden_msg(int view) {
        laymsg_att.setVisibility(view);
        laymsg_abs.setVisibility(view);
        laymsg_cus.setVisibility(view);
        laymsg_all.setVisibility(view);
    }

    /**
     * Shows the checkboxes and then tells the adapter which audience to preselect. The static
     * setvalue is set a second time here, after the onClick branch set it.
     */
    public void msg_show(String msg) {
        msg_student();
        setvalue = msg;
        if (adapter != null) {
            adapter.set_send_message_student(String.valueOf(msg));
        }

    }

    /**
     * Turns pull-to-refresh back on and leaves message mode: all checkboxes are hidden, and the
     * button is relabelled submit and hidden again.
     */
    public void show_attt() {
        mSwipeRefreshLayout.setEnabled(true);
        hid_msg();
    }

    public void hid_msg() {
        if (adapter != null) {
            ArrayList<Item> studentlist = adapter.getAllData();
            if (studentlist != null) {
                for (int x = 0; x < studentlist.size(); x++) {
                    adapter.visable(x, false);
                }
                submit.setText(getResources().getString(R.string.submit));
                submit.setVisibility(View.GONE);
                click_cancel();
            }
        }
    }


    /**
     * Saves the adapter's absence index for the next scroll and rechecks the connection banner.
     * When the local store already has rows for this group and leg it refetches, and the refreshed
     * list arrives later in processFinish. Finally it resets the "update" flag to "0".
     */
    public void submit(String op) {

        if (adapter != null) {
            last_index = adapter.getAbsIndex();
        }
        CheckinternetConnection();
        Insert_students mydb = new Insert_students(getApplicationContext());
        ArrayList<Item> students = mydb.All_Students(id_group, type);
        if (students.size() != 0) {
            get_student_list();
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("update", "0").apply();
        listView.refreshDrawableState();
    }

    /**
     * Static read of the audience chosen in onClick or msg_show, so other classes can get it
     * without holding this screen.
     */
    public static String set_value() {
        return setvalue;
    }

    public static RecyclerView get_list() {
        return apps;
    }


    /**
     * Saves the current row order as a JSON array of item ids. For example, items with ids "7" and
     * "3" store ["7","3"]. The second commit() call has no pending edits of its own.
     */
    @Override
    public void onNoteListChanged(ArrayList<Item> arrayList) {
        List<String> orderedList = new ArrayList<>();
        for (Item note : arrayList) {
            orderedList.add(note.getId());
        }
        Gson gson = new Gson();
        String orderedJsonList = gson.toJson(orderedList);
        mEditor.putString(LIST_OF_SORTED_DATA_ID, orderedJsonList).commit();
        mEditor.commit();
    }

    /**
     * Bus request result: the raw output string goes to ALL.set_buffer_trip_info.
     */
    @Override
    public void processFinish(String output) {
        ALL.set_buffer_trip_info(this, output, this, true);
    }


    /**
     * Student-list result. The progress bar is hidden whether or not the list is null, and a null
     * list leaves the screen as it was.
     */
    @Override
    public void processFinish(ArrayList<Item> list, String mysql_date) {
        linlaHeaderProgress.setVisibility(View.GONE);
        Date todaydate = get_today();
        if (list != null) {
            studentlist = list;
            Insert_students db = new Insert_students(getApplicationContext());
            try {
                // Rows are stored with today's local midnight in epoch seconds as their time,
                // since todaydate comes from get_today.
                long timestamp2 = todaydate.getTime() / 1000;
                boolean inserted = db.insert(studentlist, id_group, type, String.valueOf(timestamp2));
                // Set after a successful bulk absence upload. For leg "3" with a successful
                // insert, it is consumed once and opens the all-students attendance step.
                if (booleaDialogMulti && type.equals("3") && inserted) {
                    booleaDialogMulti = false;
                    select_all_student();
                }
            } catch (Exception e) {
                return;
            }

            // An empty result is shown directly. A non-empty one goes back through sync(), so the
            // screen shows the rows as read from the local store.
            if (list.size() == 0) {
                show_data_fromB(list);
            } else {
                sync();
            }
        }
    }


    /**
     * The given list is not read; the call only triggers a reload through submit.
     */
    public void set_data_student(ArrayList<Item> arrayList) {
        submit("done");
    }

    /**
     * Shows the str32 notice with a single button that only closes the dialog, because
     * setCancelable(false) blocks closing it any other way.
     */
    public void  show_dialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.str3));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(getResources().getString(R.string.str32));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Leg code of the screen for callers such as the adapter.
     */
    public String get_att_type() {

        return type;
    }

    public CustomerListAdapter getadapter() {

        return adapter;
    }

    /**
     * Null until the first onCreate assigns it.
     */
    public static Students instance() {
        return inst;
    }

    /**
     * Receives local broadcasts sent to the package-name action and passes the student id, group
     * id and type extras to the adapter. Exceptions are swallowed, including the case where no
     * list, and so no adapter, exists yet.
     */
    private BroadcastReceiver mhander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "onReceive: lll" );
            try {
                adapter.noti_show(intent.getStringExtra("stid"), intent.getStringExtra("grid"), intent.getStringExtra("type"));
            } catch (Exception e) {

            }
        }
    };

    /**
     * Supervisors on a return leg ("2" or "4") get the end-trip prompt first. Once clickback is
     * set, the same call falls through to the normal back behaviour.
     */
    @Override
    public void onBackPressed() {
        try {
            if (super_active.equals("1") && (type.equals("2") || type.equals("4")) && !clickback) {
                showDilogEndTrip();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The dialog appears only in the same active group and trip-time pairing that lets the end
     * button end the trip. Every other path sets clickback before calling onBackPressed again;
     * without that the two methods would call each other without end.
     */
    private void showDilogEndTrip() {
        if (super_active.equals("1") && group_active.equals(id_group)) {
            if ((trip_time.equals("3") && type.equals("4")) || (trip_time.equals("1") && type.equals("2"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(CustomListViewAdapter.context.getResources().getString(R.string.str3));
                builder.setMessage(CustomListViewAdapter.context.getResources().getString(R.string.endtrip));
                builder.setPositiveButton(CustomListViewAdapter.context.getResources().getString(R.string.endyes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        endtrip();
                    }
                });
                builder.setNegativeButton(CustomListViewAdapter.context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing not to end the trip still leaves the screen. Setting clickback
                        // before onBackPressed makes that call skip this dialog.
                        clickback = true;
                        onBackPressed();
                        dialog.cancel();

                    }
                });
                builder.show();// create and show the alert dialog
            } else {
                clickback = true;
                onBackPressed();
            }
        } else {
            clickback = true;
            onBackPressed();
        }
    }
    /**
     * Ends the current trip through ALL.end_trip, with the same arguments as the end button.
     */
    private void endtrip() {
        ALL.end_trip(this, trip_time, id_group, this, this);
    }

    /**
     * Characters typed by the scanner since the last ENTER. It is cleared after each ENTER,
     * whether the lookup succeeds or fails.
     */
    String barcode = "";

    /**
     * Reads a keyboard-style barcode scanner, but only for super_active "1". Characters build up
     * on ACTION_DOWN until ENTER. Shift keys are skipped so they add no characters; Back and the other
     * keys that type no character go on to the screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In any mode other than supervisor, keys go to normal handling untouched. For example, a
        // scanner that types "A", "B", "1" then ENTER produces the lookup "AB1".
        if (super_active != null && super_active.equals("1")) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Each key press other than ENTER and the shift keys adds its Unicode character. A
                // key that types nothing adds the char 0.
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER && event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT && event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT) {
                    char pressedKey = (char) event.getUnicodeChar();
                    barcode += pressedKey;

                }
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Toast.makeText(getApplicationContext(), barcode, Toast.LENGTH_LONG).show();
                Log.d("TAG", "dispatchKeyEvent: " + barcode);
                // stdent_name returns the name, the list position and a third value that is passed
                // to is_student_enter. The name "error" means no match was found.
                String[] n_info = adapter.stdent_name(barcode);
                String studentname = n_info[0];
                if (!studentname.equals("error")) {
                    int studentposition = Integer.parseInt(n_info[1]);
                    Students.get_list().smoothScrollToPosition(studentposition);
                    // Attendance is recorded only when the adapter reports the student has
                    // entered. Otherwise the str58 message is shown and nothing is sent.
                    boolean enter = adapter.is_student_enter(n_info[2]);
                    if (enter) {
                        student_type_2(studentposition, type, studentname, true);
                    } else {
                        ALL.show_custom_msg(getApplicationContext(), this, getResources().getString(R.string.str58));
                    }
                } else {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.mycustom_toast,
                            null);
                    TextView toast_msg = (TextView) layout.findViewById(R.id.toast_msg);
                    toast_msg.setText(R.string.error_enter);

                    Toast toast = new Toast(CustomListViewAdapter.context);
                    toast.setView(layout);
                    toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                    Uri notification = Uri.parse("android.resource://" + CustomListViewAdapter.context.getPackageName() + "/" + R.raw.error_text);
                    Ringtone r = RingtoneManager.getRingtone(CustomListViewAdapter.context, notification);
                    r.play();
                }
                // Cleared here so the next scan starts empty, even after an unknown code.
                barcode = "";
            }

            // Thanks to short-circuit evaluation, super is called only for keys that are not ENTER
            // and type no character. ENTER and character keys return false without reaching the
            // views, so the scanner's text does not land in any focused field.
            return event.getKeyCode() != KeyEvent.KEYCODE_ENTER && event.getUnicodeChar() == 0 && super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Records attendance for the scanned row. The adapter supplies the row's order value and the
     * last order, and ALL.send_attendanceReder returns a status: "error" shows str15, "done" shows
     * the success message, and any other status shows nothing.
     */
    private void student_type_2(int studentposition, String type, String name, boolean key) {
        String gorderval = null;
        Item itemService = adapter.get_student_info(studentposition);
        int order = itemService.getorder_value();
        // Works out the order value sent with this attendance from the row's own order.
        gorderval = adapter.get_last_order(order);
        String text_status = ALL.send_attendanceReder(adapter, studentposition, type, key, this, gorderval);
        if (text_status.equals("error")) {
            ALL.show_custom_msg(getApplicationContext(), this, getResources().getString(R.string.str15));
        } else if (text_status.equals("done")) {
            send_att_done(type, name);
        }
    }


    /**
     * Pick-up legs "1" and "3" use str39 after the name, and other legs use str39_.
     */
    public void  send_att_done(String kind, String stname) {
        if (kind.equals("1") || kind.equals("3")) {
            ALL.show_custom_msg(getApplicationContext(), this, stname + " " + getResources().getString(R.string.str39));
        } else {
            ALL.show_custom_msg(getApplicationContext(), this, stname + " " + getResources().getString(R.string.str39_));
        }
    }

    private void showDialogALLStudentsInformAbs() {
        // Get student names which absence not send to server ,
        // To inform about selected  student  we need two string One for show and other to send
        final ArrayList<String> result = adapter.student_abs_not_save();
        // student_abs_not_save returns two strings: index 0 is the text shown to the user, and
        // index 1 is the payload for the server. An empty display string means no pending absence,
        // so only err_no_abs is shown.
        String show_student = result.get(0);
        if (show_student.length() > 0) {
            String m = "<font color=#000000>" + getResources().getString(R.string.send_list_abs) + "<br/></font> <font color=#cc0029>" + show_student + "</font>";
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.str3));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(Html.fromHtml(m));
            // The payload is captured as final, so confirming sends exactly the list that was
            // shown, even if the adapter changes while the dialog is open.
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendToPhp(result.get(1));
                        }
                    });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.No), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.show();
        } else {
            ALL.show_custom_msg(getApplicationContext(), this, getResources().getString(R.string.err_no_abs));
        }
    }

    /**
     * Uploads the pending absences through MultiAbsAPI with the stored login. The progress bar is
     * shown until one of the callbacks hides it.
     */
    private void sendToPhp(String allstudentlist) {
        linlaHeaderProgress.setVisibility(View.VISIBLE);
        new MultiAbsAPI().multiabs(CustomListViewAdapter.context, name, password, allstudentlist, new UniversalCallBack() {
            @Override
            public void onResponse(Object res) {
                linlaHeaderProgress.setVisibility(View.GONE);
                Log.d("TAG", "onResponse: delete result buffer");
                // Only the response "1" counts as success. Then the list is reloaded and
                // booleaDialogMulti is raised, so the next processFinish can run the all-students
                // step for leg "3". Any other response changes nothing on screen.
                if (((String) res).equals("1")) {
                    submit("send");
                    mSwipeRefreshLayout.setRefreshing(false);
                    click_cancel();
                    show_attt();
                    booleaDialogMulti = true;
                }
            }

            @Override
            public void onFailure(Object t) {
                linlaHeaderProgress.setVisibility(View.GONE);
                ALL.show_custom_msg(getApplicationContext(), Students.this, getResources().getString(R.string.str15));
            }

            @Override
            public void onFinish() {
                linlaHeaderProgress.setVisibility(View.GONE);
            }

            @Override
            public void OnError(String error) {
                linlaHeaderProgress.setVisibility(View.GONE);
                ALL.show_custom_msg(getApplicationContext(), Students.this, getResources().getString(R.string.str15));
            }
        });
    }

    /**
     * The adapter lists the names absent under "1". If there are any, the user must confirm before
     * attendance goes out for the rest; with none, it is sent at once.
     */
    public void select_all_student() {
        if (adapter != null) {
            String student_name_abs = adapter.get_studens_name_absence("1");
            // An empty name string skips the dialog entirely.
            if (student_name_abs.length() > 0) {
                show_student_absen_dialog(student_name_abs);
            } else {
                set_qr_value_type_0_1_2();
            }
        }
    }


    /**
     * Confirming sends attendance for the rest of the group. Refusing closes the dialog and also
     * finishes this screen.
     */
    public void  show_student_absen_dialog(String student_name) {
        String m = "<font color=#000000>" + getResources().getString(R.string.str50) + "<br/></font> <font color=#cc0029>" + student_name + "</font>";
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.str3));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(Html.fromHtml(m));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                set_qr_value_type_0_1_2();
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialogBuilder.show();
    }


    /**
     * Sends the bulk attendance for every student of this leg through ALL, with "0" as the last
     * argument.
     */
    private void set_qr_value_type_0_1_2() {
        ALL.send_all_student_type_2(adapter, type, this, "0");
    }

    /**
     * Runs at the end of onCreate, from submit, and every 30 seconds from the timer.
     */
    public void CheckinternetConnection() {
        LocationDB locationDB = new LocationDB(this.getApplicationContext());
        int Tracking_size = locationDB.buffer_size_tracking();
        Log.d("TAG", "CheckinternetConnection: "+ Tracking_size);
        // More than five buffered tracking records is read as a network problem. For example, a
        // buffer of 6 shows the NetworkError banner, plays the error sound and logs code "35"; a
        // buffer of 5 goes on to the location check.
        if (Tracking_size > 5) {
            error_view.setVisibility(View.VISIBLE);
            error_msg.setText(getResources().getString(R.string.NetworkError));
            ALL.openSound(this, R.raw.error_text);
            ALL.saveError("يوجد مشكلة في الانترنت في هذه المنطقه", id_group, Students.this, "35", type);
        } else {
            // With no service or no fix, there is nothing to judge, so the banner is hidden.
            LocationService my_location = LocationService.getservices();
            if (my_location != null) {
                Location current_location = my_location.get_current_location();
                if (current_location != null) {
                    long locationdate = current_location.getTime() / 1000;
                    Calendar calendar = Calendar.getInstance();
                    long nowTimestamp = calendar.getTimeInMillis() / 1000;
                    // Age of the fix in seconds, as now minus fix time. A fix 250 s old gives 250,
                    // more than 200, and is logged with code "36". An accuracy over 500 m is also
                    // logged. In these cases the banner keeps whatever state it already had.
                    long distance_lo_times = nowTimestamp - locationdate;
                    if (distance_lo_times < -200 || distance_lo_times > 200 || current_location.getAccuracy() > 500) {
                        ALL.saveError("يوجد مشكلة دقة الموقع", id_group, Students.this, "36", type);
                    } else {
                        error_view.setVisibility(View.GONE);
                    }
                } else {
                    error_view.setVisibility(View.GONE);
                }
            } else {
                error_view.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Shows the stored absentees for this group and leg in a dialog. This happens only when the
     * screen was launched with a "buslist" extra, only if there are any, and only once per
     * instance through firstopen.
     */
    public void showStudentAbs() {
        Insert_students db = new Insert_students(this);
        String show_student = db.StudentAbs(id_group, type, "1");
        Bundle bundle = getIntent().getExtras();
        // The extras check means legs opened from open_student, which sends no "buslist" extra, do
        // not show this dialog.
        if (show_student.length() > 0 && bundle != null && bundle.getString("buslist") != null && firstopen) {
            firstopen = false;
            String m = "</font> <font color=#cc0029>" + show_student + "</font>";
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.student_abs));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(Html.fromHtml(m));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();

        }
    }

    /**
     * TimerTask runs on the Timer's own thread, so each run is posted to a Handler built during
     * onCreate. That way CheckinternetConnection can touch views on the main thread. The first
     * check is queued with no delay, and exceptions in it are swallowed so the timer keeps going.
     */
    private void setRepeatingAsyncTask() {
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            CheckinternetConnection();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        timer.schedule(doAsynchronousTask, 0, 30000); //execute in every 30 second
    }

    /**
     * Both undo what onCreate set up. The timer stops its 30-second checks, and the broadcast
     * receiver stops getting adapter updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled java.util.Timer cannot schedule again, so it is cancelled only here.
        timer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mhander);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void show_hint() {


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }
}
