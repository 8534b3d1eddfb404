/*
 * Shows the login form, posts the user name, password and device IMEI over HTTPS, and on success
 * saves the credentials and resets trip-related preferences before opening GroupsClass. A saved
 * hasLogin flag skips the form and goes straight on. The Login task runs on the AsyncTask thread
 * pool and reports a code through Callback: 1 for success, 3 when the server value contains 3, and
 * 0 otherwise or on any network or JSON error. onDone is called from the background thread, and
 * its failure branch posts its message to the UI thread. READ_PHONE_STATE is requested at start
 * and asked for again if denied.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText username, password;
    private Button login;
    private ProgressDialog _progress;
    private String mUserName;
    private String mPassword;

    private RelativeLayout out;
    /**
     * Created in onCreate only when no login is stored; onClick passes it to each Login task.
     */
    private Callback _callback;

    /**
     * Filled in onClick just before the request and saved to preferences on success.
     */
    private String imei;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.hide();

        login = (Button) findViewById(R.id.but_login);
        username = (EditText) findViewById(R.id.txt_username);
        password = (EditText) findViewById(R.id.txt_pass);

        login.setOnClickListener(this);

        out = (RelativeLayout) findViewById(R.id.out_layout);

        // With a saved login the activity forwards to GroupsClass and returns, so the touch
        // listener, callback and permission request below are not set up.
        if (hasCredentials()) {
            loginSuccessful();
            return;
        }

        // hide the keyboard when touching outside the inputs
        out.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hid_ke();
                return false;
            }
        });

        _callback = new Callback() {

            @Override
            public void onDone(final int response) {
                // Dismissed first so the dialog closes for every result code.
                if (_progress != null)
                    _progress.dismiss();

                // Saves the credentials under both key pairs and resets bus, trip, group, route
                // and odometer values to "0" so nothing from an earlier session remains;
                // time_noti2 starts at "3".
                if (response == 1) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString("userName", mUserName);
                    e.putString("password", mPassword);
                    e.putString("name", mUserName);
                    e.putString("pass", mPassword);
                    e.putString("url", mPassword);

                    e.putBoolean("hasLogin", true);

                    e.putString("language", "0");

                    e.putString("busid", "0");
                    e.putString("busname", "0");
                    e.putString("trip_time", "0");
                    e.putString("imei", imei);
                    e.putString("super_active", "0");
                    e.putString("groupid", "0");
                    e.putString("route_id", "0");
                    e.putString("odometer", "0");

                    e.putString("time_select2", "0");
                    e.putString("time_noti2", "3");

                    e.apply();
                    loginSuccessful();
                    finish();
                } else
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 3 gets its own message; code 0 and any other code get the
                            // credentials message.
                            if (response == 3) {
                                ALL.show_custom_msg(getApplicationContext(), MainActivity.this, "الحساب فعال لدى مشرف آخر, الرجاء مراجعة الادارة");
                            } else {
                                ALL.show_custom_msg(getApplicationContext(), MainActivity.this, "الرجاء التأكد من اسم المستخدم وكلمة السر");

                            }

                            username.requestFocus();
                        }
                    });
            }
        };

        if (haslogin()) {
            Intent intent = new Intent(getApplicationContext(), GroupsClass.class);
            startActivity(intent);
        }

        String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
        requestPermission(PERMISSIONS);
    }

    /**
     * Below API 23 permissions are granted at install, so nothing is asked. Otherwise only the
     * permissions not yet granted are requested, with request code 5, and if all are granted no
     * dialog appears.
     */
    public void requestPermission(String[] PERMISSIONS) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        ArrayList<String> PERS = new ArrayList<>();

        for (String PER : PERMISSIONS) {
            if (checkSelfPermission(PER) != PackageManager.PERMISSION_GRANTED) {
                PERS.add(PER);
            }
        }

        if (PERS.size() > 0) {
            String[] p = new String[PERS.size()];
            PERS.toArray(p);
            requestPermissions(p, 5);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        // Stops at the first denied permission and shows a dialog naming it; OK asks for just that
        // permission again. i counts positions so permissions[i] matches grantResults.
        int i = 0;
        for (int PG : grantResults) {
            if (PG != PackageManager.PERMISSION_GRANTED) {
                // Copied to a final local because the click listener captures it.
                final int pos = i;
                new AlertDialog.Builder(this)
                        .setTitle("Failed.")
                        .setMessage("You need to grant: " + permissions[i] + " permission.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] PER = {permissions[pos]};
                                requestPermission(PER);
                            }
                        }).create().show();

                return;
            }
            i++;
        }
    }

    private boolean hasCredentials() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("hasLogin", false);
    }

    /**
     * Writes the interval and sec_service values on every entry, both after a fresh login and when
     * a login was already saved, then closes this screen so back does not return to it.
     */
    private void loginSuccessful() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor e = pref.edit();
        e.putString("time_INTERVER", "20000");
        e.putString("faste_INTERVER", "60000");
        e.putString("sec_service", "0");
        e.apply();

        Intent intent = new Intent(getApplicationContext(), GroupsClass.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Offline, no request is sent; the keyboard is hidden and a toast is shown.
        if (Utils.isOnline(getApplicationContext())) {
            mUserName = username.getText().toString();
            mPassword = password.getText().toString();

            // Only the first empty field gets an error and focus, and no request is sent.
            if (mUserName.isEmpty()) {
                username.setError("User name can't be empty");
                username.requestFocus();
            } else if (mPassword.isEmpty()) {
                password.setError("Password can't be empty");
                password.requestFocus();
            } else {
                // An earlier dialog is dismissed and dropped so repeated taps leave a single
                // dialog on screen.
                if (_progress != null) {
                    if (_progress.isShowing())
                        _progress.dismiss();
                    _progress = null;
                }

                _progress = new ProgressDialog(this);
                _progress.setMessage("Loading ...");
                _progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress));

                if (_progress != null) {
                    _progress.show();

                    // Stored in the field so onDone can save the IMEI sent with this request.
                    imei = com.tortenia.pits.Utils.getIMEI(this);
                    Login log = new Login(mUserName, mPassword, _callback, imei);
                    log.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            hid_ke();
            Toast.makeText(this, "No internet connections", Toast.LENGTH_LONG).show();

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class Login extends AsyncTask<Void, Void, Void> {
        private String _username;
        private String _password;
        private String _imei;
        Callback _callback;

        private Login(String username, String password, Callback callback, String imei) {
            _username = username;
            _password = password;
            _callback = callback;
            _imei = imei;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpsURLConnection connection;
            try {
                final String url = "https://login.schoolbus.example/loginclean_new2.php/page=login";
                // Form-encoded body: the user name and password are URL-encoded as UTF-8, and the
                // IMEI is appended as it is.
                final String body = "USER=" + URLEncoder.encode(_username, "UTF-8") + "&PASS=" + URLEncoder.encode(_password, "UTF-8") + "&imei=" + _imei;
                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(body);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the first response line is parsed; a null line becomes an empty string,
                // which JSONObject rejects with JSONException, giving code 0.
                String line = reader.readLine();
                JSONObject json = new JSONObject(line == null ? "" : line);
                // Expects {"login_result":[{"success":...,"name":...}]}. The name is saved as
                // super_name before the code is checked, so it is stored even when the login
                // fails.
                JSONObject results = json.getJSONArray("login_result").getJSONObject(0);
                String value = results.getString("success");
                final String super_name = results.getString("name");

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor e = pref.edit();
                e.putString("super_name", super_name);
                e.putString("type_super", "0");
                e.apply();

                int ret_val = 0;
                // Substring checks in this order, so a value such as "13" gives 1 and "30" gives
                // 3.
                if (value.contains("1"))
                    ret_val = 1;
                else if (value.contains("3"))
                    ret_val = 3;
                else {
                    ret_val = 0;
                }

                // Runs on the background thread, so the callback must switch threads for UI work.
                _callback.onDone(ret_val);

            } catch (ProtocolException e) {
                _callback.onDone(0);
                e.printStackTrace();
            } catch (MalformedURLException e) {
                _callback.onDone(0);
                e.printStackTrace();
            } catch (IOException e) {
                _callback.onDone(0);
                e.printStackTrace();
            } catch (JSONException e) {
                _callback.onDone(0);
                e.printStackTrace();
            }

            return null;
        }
    }


    public boolean haslogin() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        return pref.getBoolean("hasLogin", false);
    }

    private interface Callback {
        void onDone(int value);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (_progress != null) {
            _progress.dismiss();
            _progress = null;
        }
    }

    public void hid_ke() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (inputMethodManager != null && getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
} // end of class
