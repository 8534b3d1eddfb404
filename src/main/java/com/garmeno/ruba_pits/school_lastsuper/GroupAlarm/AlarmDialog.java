/*
 * This full-screen alarm activity wakes and unlocks the screen, loops a sound until OK is pressed,
 * and lists group start messages. The first message comes from the launching intent's "msg" extra.
 * Later ones arrive as local broadcasts whose action is the package name, and each is appended as
 * a new row. The static active flag is true from onStart until onDestroy, and AlarmReceiver uses
 * it to choose between starting this activity and broadcasting to the one already open.
 */
package com.garmeno.ruba_pits.school_lastsuper.GroupAlarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.Fount.CustomTextViewL;
import com.garmeno.ruba_pits.school_lastsuper.R;

public class AlarmDialog extends AppCompatActivity implements View.OnClickListener {
    private  Button but_ok;
    private TextView txt_msg;
    private MediaPlayer mp;
    private LinearLayout linearLayout;
    private SharedPreferences prefs;
    public static  boolean active = false;
    /**
     * This is the row counter for showalarm. Starting at 1, the first appended row gets "#EADABC"
     * (odd), the second "#E7E6E6" (even), and the colors alternate from there.
     */
    int         number=1;

    private BroadcastReceiver mhander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String message = intent.getStringExtra("message");
                // Broadcasts without a "message" extra are ignored, and any exception while adding
                // the row is swallowed.
                if (message != null)
                    showalarm(message);
            }catch (Exception e){

            }

        }
    };

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // After this, getIntent returns the newest intent rather than the one that created the
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.alarm_dialog);
        // The receiver is unregistered in onDestroy. The filter matches intents whose action is
        // the package name, which is what AlarmReceiver.sendNotification sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(mhander,
                new IntentFilter(getPackageName()));
        // Touches outside the window do not close it. Together with the empty onBackPressed, this
        // leaves the OK button as the way to dismiss the alarm.
        setFinishOnTouchOutside(false);

        final Window window = this.getWindow();
        // These flags turn the screen on, show the window above the lock screen, keep the screen
        // on while it is visible, and dismiss a non-secure keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        declaration();
        mp = MediaPlayer.create(getBaseContext(), R.raw.alarm_sound);
        mp.start();
        // Looping is enabled right after start, so the sound repeats until onClick or onDestroy
        // stops it.
        mp.setLooping(true);

    }

    private void declaration() {
        but_ok = (Button) findViewById(R.id.but_ok);
        but_ok.setOnClickListener(this);
        txt_msg= (TextView) findViewById(R.id.txt_msg);
        txt_msg.setOnClickListener(this);
        linearLayout= (LinearLayout) findViewById(R.id.linearLayout);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);

        // Without extras, the text view keeps its layout text. With extras but no "msg", string
        // concatenation makes the shown text end in "null".
        if (getIntent().getExtras() != null)
        {

            String msg=getIntent().getStringExtra("msg");

            msg=getString(R.string.start_group)+" "+msg;
            txt_msg.setText(msg);

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.but_ok)
        {
            // MediaPlayer.create can return null. In that case this branch is skipped and the
            // button does not finish the activity.
            if (mp!=null) {//check mp is not null
                mp.stop();//stop alarm
                finish();

            }
        }

    }

    private void showalarm(String message)
    {
        CustomTextViewL tv=new CustomTextViewL(this);
        tv.setTextSize(17);
        message=getString(R.string.start_group)+" "+message;
        tv.setText(message);
        tv.setTextColor(Color.parseColor("#000000"));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        if (number%2==0){
            tv.setBackgroundColor(Color.parseColor("#E7E6E6"));
        }else{
            tv.setBackgroundColor(Color.parseColor("#EADABC"));
        }
        number++;
        // MATCH_PARENT width with WRAP_CONTENT height makes each row span the list and grow with
        // the text.
        tv.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(tv);

    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }
    @Override
    protected void onDestroy() {
        // The player is stopped and released before the receiver is unregistered. active is
        // cleared only after super.onDestroy returns.
        if (mp!=null) {
            mp.stop();
            mp.release();
            finish();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mhander);
        super.onDestroy();
        active = false;
    }



}
