/*
 * Sends a text message of up to 120 characters for a list of student ids to the server as a form
 * POST. The ids arrive in the "rfids" intent extra and the group id in "id_group". Pressing send,
 * when online and with non-empty text, starts Send_notif with the stored user name and password.
 * Send_notif shows a wait dialog when it is built and posts in the background. Back on the main
 * thread, it clears the text and reports success when the reply contains "1"; otherwise it shows
 * an error and records it with code 24.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class Send_Notification extends AppCompatActivity implements View.OnClickListener {
    EditText txt_msg;
    private LinearLayout img_prev;
    private ArrayList<String> frids;
    private Button send;
    private RelativeLayout out;
    private String id_group;
    private AlertDialog dialog;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendnotifications);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The cast expects "rfids" to hold an ArrayList of strings, which Send_notif joins into
        // one comma-separated list.
        frids = (ArrayList<String>) getIntent().getSerializableExtra("rfids");
        id_group = getIntent().getStringExtra("id_group");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        img_prev = (LinearLayout) findViewById(R.id.img_previce2);
        img_prev.setOnClickListener(this);
        txt_msg = (EditText) findViewById(R.id.msg_edite);
        InputFilter filter = ALL.txt_filter();
        // Text passes the shared ALL filter and is cut at 120 characters.
        txt_msg.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(120)});
        send = (Button) findViewById(R.id.send);
        send.setOnClickListener(this);
        out = (RelativeLayout) findViewById(R.id.out2_layout);
        // A touch outside the field hides the keyboard; returning false lets the touch go on to
        // other handlers.
        out.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hide your keyboard here!!!!!!
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager!=null)
                    inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ?
                            null : getCurrentFocus().getWindowToken(), 0);
                return false;
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Each branch checks its own id, so back finishes the screen and send posts independently.
        if (v.getId()==R.id.img_previce2) {
            Send_Notification.this.finish();
        }
        if (v.getId()==R.id.send) {
            if (Utils.isOnline(getApplicationContext())) {
                String msg = txt_msg.getText().toString();
                if (msg.length() > 0) {
                    SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(this);
                    String user_name = perf.getString("userName", "");
                    String pass = perf.getString("password", "");
                    Send_notif send_notif = new Send_notif(user_name, pass, frids, msg);
                    send_notif.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // An empty message starts no request; the field is marked with an empty error
                    // instead.
                    txt_msg.setError("");
                }
            } else
                ALL.show_custom_msg(getApplicationContext(), this, getResources().getString(R.string.str12));
        }

    }

    @SuppressLint("StaticFieldLeak")
    public class Send_notif extends AsyncTask<Object, Object, Integer> {
        String _username, _password, _msg;
        private ArrayList<String> _studentlist;
        private Send_notif(String u_name, String password, ArrayList<String> frid, String msg) {
            _username = u_name;
            _password = password;
            _studentlist = frid;
            _msg = msg;
            // The constructor runs on the thread that creates the task, here the click handler, so
            // the wait dialog is shown on the main thread before the request starts; onPostExecute
            // dismisses it.
            dialog = ALL.show_wait_loading(Send_Notification.this);
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            try {
                HttpPost httppost = new HttpPost("https://backend.example/mobileapp_sup.php");
                // join the student ids with commas
                String studend_id = _studentlist.get(0);
                for (int i=1; i<_studentlist.size(); i++) {
                    studend_id = studend_id + ","+_studentlist.get(i);
                }
                // data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair("USER", _username));
                nameValuePairs.add(new BasicNameValuePair("PASS", _password));
                nameValuePairs.add(new BasicNameValuePair("msg", _msg));
                nameValuePairs.add(new BasicNameValuePair("page", "notif_sup"));
                nameValuePairs.add(new BasicNameValuePair("stid", studend_id));
                // Form fields are URL-encoded as UTF-8, so non-Latin message text keeps its
                // characters in the post.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                HttpParams httpparams = new BasicHttpParams();
                // 60000 ms is a 60-second limit on opening the connection only; no read timeout is
                // set here.
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(httpparams, timeoutConnection);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String result = EntityUtils.toString(entity);
                    if (result!=null) {
                        // Any body containing the character 1 counts as success, e.g. "1" or "ok
                        // 10". Everything else, a missing body and each caught exception give 0.
                        if (result.contains("1"))
                            return 1;
                        else
                            return 0;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            } catch (UnsupportedEncodingException ex) {
                return 0;
            } catch (ClientProtocolException e) {
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread, so it may touch the views.
            if (result.equals(1)) {
                txt_msg.setText("");
                ALL.show_custom_msg(getApplicationContext(), Send_Notification.this, getResources().getString(R.string.str14));
            } else {
                // Failure shows a message with code 24 and records the error together with the
                // group id.
                ALL.show_custom_msg(getApplicationContext(), Send_Notification.this, getResources().getString(R.string.str15)+" (24)");
                ALL.saveError("مشكلة في ارسال الاشعارات للاهل ", id_group, getApplicationContext(), "24","1");
            }
            // The dialog is dismissed on both paths.
            dialog.dismiss();
        }
    }
}
