/*
 * Shows one student's notifications for a single day and fetches them from the server in a
 * background task. The chosen day is kept only as dd-MM-yyyy text in the date field. rfresh and
 * setdate parse that text as GMT midnight, turn it into epoch seconds and start a Notification
 * task with the stored credentials and the student id from the intent. The task's constructor
 * locks navigation and may show the spinner, and onPostExecute unlocks it and shows either the
 * list or the empty view. The date picker, the previous and next buttons and both swipe layouts
 * all lead back into this one fetch path.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.NotificationPackage.Customadapter_mynotification;
import com.garmeno.ruba_pits.school_lastsuper.NotificationPackage.Notification_value;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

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

public class NotificationStudent extends AppCompatActivity implements View.OnClickListener {
    private Button next, previous;
    private TextView txt;
    /**
     * Today's date, formatted once in declaration as the first day shown.
     */
    private String date_today;
    /**
     * Built in declaration; both picker dialogs opened from onClick hand the chosen day to it, and
     * it passes that day to setdate.
     */
    private DatePickerDialog.OnDateSetListener mydatesetlistener;
    /**
     * Taken from the "stdid" extra and sent as the sid form field. It stays null when the activity
     * starts without extras.
     */
    private String Student_id;
    private LinearLayout linear, linlaHeaderProgress;
    private Customadapter_mynotification customadapter_mynotification;
    /**
     * The no_notification view, shown only when the server returns an empty list.
     */
    private RelativeLayout relative;
    /**
     * Both layouts run the same refresh. Each clears its own indicator at once, so the task's
     * spinner is the only sign of loading.
     */
    SwipeRefreshLayout mSwipeRefreshLayout, mSwipeRefreshLayout2;
    /**
     * Credentials read from default preferences in declaration, each defaulting to an empty
     * string.
     */
    String name, pass;
    /**
     * Bound to the same R.id.txt_date view as txt, so reading either one gives the same date text.
     */
    TextView txt_da;


    long time;
    public View view;

    /**
     * Every date format in this class uses this locale, so the text written to the date field
     * parses back with the same pattern.
     */
    Locale local = new Locale("en-US");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_student);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // declaration looks up views and starts the first fetch, so the content view must be set
        // before it runs.
        declaration();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home arrow just closes this screen.
                finish();
                return true;

        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void declaration() {
        Bundle qr = getIntent().getExtras();
        if (qr != null) {
            Student_id = qr.getString("stdid");
            // The name extra is read but its value is discarded.
            qr.getString("stdName");
            getSupportActionBar().setTitle(getString(R.string.notification));
        }
        txt = (TextView) findViewById(R.id.txt_date);
        next = (Button) findViewById(R.id.butt_next);
        relative = (RelativeLayout) findViewById(R.id.no_notification);
        linear = (LinearLayout) findViewById(R.id.list);
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        previous = (Button) findViewById(R.id.butt_previous);
        date_today = new SimpleDateFormat("dd-MM-yyyy", local).format(new Date());
        txt.setText(date_today);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        mSwipeRefreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh2);
        txt_da = (TextView) findViewById(R.id.txt_date);
        SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(this);
        name = sharedPre.getString(Preferences.USER_NAME, "");
        pass = sharedPre.getString(Preferences.PASSWORD, "");
        txt.setOnClickListener(this);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        // The first fetch starts before mydatesetlistener is assigned. The listener is only read
        // when the date field is tapped, which cannot happen before declaration returns.
        rfresh(true);
        mydatesetlistener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int month, int day) {
                // DatePicker months are zero-based, as GregorianCalendar expects, so the month is
                // passed unchanged.
                GregorianCalendar gcal = new GregorianCalendar(year,
                        month, day);
                setdate(gcal);
            }
        };

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        rfresh(true);
                        mSwipeRefreshLayout.setRefreshing(false);

                    }
                });
        mSwipeRefreshLayout2.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        rfresh(true);
                        mSwipeRefreshLayout2.setRefreshing(false);

                    }
                });
    }

    /**
     * Reloads the day currently shown in the date field. The text is parsed as GMT midnight, and
     * milliseconds are divided by 1000. For example 86,400,000 ms is sent as "86400". If parsing
     * fails, t stays 0 and "0" is sent. When offline, nothing is started, and any exception is
     * swallowed.
     */
    private void rfresh(boolean want_wait) {
        long t = 0;
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", local);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d = null;
            try {
                d = f.parse(txt_da.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (d != null) {
                t = d.getTime();
                t = t / 1000;
            }
            if (Utils.isOnline(this)) {
                // Built only when it runs: the constructor turns navigation off until onPostExecute.
                Notification register = new Notification(name, pass, String.valueOf(t), want_wait, Student_id);
                if (register.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    register.cancel(true);
                }
                // The thread-pool executor lets this task run alongside other AsyncTasks instead
                // of queuing on the serial executor.
                register.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception w) {
        }
    }

    /**
     * Accepts only days not after the current moment. A picked or stepped day comes in at
     * midnight, so today passes and tomorrow fails. A rejected day only disables next and leaves
     * the shown date and list unchanged. An accepted day is written to the field, re-enables next
     * and triggers a fetch.
     */
    private void setdate(Calendar gcal) {
        long t = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", local);

        if (gcal.getTime().after(new Date())) {
            next.setEnabled(false);
        } else {
            next.setEnabled(true);
            txt_da.setText(sdf.format(gcal.getTime()));

            // Credentials are read again into locals that shadow the fields, with the same
            // empty-string defaults.
            SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(this);
            String name = sharedPre.getString(Preferences.USER_NAME, "");
            String pass = sharedPre.getString(Preferences.PASSWORD, "");

            // Same GMT conversion to epoch seconds as rfresh, applied to the text just written.
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", local);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d = null;
            try {
                d = f.parse(txt_da.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (d != null) {
                t = d.getTime();
                t = t / 1000;
            }

            if (Utils.isOnline(this)) {
                // want_wait is true, so the old list and empty view are hidden behind the spinner
                // while loading.
                new Notification(name, pass, String.valueOf(t), true, Student_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }
    }

    /**
     * Every branch starts from the text currently in the date field and ends either in the picker
     * or in setdate.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        String date_txt = txt.getText().toString();
        if (v.getId() == R.id.txt_date) {
            Calendar cal = Calendar.getInstance();
            // With no date shown, the picker opens on today from the device calendar.
            if (date_txt.equals("")) {
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DATE);
                DatePickerDialog dialog =
                        new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, mydatesetlistener,
                                year, month, day);

                dialog.getWindow().
                        setBackgroundDrawable(new ColorDrawable
                                (Color.TRANSPARENT));
                dialog.show();
            } else {
                DateFormat formatter;
                Date date = null;
                // Parsed in the device time zone, unlike rfresh's GMT parse, so the picker opens
                // on the same calendar day that is displayed.
                formatter = new SimpleDateFormat("dd-MM-yyyy", local);
                try {
                    date = formatter.parse(date_txt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DATE);
                DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, mydatesetlistener,
                        year, month, day);

                dialog.getWindow().
                        setBackgroundDrawable(new ColorDrawable
                                (Color.TRANSPARENT));
                dialog.show();
            }
        } else if (v.getId() == R.id.butt_previous) {

            Calendar cal = Calendar.getInstance();
            DateFormat formatter;
            Date date = null;
            formatter = new SimpleDateFormat("dd-MM-yyyy", local);
            try {
                date = formatter.parse(date_txt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.setTime(date);
            // One day back; setdate accepts any past day.
            cal.add(Calendar.DATE, -1);
            setdate(cal);
        } else if (v.getId() == R.id.butt_next) {

            Calendar cal = Calendar.getInstance();
            DateFormat formatter;
            Date date = null;
            formatter = new SimpleDateFormat("dd-MM-yyyy", local);
            try {
                date = formatter.parse(date_txt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.setTime(date);
            // One day ahead. setdate refuses a day after the current moment, so stepping forward
            // stops at today.
            cal.add(Calendar.DATE, 1);
            setdate(cal);
        }
    }

    /**
     * Background fetch of one day's notifications. The constructor runs on the calling UI thread
     * and touches views, doInBackground does the POST and JSON parsing, and onPostExecute restores
     * the controls and shows the result.
     */
    @SuppressLint("StaticFieldLeak")
    private class Notification extends AsyncTask<Object, Object, ArrayList<Notification_value>> {
        private String _userName, _password, _date, _stdid;
        ArrayList<HashMap<String, String>> ar = new ArrayList<>();
        /**
         * Filled in doInBackground, cleared before each parse and returned as the result.
         */
        ArrayList<Notification_value> list = new ArrayList<>();

        private Notification(String user_name, String pass, String date, boolean want_wait, String std_id) {
            this._userName = user_name;
            this._password = pass;
            this._date = date;
            this._stdid = std_id;
            // Without want_wait, the current content stays visible while loading.
            if (want_wait) {
                relative.setVisibility(View.GONE);
                linear.setVisibility(View.GONE);
                linlaHeaderProgress.setVisibility(View.VISIBLE);
            }
            // Navigation is disabled until onPostExecute, so no new date can be chosen while this
            // fetch runs.
            previous.setEnabled(false);
            next.setEnabled(false);
            txt_da.setEnabled(false);
            Log.v("test ", "1");
        }

        @Override
        protected ArrayList<Notification_value> doInBackground(Object... voids) {
            Log.d("linedas", _userName + _date);
            try {
                // Form POST with USER, PASS, page=notifications, timestamp (epoch seconds as text)
                // and sid.
                HttpPost httppost = new HttpPost(Preferences.URL_ALL + "/mobileapp_sup.php");

                // 4 is only the initial capacity; the list grows to hold all five fields.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair("USER", _userName));
                nameValuePairs.add(new BasicNameValuePair("PASS", _password));
                nameValuePairs.add(new BasicNameValuePair("page", "notifications"));
                nameValuePairs.add(new BasicNameValuePair("timestamp", _date));
                nameValuePairs.add(new BasicNameValuePair("sid", _stdid));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpParams httpParameters = new BasicHttpParams();

                // Only the connection timeout is set here, at 30,000 ms; the read timeout is left
                // at the client default.
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                DefaultHttpClient defalut_B = new DefaultHttpClient(httpParameters);
                HttpResponse httpResponse = defalut_B.execute(httppost);
                HttpEntity httpEntity = httpResponse.getEntity();
                list.clear();
                if (httpEntity != null) {
                    String JsonResponse = EntityUtils.toString(httpEntity);
                    if (JsonResponse != null) {
                        JSONObject jsonRootObject = new JSONObject(JsonResponse);
                        // The root object must contain a "notifications" array; otherwise a
                        // JSONException ends the task with null. optString turns missing keys in
                        // each element into empty strings.
                        JSONArray jsonArray = jsonRootObject.getJSONArray("notifications");
                        for (int h = 0; h < jsonArray.length(); h++) {
                            JSONObject jsonopnen = jsonArray.getJSONObject(h);
                            list.add(new Notification_value(jsonopnen.optString("reason"), jsonopnen.optString("noti_text"), jsonopnen.optString("reason_code"), jsonopnen.optString("date")));
                        }
                        return list;
                    }
                }
                // null means no usable response; every caught exception also ends here with null.
                return null;
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Notification_value> s) {
            // next is re-enabled even when today is shown; a later tap is still refused by
            // setdate.
            previous.setEnabled(true);
            next.setEnabled(true);
            txt_da.setEnabled(true);
            linlaHeaderProgress.setVisibility(View.GONE);
            // On null, the spinner is removed and the views keep their state. After a waiting
            // fetch, that leaves neither the list nor the empty view showing.
            if (s != null) {
                if (s.size() > 0) {
                    list_notification(s);
                    linear.setVisibility(View.VISIBLE);
                } else {
                    relative.setVisibility(View.VISIBLE);
                    linear.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a new adapter on each call, replacing the previous list contents, and hides the empty
     * view. The caller makes the list container visible.
     */
    public void list_notification(ArrayList<Notification_value> s) {
        customadapter_mynotification = new Customadapter_mynotification(this, s);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(customadapter_mynotification);
        relative.setVisibility(View.GONE);
    }
}
