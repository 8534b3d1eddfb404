/*
 * Lists a group's students from the local student store and lets the user pick one, then shows
 * that student's saved location entries and either opens a named location on the map or adds or
 * edits one through a dialog. The intent extra "value" sets the mode: containing "show" means
 * view-only, otherwise add/edit. Student and location selections are kept in activity fields that
 * onClick, dialog_new and show_stu_geofs read later, so a student must be chosen (done enabled)
 * before the location panel opens. Remote data arrives through two background tasks: Show_Student
 * reports to processFinish, while Student_GEOF fills list_geof2 and then opens dialog_new.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garmeno.ruba_pits.school_lastsuper.Custom_geof.Custom_parent_geof;
import com.garmeno.ruba_pits.school_lastsuper.Custom_geof.Parent_geof;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_location;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_students;
import com.garmeno.ruba_pits.school_lastsuper.Show_student_geof.AsyncResponseGeof;
import com.garmeno.ruba_pits.school_lastsuper.Show_student_geof.Show_Student;
import com.garmeno.ruba_pits.school_lastsuper.listview.Cus_List_geof;
import com.garmeno.ruba_pits.school_lastsuper.listview.ListViewAdapter;
import com.garmeno.ruba_pits.school_lastsuper.listview.StudentName;
import com.garmeno.ruba_pits.school_lastsuper.listview.Student_Loction;
import com.tortenia.pits.LocationService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Name_Student extends Activity implements View.OnClickListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, AsyncResponseGeof {

    /**
     * Read from the "group_select" preference in declaration and appended to the default name
     * proposed in dialog_new.
     */
    private String group_name;
    private SharedPreferences prefs;
    private Button but_back, but_back2, butt_new, butt_update, done;
    private ListView listView,list_geof_for_student;
    private SearchView editsearch;
    private ListViewAdapter adapter;
    private Cus_List_geof adapter_c;
    private int size = 0;
    /**
     * group_id and value come from the launching intent; id_std, name_std and loc1..loc3 are set
     * by a tap on the student list; name_geof, geo_avt, lon, lat and geo_id by a tap on the
     * location list.
     */
    private String group_id, id_std, name_geof,geo_avt,loc1,loc2,loc3;
    private String name, password, name_std,value;
    private RelativeLayout relativeLayout_list, relativeLayout_loc;
    private TextView txt_name;
    /**
     * 1 when the dialog adds a new location (butt_new), 0 when it edits the selected one
     * (butt_update); dialog_new and its OK handler branch on it.
     */
    private int new_update=0;
    /**
     * Parent locations from the last Student_GEOF run; null when that request failed, and offered
     * in the dialog spinner only when non-empty.
     */
    public ArrayList<Parent_geof> list_geof2;
    private ArrayList<Student_Loction> list_geof;
    public AlertDialog.Builder alertDialogBuilderUserInput;
    /**
     * Coordinates of the parent location picked in the spinner, saved when "select_geof" is
     * checked; reset to "0" whenever the dialog has no parent entries.
     */
    public String lon_p ="0";
   public String lat_p ="0";
    private Insert_location student_loction;
    private String lon,lat;
    private String geo_id;
    private AlertDialog dialog;
    /**
     * Set to "1" only when onCreate starts Locations_G itself, which makes the OK handler take its
     * position from Locations_G instead of LocationService.
     */
    private String location_service="0";
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout uses the configured
        // language.
        Config.getInstance(this).setAppLocale();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.geof_students);
        declaration();

        // The service is started only when ALL.isServiceRunning reports it is not already running,
        // and that choice is remembered in location_service for the later position lookup.
        if(!ALL.isServiceRunning(this)){
            location_service="1";
            startService(new Intent(this, Locations_G.class));

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen row's id, name and three location strings into fields, because
                // the submit handler and the dialog read them later rather than the adapter.
                id_std = adapter.get_id(position);
                name_std = adapter.get_name(position);
                loc1 = adapter.get_loc1(position);
                loc2 = adapter.get_loc2(position);
                loc3 = adapter.get_loc3(position);

                done.setEnabled(true);
            }
        });

        list_geof_for_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getChildCount covers only the rows currently laid out on screen, so every
                // visible row is reset to black before the tapped one is turned green.
                for (int i=0; i<parent.getChildCount(); i++) {
                    TextView text = (TextView) parent.getChildAt(i).findViewById(R.id.name);
                    text.setTextColor(Color.parseColor("#000000"));
                }
                ((TextView) view.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.green));

                // The selection is taken from adapter_c, which butt_submit builds; this list can
                // only be tapped after that has happened.
                name_geof = adapter_c.get_name(position);
                lon = adapter_c.get_lon(position);
                lat = adapter_c.get_lat(position);
                geo_id= adapter_c.get_id_geof(position);
                butt_update.setEnabled(true);
                geo_avt=adapter_c.get_active_geof(position);
            }
        });
        // Fills the student list from the local store right away; show_data falls back to a
        // network load when the store is empty.
        show_data();
    }

    public void declaration() {

        // Buttons are wired here, while the lists only get their adapters once data exists, so
        // done and butt_update start disabled until a row is picked.
        prefs = PreferenceManager.getDefaultSharedPreferences(Name_Student.this);
        group_name = prefs.getString("group_select", "");

        but_back = (Button) findViewById(R.id.but_back);
        but_back.setOnClickListener(this);

        but_back2 = (Button) findViewById(R.id.but_back2);
        but_back2.setOnClickListener(this);

        txt_name= (TextView) findViewById(R.id.txt_name);

        done = (Button) findViewById(R.id.butt_submit);
        done.setOnClickListener(this);
        // Corner radii run clockwise from top-left, so (0, 0, 30, 30) rounds both bottom corners
        // of done; butt_new below gets only bottom-left and butt_update only bottom-right.
        set_border(0, 0, 30, 30, done);

        student_loction = new Insert_location(getApplicationContext());

        butt_new = (Button) findViewById(R.id.butt_new);
        butt_new.setOnClickListener(this);
        set_border(0, 0, 0, 30, butt_new);

        butt_update = (Button) findViewById(R.id.butt_update);
        butt_update.setOnClickListener(this);
        set_border(0, 0, 30, 0, butt_update);

        // Without extras, group_id and value stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            group_id = bundle.getString("group_id");
            value=bundle.getString("value");
        }

        listView = (ListView) findViewById(R.id.list_item);
        list_geof_for_student = (ListView) findViewById(R.id.list_item2);
        editsearch = (SearchView) findViewById(R.id.searchView);
        editsearch.setOnQueryTextListener(this);

        relativeLayout_list = (RelativeLayout) findViewById(R.id.list_std);
        relativeLayout_loc = (RelativeLayout) findViewById(R.id.list_std_loc);
        done.setEnabled(false);

        // One loading dialog is created here and reused by get_date, processFinish and
        // Student_GEOF.
        dialog= ALL.show_wait_loading(this);

        butt_update.setEnabled(false);
        mSwipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                get_date();
                // The spinner is stopped at once because get_date runs in the background and shows
                // its own loading dialog.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Does nothing offline; online it sends the stored credentials and group_id to Show_Student,
     * which calls processFinish on this activity when finished.
     */
    public void get_date(){

        if (Utils.isOnline(getApplicationContext())) {
            SharedPreferences  sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Name_Student.this);
            name = sharedPreferences.getString("userName", "");
            password = sharedPreferences.getString("password", "");
            Show_Student show_student = new Show_Student(name, password, group_id, getApplicationContext(), Name_Student.this);
            show_student.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            dialog.show();

        }
    }

    @Override
    public void processFinish(ArrayList<StudentName> result) {

            dialog.dismiss();
            if(result!=null && result.size()>0)
                show_data();
            }

    /**
     * When the local store returns no students for group_id it asks the network via get_date;
     * otherwise each row is copied into a new StudentName list and a fresh ListViewAdapter
     * replaces the old one.
     */
    public void show_data() {
        ArrayList<StudentName> list = new ArrayList<StudentName>();
        ArrayList<StudentName> arraylist = new ArrayList<StudentName>();
        Insert_students insert_students = new Insert_students(getApplicationContext());

        list = insert_students.All_Stud(group_id);
        if (list.size() == 0) {

            get_date();

        } else {

            for (int i = 0; i < list.size(); i++) {
                arraylist.add(new StudentName(list.get(i).getname(),list.get(i).getnameid(),list.get(i).gestudent_loc1(),list.get(i).getstudent_loc2(),list.get(i).getstudent_loc3(),list.get(i).getstid()));
            }

            adapter = new ListViewAdapter(getApplicationContext(), arraylist);
            listView.setAdapter(adapter);
            listView.refreshDrawableState();
            listView.setAdapter(adapter);
        }
    }

    /**
     * butt_submit is tested in a separate if after the else-if chain; since ids differ only one
     * branch runs per click.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.but_back) {
            finish();
        } else if (v.getId() == R.id.but_back2) {
            relativeLayout_list.setVisibility(View.VISIBLE);
            relativeLayout_loc.setVisibility(View.GONE);
        } else if (v.getId() == R.id.butt_update) {

            // In show mode this button means "show location"; in edit mode it edits the selected
            // entry, fetching parent locations first when online.
            if(value.contains("show")){
                show_stu_geofs();
            }else {
                new_update = 0;
                if (Utils.isOnline(getApplicationContext())) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Name_Student.this);
                    name = prefs.getString("userName", "");
                    password = prefs.getString("password", "");

                    Student_GEOF student_gof = new Student_GEOF(name, password, id_std);

                    try {
                        student_gof.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {

                    }

                } else {
                    // Offline the dialog opens at once with whatever list_geof2 holds from an
                    // earlier fetch, and its parent-location checkbox is hidden.
                    dialog_new();
                }
            }
        } else if (v.getId() == R.id.butt_new) {
            // In show mode butt_new is relabelled as cancel, so it simply closes the screen.
            if(value.contains("show")){
                finish();
            }else {
                new_update = 1;
                if (Utils.isOnline(getApplicationContext())) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Name_Student.this);
                    name = prefs.getString("userName", "");

                    password = prefs.getString("password", "");
                    
                    Student_GEOF student_gof = new Student_GEOF(name, password, id_std);

                    try {
                        // The result arrives in onPostExecute, which opens dialog_new.
                        student_gof.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    dialog_new();
                }
            }
        }

        if (v.getId() == R.id.butt_submit) {
           // Keeps only location strings longer than 5 characters, so a student yields between
           // zero and three rows here.
           list_geof  = new ArrayList<>();

            if(loc1.length()>5)
                list_geof.add(new Student_Loction(loc1));

            if(loc2.length()>5)
                list_geof.add(new Student_Loction(loc2));

            if(loc3.length()>5)
                list_geof.add(new Student_Loction(loc3));

            adapter_c =  new Cus_List_geof(getApplicationContext(),list_geof);
            list_geof_for_student.setAdapter(adapter_c);

            // The buffer count plus the rows shown gives the student's total; for example 1
            // buffered plus 2 listed gives 3, which disables butt_new in edit mode.
            int student_count= student_loction.student_count_data_in_buffer(group_id,id_std);

            int total_count=student_count +list_geof.size();

            // In both modes the student list is swapped for the location panel; only the button
            // labels and enabling rules differ.
            if(value.contains("show")){
                relativeLayout_list.setVisibility(View.GONE);
                relativeLayout_loc.setVisibility(View.VISIBLE);

                txt_name.setText(name_std);
                butt_new.setText(getResources().getString(R.string.cancel));
                butt_update.setText(getResources().getString(R.string.Show_Location));
                butt_new.setEnabled(true);
            }else {
                if (total_count >= 3) {
                    butt_new.setEnabled(false);
                } else
                    butt_new.setEnabled(true);

                relativeLayout_list.setVisibility(View.GONE);
                relativeLayout_loc.setVisibility(View.VISIBLE);
                // Edit stays disabled until a location row is tapped, since the edit dialog reads
                // that row's name, id and active flag.
                butt_update.setEnabled(false);
                txt_name.setText(name_std);
                butt_new.setText(getResources().getString(R.string.str27));
                butt_update.setText(getResources().getString(R.string.str28));
            }
        }
    }

    /**
     * Both coordinates equal to "0" are treated as no stored position and get a toast; any other
     * pair is passed to the map instance, and this screen closes.
     */
    public  void  show_stu_geofs(){

        if(lon.equals("0") && lat.equals("0")){
            Toast.makeText(this, getResources().getString(R.string.str25), Toast.LENGTH_LONG).show();
        }else {
            Map instance = Map.mapinstance();
            instance.show_location(lon, lat);
            finish();
        }

    }

    // Loads the student's parent geofences from the server, then opens the edit dialog
    @SuppressLint("StaticFieldLeak")
    public class Student_GEOF extends AsyncTask<Object, Object, ArrayList<Parent_geof>> {

        /**
         * Filled by doInBackground and handed to onPostExecute, which stores it as list_geof2.
         */
        ArrayList<Parent_geof> list_student = new ArrayList<Parent_geof>();

        Parent_geof names;
        /**
         * _std_rfid holds the student id from id_std; it is sent as the "stid" form field.
         */
        String _password, _username, _std_rfid;

        /**
         * stid is the student identifier sent as "stid". The loading dialog is created only if
         * onCreate's one is missing.
         */
        Student_GEOF(String username, String password, String stid) {
            _username = username;
            _password = password;
            _std_rfid = stid;

            if (dialog == null)
                dialog = ALL.show_wait_loading(Name_Student.this);

            if (dialog != null) {

                dialog.show();

            }
        }

        @Override
        protected ArrayList<Parent_geof> doInBackground(Object... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://server.example/mobileapp_sup.php");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

                nameValuePairs.add(new BasicNameValuePair("USER", _username));
                nameValuePairs.add(new BasicNameValuePair("PASS", _password));
                nameValuePairs.add(new BasicNameValuePair("stid", _std_rfid));
                nameValuePairs.add(new BasicNameValuePair("page", "geof_std"));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                String readJSONFeed = "";

                if (entity != null) {
                    readJSONFeed = EntityUtils.toString(entity);
                    if (readJSONFeed != null) {

                        JSONObject jsonObject = new JSONObject(readJSONFeed);

                        JSONArray jsonStudentArray = jsonObject.getJSONArray("geof_std");

                        // optString yields an empty string for any missing key, so a partly filled
                        // element still becomes a Parent_geof instead of raising JSONException.
                        for (int j = 0; j < jsonStudentArray.length(); j++) {

                            JSONObject jsonObject2 = jsonStudentArray.getJSONObject(j);

                            names = new Parent_geof(jsonObject2.optString("geof_name"),
                                    jsonObject2.optString("geof_group"),
                                    jsonObject2.optString("geof_lon"),
                                    jsonObject2.optString("geof_lat"));

                            list_student.add(names);
                        }

                    }

                    // A missing "geof_std" key raises JSONException and falls through to the null
                    // return, while an empty array returns an empty list.
                    return list_student;

                } else {

                    // No response body, an encoding or protocol error, I/O failure or bad JSON all
                    // return null; the dialog then offers no parent geofences.
                    return null;
                }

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
        protected void onPostExecute(ArrayList<Parent_geof> data) {
            // Runs on the UI thread, so the shared loading dialog can be dismissed and the edit
            // dialog opened here.
            if (dialog != null)
                dialog.dismiss();
            // list_geof2 always takes this student's result; null or empty data leaves the spinner
            // without parent geofences.
            list_geof2 = data;
            dialog_new();
        }

    }

    /**
     * Builds the add/edit dialog from the current fields: the spinner gets list_geof2, the name
     * field a proposed name or name_geof, and the OK button saves through Map.save_new before
     * closing the screen.
     */
    public void dialog_new(){
        // list_geof must already exist, because the name proposal below uses its size; butt_submit
        // builds it before either button can start the dialog.
        int student_count= student_loction.student_count_data_in_buffer(group_id,id_std);
        LayoutInflater inflater = LayoutInflater.from(Name_Student.this);
        final View promptsView_up = inflater.inflate(R.layout.dialog_update, null);
        alertDialogBuilderUserInput = new AlertDialog.Builder(Name_Student.this);
        alertDialogBuilderUserInput
                .setView(promptsView_up);
        alertDialogBuilderUserInput.setCancelable(false);


        final EditText userInput = (EditText) promptsView_up.findViewById(R.id.userInputDialog);
        // ALL.txt_filter limits which characters can be typed, and names are capped at 250
        // characters.
        userInput.setFilters(new InputFilter[]{ALL.txt_filter(), new InputFilter.LengthFilter(250)});
        final TextView textView = (TextView) promptsView_up.findViewById(R.id.dialogTitle);
        final CheckBox accept_loc = (CheckBox) promptsView_up.findViewById(R.id.change_loc);
        final CheckBox Active_box = (CheckBox) promptsView_up.findViewById(R.id.change_active);

        final CheckBox select_geof = (CheckBox) promptsView_up.findViewById(R.id.select_geof);
        final Spinner all_geof = (Spinner)  promptsView_up.findViewById(R.id.all_geof);

        // Picking a parent location depends on the online list, so that option is hidden offline.
        if(!Utils.isOnline(Name_Student.this)){
            select_geof.setVisibility(View.GONE);
        }else {
            select_geof.setVisibility(View.VISIBLE);
        }

        select_geof.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The two checkboxes exclude each other: checking one greys the other and makes it
                // unclickable, without clearing it.
                if (isChecked) {
                    all_geof.setVisibility(View.VISIBLE);
                    accept_loc.setClickable(false);
                    accept_loc.setTextColor(Color.parseColor("#6C6C6C"));
                }
                else {

                    all_geof.setVisibility(View.GONE);
                    accept_loc.setClickable(true);
                    accept_loc.setTextColor(Color.parseColor("#2A2A2A"));
                }

            }
        });

        accept_loc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    select_geof.setClickable(false);
                    select_geof.setTextColor(Color.parseColor("#6C6C6C"));
                }
                else {

                    select_geof.setClickable(true);
                    select_geof.setTextColor(Color.parseColor("#2A2A2A"));
                }
            }
        });
        final Custom_parent_geof finalCustomParentGeof;
        // With no parent list the adapter stays null; the spinner then has nothing to select, so
        // the listener below never uses the null reference, and the coordinates fall back to "0".
        if (list_geof2 != null  && list_geof2.size() > 0) {
            finalCustomParentGeof = new Custom_parent_geof(Name_Student.this, R.layout.parentgeof_list,list_geof2);
            all_geof.setAdapter(finalCustomParentGeof);
        }else {
            finalCustomParentGeof=null;
            lon_p = lat_p = "0";
        }
        all_geof.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                lon_p =finalCustomParentGeof.get_lon(position);
                lat_p= finalCustomParentGeof.get_lat(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Proposed name is student name, next number and group; e.g. name_std "Ann", 1 buffered, 2
        // listed and group "G1" give "Ann 4 G1".
        int total_count=student_count +list_geof.size()+1;
        userInput.setText(name_std+ " "+ total_count +" "+ group_name);

        // Adding hides the "change location" checkbox; editing shows it, replaces the proposed
        // name with the selected entry's name and ticks Active when geo_avt contains "1".
        if(new_update==1){
            accept_loc.setVisibility(View.GONE);
            textView.setText(getResources().getString(R.string.str27));
        }
        else {
            accept_loc.setVisibility(View.VISIBLE);
            textView.setText(getResources().getString(R.string.str28));
            userInput.setText(name_geof);
            if(geo_avt.contains("1"))
                Active_box.setChecked(true);
        }

        alertDialogBuilderUserInput
                .setPositiveButton(getResources().getString(R.string.str10),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Both checkboxes are turned into "1"/"0" strings, the format
                                // save_new receives.
                                String inputName = userInput.getText().toString();
                                boolean ac= Active_box.isChecked();
                                boolean location= accept_loc.isChecked();
                                String active,ac_loc;

                                if(ac)
                                    active="1";
                                else
                                    active="0";

                                if(location)
                                    ac_loc="1";
                                else
                                    ac_loc="0";

                                if (inputName.isEmpty()) {
                                    Toast.makeText(Name_Student.this, getResources().getString(R.string.str29), Toast.LENGTH_SHORT).show();
                                    // The button has already closed the dialog, so it is rebuilt
                                    // to let the user type a name.
                                    dialog_new();
                                } else if(student_loction.student_location_name(group_id,id_std,inputName.trim())){
                                    Location location1 = null;
                                    // Position comes from Locations_G when this activity started
                                    // it, otherwise from LocationService only if its getservices()
                                    // is non-null; otherwise location1 stays null.
                                    if(location_service.equals("1"))
                                        location1=Locations_G.getservices().Get_Last_Location();
                                    else {
                                        if (LocationService.getservices() != null)
                                            location1 = LocationService.get_location_static();
                                    }

                                    if (new_update == 1) {
                                        // A new entry may not reuse a name already in the location
                                        // list; it is saved with id "0" and flag "1", using parent
                                        // coordinates when select_geof is checked, else the device
                                        // position.
                                        boolean name_taken=search_name_from_list(inputName.trim());
                                        if (!name_taken) {
                                            Map instance = Map.mapinstance();
                                            if (select_geof.isChecked())
                                                instance.save_new(id_std, inputName, "0","1",active,lon_p,lat_p);
                                            else {
                                                if(location1!=null)
                                                    instance.save_new(id_std, inputName, "0","1",active,String.valueOf(location1.getLongitude()),String.valueOf(location1.getLatitude()));
                                                else
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str34), Toast.LENGTH_SHORT).show();
                                            }
                                            // The screen closes whenever the name is free, even
                                            // after the "no location" toast when the device
                                            // position was null.
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), inputName + " " + getResources().getString(R.string.msg), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {

                                        // keeping the current name is allowed; a new name must not be taken
                                        boolean name_taken;
                                        // Keeping the same name skips the duplicate check, which
                                        // would otherwise match the entry itself.
                                        if(name_geof.equals(inputName.trim())){
                                            name_taken=false;
                                        }else
                                            name_taken=search_name_from_list(inputName.trim());

                                        if (!name_taken) {
                                            Map instance = Map.mapinstance();
                                            // A parent location always sends flag "1"; the device
                                            // position sends ac_loc, so it reflects the "change
                                            // location" checkbox.
                                            if (select_geof.isChecked())
                                                instance.save_new(id_std, inputName, geo_id,"1",active,lon_p,lat_p);
                                            else {
                                                if(location1!=null)
                                                    instance.save_new(id_std, inputName, geo_id,ac_loc,active,String.valueOf(location1.getLongitude()),String.valueOf(location1.getLatitude()));
                                                else
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str34), Toast.LENGTH_SHORT).show();
                                            }
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), inputName + " " + getResources().getString(R.string.msg), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }else {
                                    Toast.makeText(getApplicationContext(), inputName  + " " + getResources().getString(R.string.msg), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

        alertDialogBuilderUserInput
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; no field is reset.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
    }
    /**
     * Compares the exact, case-sensitive name against the rows of adapter_c, bounded by
     * list_geof's size, since both were built from the same list in butt_submit.
     */
    public boolean search_name_from_list(String name){

        for (int i=0; i<list_geof.size();i++){
            if(adapter_c.get_name(i).equals(name)){
                return  true;
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView apply its default submit handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {


        // Before show_data has built an adapter, adapter is null; the exception is swallowed so
        // typing early is harmless.
        try{

            adapter.filter(newText);

        }catch (Exception e){

        }

        return false;
    }

    /**
     * Builds a solid green rectangle; GradientDrawable takes eight values as x/y radius pairs for
     * top-left, top-right, bottom-right and bottom-left, so each argument is written twice.
     */
    public void set_border(int left, int left2, int right, int right2, View view) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(getResources().getColor(R.color.green));

        float[] radius = new float[8];

        radius[0] = left;
        radius[1] = left;
        radius[2] = left2;
        radius[3] = left2;
        radius[4] = right;
        radius[5] = right;
        radius[6] = right2;
        radius[7] = right2;


        gradientDrawable.setCornerRadii(radius);

        // setBackground exists only from API 16, so on older versions the button keeps its layout
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            view.setBackground(gradientDrawable);

        }
    }

    /**
     * Empty; the two lists get their own anonymous click listeners in onCreate.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
