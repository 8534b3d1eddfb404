/*
 * Fetches the current Firebase instance token, re-sends the stored login to the server with that
 * token, and then reacts to the server's answer. onHandleIntent requests the token asynchronously.
 * Its listener calls sendRegistrationToServer, which starts Login_Firebase with this service as
 * the delegate. processFinish later opens a logout screen or an update prompt. The token and a
 * context are kept in static fields that other code can read.
 */
package com.garmeno.ruba_pits.school_lastsuper.Firebase;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garmeno.ruba_pits.school_lastsuper.File_login.AsyncResponseLogin;
import com.garmeno.ruba_pits.school_lastsuper.File_login.Login_Firebase;
import com.garmeno.ruba_pits.school_lastsuper.LogoutDialog;
import com.garmeno.ruba_pits.school_lastsuper.Models.LoginResponse;
import com.garmeno.ruba_pits.school_lastsuper.MyDialog;
import com.tortenia.pits.Utils;

import java.io.IOException;

public class PitsRegistrationIntentService extends IntentService implements AsyncResponseLogin {

    private static final String TAG = PitsRegistrationIntentService.class.getName();
    public static String token;
    public static Context c;


    public PitsRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {

            // hasLogin decides whether the instance id is deleted after the token is sent.
            final boolean hasLogin = sharedPreferences.getBoolean("hasLogin", false);
            c = this;

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // On failure "0" is sent in place of a token, so the server still
                            // receives the stored login.
                            if (!task.isSuccessful()) {
                                sendRegistrationToServer("0");
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            token = task.getResult().getToken();
                            Log.i(TAG, "GCM Registration Token received");
                            sendRegistrationToServer(token);

                            // When no login is stored, the instance id is deleted on a separate
                            // thread, because deleteInstanceId blocks and this listener runs on
                            // the main thread.
                            if (!hasLogin) {
                                // remove token in firebase
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            FirebaseInstanceId.getInstance().deleteInstanceId();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
                            }
                            // Notify that registration has completed.
                            Intent registrationComplete = new Intent("registrationComplete");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
                        }
                    });

        } catch (Exception e) {
            // Only exceptions raised while starting the token request land here; errors inside the
            // listener do not.
            Log.d(TAG, "Failed to complete token refresh", e);
            sendRegistrationToServer("0");
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // This broadcast fires as soon as the request is started. Listeners can therefore receive
        // registrationComplete once before the token arrives and again after it.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    public void sendRegistrationToServer(String token) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = sharedPreferences.getString("userName", "");
        String password = sharedPreferences.getString("password", "");
        String imei = Utils.getIMEI(this);
        String url = sharedPreferences.getString("url", "");

        // Login is attempted only when both stored credentials are non-empty; otherwise nothing is
        // sent and processFinish is never called.
        if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty()) {
            Login_Firebase login_firebase = new Login_Firebase(userName, password, url, imei, token, this, this);
            // The thread pool executor lets this login run alongside other AsyncTasks instead of
            // queuing behind them on the serial executor.
            login_firebase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void processFinish(LoginResponse result) {
        Log.d(TAG, "processFinish: result" + result);

        // contains matches any success string that holds a 0, so "0" and "10" both open the logout
        // screen. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
        if (result != null && result.getSuccess().contains("0")) {
            startActivity(new Intent(this, LogoutDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        show_dialod_android_v(result);
    }

    public void show_dialod_android_v(LoginResponse result) {
        try {
            // The server version is compared with the app's own 67: "70" opens MyDialog, while
            // "67" or "0" do not. A null result or a non-numeric value is dropped by the catch.
            int _google_play_v = Integer.parseInt(result.getAndroid());
            if (_google_play_v != 0) {
                if (_google_play_v > 67) {

                    Intent intent = new Intent(this, MyDialog.class);
                    intent.putExtra("google_v", result.getAndroid());
                    intent.putExtra("android_imp", result.getAndroid_imp());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {

        }
    }
}
