/*
 * Shows an alarm screen over the lock screen, turning the screen on and keeping it on. When the
 * launching intent's "sendtrip" extra is "1" it calls end() at once; otherwise it loops the alarm
 * sound until a button is pressed or the activity stops. The "dontstop" button saves a "dontstop"
 * flag in the default preferences and closes. The "stoplater" button only silences and closes. The
 * "stopnow" button passes the stored "groupid" to ALL.finalEndTrip.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Alarm extends AppCompatActivity implements View.OnClickListener {
    private TextView txt_msg;
    private Button dontstop;
    private Button stoplater;
    private Button stopnow;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Ringtone ringtoneAlarm;
    private MediaPlayer mp;
    /**
     * Static so other classes can read it without an instance; it is true only between onStart and
     * onStop.
     */
    public static boolean active = false;
    private LinearLayout linearLayout;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);//must store the new intent, otherwise getIntent() will return the old one
    }//onNewIntent


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alarm);
        this.setFinishOnTouchOutside(false);

        Window window = this.getWindow();


        // Lets the window appear above the lock screen and dismiss the keyguard so the buttons are
        // reachable.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        declaration();
    }//onCreate


    private void declaration() {
        dontstop = (Button) findViewById(R.id.dontstop);
        dontstop.setOnClickListener(this);
        stoplater = (Button) findViewById(R.id.stoplater);
        stoplater.setOnClickListener(this);
        stopnow = (Button) findViewById(R.id.stopnow);
        stopnow.setOnClickListener(this);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_msg.setOnClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // The intent must carry a "sendtrip" extra; with "1" no player is created, so mp stays
        // null and the dontstop button then does nothing.
        if (getIntent().getStringExtra("sendtrip").equals("1")) {
            end();
        } else {
            mp = MediaPlayer.create(getBaseContext(), R.raw.alarm_sound);
            mp.start();
            // Looping keeps the sound repeating until stop() is called.
            mp.setLooping(true);
        }
    }//declaration


    /**
     * Left empty so the back key cannot close the alarm.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dontstop) {
            if (mp != null) {
                editor = prefs.edit();
                editor.putBoolean("dontstop", true);
                editor.apply();
                mp.stop();
                finish();
            }
        }
        if (view.getId() == R.id.stopnow) {
            end();
        }
        if (view.getId() == R.id.stoplater) {
            if(mp != null) {

                mp.stop();
            }
            finish();
        }

    }//onClick

    public void end() {
        // Falls back to an empty string when no "groupid" is stored.
        ALL.finalEndTrip(this, this, prefs.getString("groupid", ""), null);
    }// end

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        // Leaving the screen silences the alarm and finishes the activity; without a player the
        // activity is not finished here.
        if(mp != null) {

            mp.stop();
            finish();
        }
        super.onStop();
        active = false;
    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
            // stop() alone does not free the player; release() does.
            mp.release();
        }
        super.onDestroy();
    }
}//class
