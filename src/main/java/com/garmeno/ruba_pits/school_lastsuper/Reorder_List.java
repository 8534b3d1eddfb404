/*
 * Activity for building, reordering and submitting a group's route of students. The "status" extra
 * picks the mode: "add" and "update" load students from the server through Students_Routes_PHP,
 * and "locale" loads the running trip's order from the local ORDER_GEOF table. Either way,
 * show_student_route_value puts them in a drag-sortable RecyclerView backed by CustomReorder. The
 * students button opens a picker dialog of group students not yet in the route, and tapping one
 * appends it to the adapter's list. Submit turns the adapter order into a JSON array and posts it
 * with UP_DE_AD_Route_student. On success the activity finishes and refreshes Routes or, in
 * "locale" mode, rewrites ORDER_GEOF.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_students;
import com.garmeno.ruba_pits.school_lastsuper.Get_Student.AsyncResponseStudent;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.CustomListList;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Student_In_Routes.AsyncResponseStudentRoutes;
import com.garmeno.ruba_pits.school_lastsuper.Route_notification.Student_In_Routes.Students_Routes_PHP;
import com.garmeno.ruba_pits.school_lastsuper.Student_list.CustomReorder;
import com.garmeno.ruba_pits.school_lastsuper.listeners.OnCustomerListChangedListener;
import com.garmeno.ruba_pits.school_lastsuper.listeners.OnStartDragListener;
import com.garmeno.ruba_pits.school_lastsuper.listview.Item;
import com.garmeno.ruba_pits.school_lastsuper.utilities.SimpleItemTouchHelperCallback;
import com.tortenia.pits.GET_Distance.GEOF_INFO;
import com.tortenia.pits.database.ORDER_GEOF;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reorder_List extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        OnCustomerListChangedListener, OnStartDragListener, SearchView.OnQueryTextListener, AsyncResponseStudent, AsyncResponseStudentRoutes {

    /**
     * Key under which onNoteListChanged stores the JSON array of item ids, in list order, inside
     * PREFERENCE_FILE.
     */
    public static final String LIST_OF_SORTED_DATA_ID = "json_list_sorted_data_id";
    public static final String PREFERENCE_FILE = "preference_file";
    /**
     * flag is set by add_route to "1", update_route to "2" and deleteRoute to "3", and is sent to
     * the server. status comes from the intent ("add", "update" or "locale"). A type of "2"
     * selects the evening label and request action "3".
     */
    private String flag = "0", routes_id, id_group, group_name, type, status, name_user, pass, txt_routes_name;

    private ListView list_std;
    private EditText routes_name;
    private TextView students;
    private Button submit;
    /**
     * list_student_order_view is refreshed from adapter.getAllData() before use and holds the
     * route members in order. student_lists holds every student of the group from the last picker
     * fetch.
     */
    private ArrayList<Item> list_student_order_view, student_lists;
    private RecyclerView listView;
    private ItemTouchHelper mItemTouchHelper;
    private CustomReorder adapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences pref;
    private CustomListList dataAdapter;
    private AlertDialog alertDialog;
    private LinearLayout linlaHeaderProgress;
    /**
     * These two fetch tasks and the submit task are kept so that onStop can cancel whichever is
     * still running.
     */
    private Students_Routes_PHP routeStudent = null, student_php = null;
    private UP_DE_AD_Route_student up_de_ad_route_student = null;
    private SearchView editsearch;

    /**
     * Reads the mode and ids from the intent extras, prepares the route name field and the
     * RecyclerView, then loads the initial route list in a way that depends on status.
     */
    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_routes);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        routes_name = findViewById(R.id.routes_name);
        InputFilter filter = ALL.txt_filter();
        // The name accepts only what ALL.txt_filter lets through and at most 50 characters.
        routes_name.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});
        students = findViewById(R.id.students);
        linlaHeaderProgress = findViewById(R.id.linlaHeaderProgress);
        students.setOnClickListener(this);
        // Stays disabled until a fetch result reaches one of the processFinish callbacks.
        students.setEnabled(false);
        listView = findViewById(R.id.list_item);
        listView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(mLayoutManager);
        mSharedPreferences = getApplicationContext()
                .getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored credentials, sent with every server request and compared against the password
        // typed in dialogDeleteRoute.
        name_user = pref.getString("userName", "");
        pass = pref.getString("password", "");
        getSupportActionBar().setTitle(Html.fromHtml(getString(R.string.routes)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("type");
            id_group = extras.getString("group_id");
            status = extras.getString("status");
            routes_id = extras.getString("routes_id");
            group_name = extras.getString("group");
        }
        routes_name.setEnabled(true);
        // For "update" and "locale" the existing route name comes from the extras. "locale" also
        // locks the field, so only the order can change.
        if (status.equals("update")) {
            if (extras != null) {
                txt_routes_name = extras.getString("routes_name");
            }
            routes_name.setText(txt_routes_name);
        } else if (status.equals("locale")) {
            if (extras != null) {
                txt_routes_name = extras.getString("routes_name");
            }
            routes_name.setText(txt_routes_name);
            routes_name.setEnabled(false);
        }

        submit = findViewById(R.id.butt_submit);
        submit.setOnClickListener(this);
        list_student_order_view = new ArrayList<>();
        // "locale" edits the route of the running trip from the local database
        switch (status) {
            // A new route gets a default name of the group name plus the morning or evening label.
            // For example, group "A" with type "2" gives "A " followed by the evening string. The
            // students shown come from get_student_online.
            case "add":
                students.setVisibility(View.GONE);
                String morning = getString(R.string.morning);
                if (type.equals("2")) {
                    morning = getString(R.string.evening);
                }
                routes_name.setText(group_name + " " + morning);
                get_student_online();
                break;
            case "update":
                students.setVisibility(View.VISIBLE);
                get_route_student();
                break;
            case "locale":
                students.setVisibility(View.GONE);
                // The local order is shown straight away, with no network request.
                show_student_route_value(get_route_run_from_db());
                break;
        }


    }

    /**
     * Requests the students of the existing route routes_id, with action "1", or "3" when type is
     * "2". The result arrives later in processFinish(result, table), and the progress bar stays
     * visible until then.
     */
    public void get_route_student() {
        if (Utils.isOnline(this)) {
            String act = "1";
            if (type.equals("2")) {
                act = "3";
            }
            linlaHeaderProgress.setVisibility(View.VISIBLE);
            routeStudent = (Students_Routes_PHP) new Students_Routes_PHP(name_user, pass, routes_id, this, this,
                    id_group, act, "2", this, "no").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            ALL.show_custom_msg(this, this, getString(R.string.str12));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.delete_route, menu);
        return true;
    }

    /**
     * On submit, "locale" always updates. Otherwise a routes_id of "0" marks a route not yet on
     * the server, so it is added. The students view fetches the group's students, and the picker
     * opens once they arrive.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butt_submit) {
            if (status.equals("locale")) {
                update_route();
            } else {
                if (routes_id.equals("0")) {
                    add_route();
                } else {
                    update_route();
                }
            }
        } else if (v.getId() == R.id.students) {
            get_student_list();
        }
    }

    /**
     * Each Item becomes one GEOF_INFO row, and its order is the 1-based list position. The
     * attendance checkbox becomes "1" or "0" and fills two fields. A null list gives an empty
     * result.
     */
    private List<GEOF_INFO> get_list_GEOF_INFO(ArrayList<Item> view_listlist) {
        List<GEOF_INFO> routes_lists = new ArrayList<>();
        if (view_listlist != null) {
            for (int y = 0; y < view_listlist.size(); y++) {
                Item dline = view_listlist.get(y);
                String ckb = "0";
                if (dline.isCheckbox_attendance()) {
                    ckb = "1";
                }
                // Position y is 0-based, so the first item gets order 1, the same numbering
                // get_student_list_json sends to the server.
                GEOF_INFO data = new GEOF_INFO(dline.getName(), y + 1, dline.getstudent_lon(),
                        dline.gestudent_lat(), dline.getNoti_geof(), dline.getId(), dline.getAbsence(), dline.getGeof_id(),
                        dline.getGeof_name(), dline.getRfid(), ckb, 0, ckb);
                routes_lists.add(data);
            }
        }
        return routes_lists;
    }

    /**
     * Writes each item's 0-based position into its order value in place and returns the same list
     * object. A null list is returned as null.
     */
    private List<Item> get_list_GEOF_Item(ArrayList<Item> view_listlist) {
        if (view_listlist != null) {
            for (int y = 0; y < view_listlist.size(); y++) {
                Item dline = view_listlist.get(y);
                dline.setorder_value(y);
            }
        }
        return view_listlist;
    }

    private void get_student_list() {
        get_student_online();
    }

    /**
     * Same request as get_route_student, but with route id "0" in place of routes_id. The reply
     * arrives in processFinish(result, table).
     */
    private void get_student_online() {
        String act = "1";
        if (type.equals("2")) {
            act = "3";
        }
        if (Utils.isOnline(this)) {
            student_php = (Students_Routes_PHP) new Students_Routes_PHP(name_user, pass, "0", this, this,
                    id_group, act, "2", this, "no").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            linlaHeaderProgress.setVisibility(View.VISIBLE);
        } else
            ALL.show_custom_msg(getApplicationContext(), this, getString(R.string.str12));
    }

    /**
     * Local fallback list of the group's students for the current type, read through
     * Insert_students.
     */
    private ArrayList<Item> get_student_from_db() {
        return new Insert_students(getApplicationContext())
                .update_att_time(id_group, type);
    }

    /**
     * Builds the student picker dialog afresh on each call. Its choices are the group's students
     * minus the current route members. Pull-to-refresh starts a new fetch and clears the refresh
     * spinner at once, not when the fetch ends.
     */
    public void show_list() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View promptView = layoutInflater.inflate(R.layout.layout_list_student, null);
        list_std = promptView.findViewById(R.id.list_std);
        final SwipeRefreshLayout std_list_dialog = promptView.findViewById(R.id.std_list_dialog);
        std_list_dialog.setColorSchemeResources(R.color.colorAccent);
        std_list_dialog.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                get_student_online();
                std_list_dialog.setRefreshing(false);
            }
        });
        editsearch = promptView.findViewById(R.id.searchView1);
        editsearch.setOnQueryTextListener(this);
        editsearch.setOnClickListener(this);
        final ArrayList<Item> list_not_select = get_list_not_select();
        if (list_not_select != null)
            dataAdapter = new CustomListList(this, list_not_select);
        list_std.setAdapter(dataAdapter);
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Clears any search text so the next picker starts unfiltered.
                        dataAdapter.filter("");

                    }

                });

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // A tap appends the chosen student only when a route adapter exists, then reopens the
        // picker so that student is no longer offered.
        list_std.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (adapter != null) {
                    // The count is read before the add, so it is the index the new item lands at.
                    // For example, with four items the new one is inserted at position 4.
                    int newPosition = adapter.getItemCount();
                    if (adapter != null)
                        list_student_order_view = adapter.getAllData();
                    if (list_not_select != null)
                        list_student_order_view.add(list_not_select.get(position));
                    // Only the one insertion is announced, so existing rows are not rebound.
                    adapter.notifyItemInserted(newPosition);
                    listView.scrollToPosition(newPosition);
                    alertDialog.dismiss();
                    show_list();
                }
            }
        });

        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        Button PosButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Only the neutral button is set on this dialog. The positive button is restyled too.
        theButton.setTextColor(Color.parseColor("#7D8A92"));
        theButton.setAllCaps(false);
        PosButton.setAllCaps(false);
    }

    /**
     * Saves the ids of the reordered list as a JSON array, in the order shown, for example three
     * items give a three-element array in display order.
     */
    @Override
    public void onNoteListChanged(ArrayList<Item> Items) {
        List<Object> ids = new ArrayList<>();
        for (Item item : Items) {
            ids.add(item.getId());
        }
        String json_ids = new Gson().toJson(ids);
        mEditor
                .putString(LIST_OF_SORTED_DATA_ID, json_ids)
                .commit();
        mEditor.commit();
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    /**
     * Forwards a drag started on a row's handle to the ItemTouchHelper built in
     * show_student_route_value.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        mItemTouchHelper.startDrag(holder);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Narrows the picker's list as the search text changes. Returning false leaves the
     * SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null)
            dataAdapter.filter(newText);
        return false;
    }

    /**
     * This single-argument callback only re-enables the students button. It does not use the list.
     */
    @Override
    public void processFinish(ArrayList<Item> result) {
        students.setEnabled(true);
    }

    /**
     * Rebuilds Items from the ORDER_GEOF rows of the running trip. Enter "1" becomes a true flag,
     * each stored order is kept for the later sort, and the remaining constructor arguments are
     * fixed defaults.
     */
    private ArrayList<Item> get_route_run_from_db() {
        ArrayList<Item> student_list = new ArrayList<>();
        List<GEOF_INFO> contacts = ORDER_GEOF.getInstance(this).aLL_ORDER_STUDENT();
        for (int x = 0; x < contacts.size(); x++) {
            GEOF_INFO con = contacts.get(x);
            boolean enter = false;
            if (con.getEnter().equals("1"))
                enter = true;
            student_list.add(new Item(con.getStudent_name(), enter, false,
                    true, con.getStdid(), "0", false, con.getOrder(), con.getLon(), con.getLat(), con.getNoti(),
                    con.getRfid(), "", con.getAbs(), "", con.getGeoid(), con.getGeonmae(), "", "", 0, 0, "0"));
        }
        return student_list;
    }

    // students of the group that are not yet in the route
    private ArrayList<Item> get_list_not_select() {
        // Returns an empty list, never null, when the group's students have not been fetched yet.
        ArrayList<Item> no_selected_student = new ArrayList<>();
        if (adapter != null)
            list_student_order_view = adapter.getAllData();
        if (student_lists != null) {
            for (int i = 0; i < student_lists.size(); i++) {
                // A group student is kept unless its id equals the id of some route item. Each
                // route item is checked until the first match.
                boolean isSelected = true;
                if (list_student_order_view != null)
                    for (int l = 0; l < list_student_order_view.size(); l++) {
                        if (student_lists.get(i).getId().equals(list_student_order_view.get(l).getId())) {
                            isSelected = false;
                            break;
                        }
                    }
                if (isSelected)
                    no_selected_student.add(student_lists.get(i));
            }
        }
        return no_selected_student;
    }

    /**
     * The delete action asks for the password first, and the home arrow just closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_route:
                dialogDeleteRoute();
                return true;

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for the user's password before deleting. The trimmed input must equal the stored
     * password. A mismatch reopens the same dialog and shows a warning, so the user can retry
     * until they cancel.
     */
    public void dialogDeleteRoute() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.warning));
        builder.setMessage(getResources().getString(R.string.warningMsg));
        final EditText input = new EditText(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(input);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.getEditableText().toString().trim().equals(pass)) {
                    deleteRoute();
                } else {
                    dialogDeleteRoute();
                    ALL.show_custom_msg(getApplicationContext(), Reorder_List.this,
                            getResources().getString(R.string.warningpass));
                }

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
     * Hides the progress bar in every case. For table "sup", or in add mode, the result is the
     * route list to show. Otherwise it is the full group list for the picker. A null result
     * changes nothing else.
     */
    @Override
    public void processFinish(ArrayList<Item> result, String table) {
        linlaHeaderProgress.setVisibility(View.GONE);
        students.setEnabled(true);
        if (result != null) {
            if (table.equals("sup") || status.equals("add")) {
                show_student_route_value(result);
            } else {
                set_all_student(result);
            }
        }
    }

    /**
     * Stores the group list. If the picker is already open, only its adapter is replaced so the
     * dialog stays put. Otherwise the picker is opened.
     */
    private void set_all_student(ArrayList<Item> result) {
        if (result != null) {
            student_lists = result;
        } else {
            student_lists = get_student_from_db();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            ArrayList<Item> list_not_select = get_list_not_select();
            if (list_not_select != null) {
                dataAdapter = new CustomListList(this, list_not_select);
                list_std.setAdapter(dataAdapter);
            }
        } else {
            show_list();
        }

    }

    /**
     * Sorts by Item's natural ordering, then replaces the adapter and attaches a new
     * ItemTouchHelper, so dragging reorders the same list that getAllData returns for submitting.
     */
    private void show_student_route_value(ArrayList<Item> result) {
        Collections.sort(result);
        adapter = new CustomReorder(result, this, this, this);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(listView);
        listView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .colorResId(R.color.colorPrimaryDark)
                        .size(2)
                        .build());
        listView.setAdapter(adapter);
    }

    /**
     * Sends a request to create a new route with flag "1" and route id "0". A name and at least
     * one student are required. An empty name shows a message, and an empty list also logs error
     * code "26".
     */
    private void add_route() {
        flag = "1";
        routes_id = "0";
        if (!routes_name.getText().toString().isEmpty()) {
            String listOfsortedStd = get_student_list_json();
            // "[]" means the route has no students
            if (!listOfsortedStd.isEmpty() && listOfsortedStd.length() > 2)
                send_route_to_php(flag, routes_name.getText().toString(), routes_id, listOfsortedStd);
            else {
                ALL.show_custom_msg(getApplicationContext(), this, getString(R.string.str71));
                ALL.saveError("محاولة انشاء مسار بدون طلاب ", id_group,
                        getApplicationContext(), "26", type);
            }
        } else
            ALL.show_custom_msg(getApplicationContext(), this, getString(R.string.str56));
    }

    /**
     * Sends an update with flag "2". Unlike add_route, this accepts "[]", so a route can be saved
     * with no students. Only an empty string, which means no adapter exists, is rejected, and it
     * is logged with code "22".
     */
    private void update_route() {
        flag = "2";
        String listOfsortedStd;
        String route_name;
        route_name = routes_name.getText().toString();
        if (!route_name.isEmpty()) {
            listOfsortedStd = get_student_list_json();
            if (!listOfsortedStd.isEmpty()) {
                send_route_to_php(flag, routes_name.getText().toString(), routes_id, listOfsortedStd);
            } else {
                ALL.show_custom_msg(getApplicationContext(), this, getString(R.string.str15) + "(22)");
                ALL.saveError("مشكلة في اعادة ترتيب المسار" + route_name, id_group, this, "22", type);
            }
        } else {
            ALL.show_custom_msg(getApplicationContext(), this, getString(R.string.str56));
        }
    }

    /**
     * Requests deletion with flag "3" and an empty student list. The route is identified by
     * routes_id and its current name.
     */
    private void deleteRoute() {
        flag = "3";
        get_student_list_json();
        send_route_to_php(flag, routes_name.getText().toString(), routes_id, "");
    }

    /**
     * Turns the adapter's current order into a JSON array with a 1-based "order" field and the
     * student's id. For example, two items give
     * [{"order":"1","std_id":…},{"order":"2","std_id":…}]. Without an adapter it returns "", which
     * is distinct from "[]".
     */
    private String get_student_list_json() {
        String result = "";
        if (adapter != null) {
            ArrayList<Item> list_std_order = adapter.getAllData();
            JSONArray ja = new JSONArray();
            for (int i = 0; i < list_std_order.size(); i++) {
                JSONObject jObject = new JSONObject();
                try {
                    jObject.put("order", String.valueOf(i + 1));
                    jObject.put("std_id", list_std_order.get(i).getId());
                    ja.put(jObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result = ja.toString();
        }
        return result;
    }

    /**
     * Disables submit until onPostExecute re-enables it, which blocks double submits. Offline,
     * nothing is sent and a message is shown instead.
     */
    private void send_route_to_php(String flag, String route_name, String route_id, String listOfsortedStd) {
        if (Utils.isOnline(this)) {
            submit.setEnabled(false);
            up_de_ad_route_student = (UP_DE_AD_Route_student) new UP_DE_AD_Route_student(name_user,
                    pass, route_id, route_name, listOfsortedStd, id_group, type, flag)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ALL.show_custom_msg(getApplicationContext(), this, getString(R.string.str12));
        }
    }

    /**
     * Inner class, so it can reach the activity's views and fields. The constructor runs on the
     * caller's thread and shows the progress bar before execution starts.
     */
    @SuppressLint("StaticFieldLeak")
    public class UP_DE_AD_Route_student extends AsyncTask<Object, Object, String> {

        String _username, _password, _route_id, _flag, _route_name, _list_student,
                _group_id, _type;

        private UP_DE_AD_Route_student(String username, String password, String route_id,
                                       String route_name, String list_student,
                                       String group_id, String type, String flag) {
            this._username = username;
            this._password = password;
            this._route_id = route_id;
            this._flag = flag;
            this._route_name = route_name;
            this._list_student = list_student;
            this._group_id = group_id;
            this._type = type;
            linlaHeaderProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Posts nine UTF-8 form fields with page "update_route". A reply body of exactly "1" maps
         * to "1" and any other body maps to "0". No entity, or any encoding, protocol or IO
         * exception, yields null.
         */
        @Override
        protected String doInBackground(Object... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://app.example/mobileapp_sup.php");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
                nameValuePairs.add(new BasicNameValuePair("USER", _username));
                nameValuePairs.add(new BasicNameValuePair("PASS", _password));
                nameValuePairs.add(new BasicNameValuePair("route_id", _route_id));
                nameValuePairs.add(new BasicNameValuePair("page", "update_route"));
                nameValuePairs.add(new BasicNameValuePair("flag", _flag));
                nameValuePairs.add(new BasicNameValuePair("route_name", _route_name));
                nameValuePairs.add(new BasicNameValuePair("list_student", _list_student));
                nameValuePairs.add(new BasicNameValuePair("group_id", _group_id));
                nameValuePairs.add(new BasicNameValuePair("type", _type));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String result = EntityUtils.toString(entity);
                    if (result != null) {
                        if (result.equals("1"))
                            return "1";
                        else
                            return "0";
                    } else {
                        return "0";
                    }
                }
            } catch (UnsupportedEncodingException e) {
                return null;
            } catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        /**
         * On "1" it shows a success message, closes the screen, and then either writes the trip
         * order locally ("locale") or asks Routes to reload. Any other result shows a message and
         * logs error code "30" with the route name.
         */
        @Override
        protected void onPostExecute(String result) {
            linlaHeaderProgress.setVisibility(View.GONE);
            submit.setEnabled(true);
            // A request that failed before a reply was read is told as a failed send.
            if (result == null)
                result = "0";
            try {
                if (result != null) {
                    if (result.equals("1")) {
                        ALL.show_custom_msg(getApplicationContext(), Reorder_List.this,
                                getString(R.string.str51));
                        finish();
                        if (status.equals("locale")) {
                            set_update_reorder_during_trip();
                        } else {
                            // Reaches the Routes screen through its static instance so its list
                            // reflects the change.
                            Routes.getInstance().get_routes();
                        }

                    } else {
                        ALL.show_custom_msg(getApplicationContext(), Reorder_List.this,
                                getString(R.string.str32) + "(30)");
                        ALL.saveError("مشكلة في تعديل الطلاب في المسار "
                                + routes_name.getText().toString(), id_group,
                                getApplicationContext(), "30", type);
                    }
                    super.onPostExecute(result);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites the local trip order with the adapter's current list, through get_list_GEOF_INFO,
     * and then asks the Students screen to reload its list.
     */
    private void set_update_reorder_during_trip() {
        ORDER_GEOF.getInstance(this)
                .insert(get_list_GEOF_INFO(adapter.getAllData()));
        Students.instance().get_student_list();
        finish();
    }

    /**
     * Cancels any task still running when the screen stops. A cancelled AsyncTask gets onCancelled
     * instead of onPostExecute, so its result is not applied to this screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        linlaHeaderProgress.setVisibility(View.GONE);
        if (routeStudent != null)
            if (routeStudent.getStatus() == AsyncTask.Status.RUNNING)
                routeStudent.cancel(true);
        if (student_php != null)
            if (student_php.getStatus() == AsyncTask.Status.RUNNING)
                student_php.cancel(true);
        if (up_de_ad_route_student != null)
            if (up_de_ad_route_student.getStatus() == AsyncTask.Status.RUNNING)
                up_de_ad_route_student.cancel(true);
    }

}
