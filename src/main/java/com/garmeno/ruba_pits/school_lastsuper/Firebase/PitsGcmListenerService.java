/*
 * Handles incoming push messages. A message from the Global topic goes to sendGeneralNotification.
 * Any other message is read as comma-separated student, group and status values. Those values are
 * broadcast within the app in an intent whose action is the package name and are passed to
 * Insert_students.update_noti_msg. A notification sound is then played.
 */
package com.garmeno.ruba_pits.school_lastsuper.Firebase;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_students;
import com.garmeno.ruba_pits.school_lastsuper.R;

public class PitsGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private static final int REQUEST_ID = 54329;
    private static final int NOTIFICATION_ID = 18887721;
    private int count = 0;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "new message: " + from);
        String message = data.getString("message");
        // When there is no top-level message key, the body of the nested notification bundle is
        // used; a missing bundle leaves an empty string.
        if (message == null) {
            try {
                Bundle notification = data.getBundle("notification");
                message = notification.getString("body");
            }catch (Exception e){
                message = "";
            }

        }
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
            String topic = from.replaceFirst("/topics/", "");
            if (topic.equalsIgnoreCase("Global")) {
                sendGeneralNotification(message);
                return;
            }
        }


        String[] result = message.split(",");
        Intent intent = new Intent(this.getPackageName());

        String stid = "0";
        String grid = "0";
        String status = "0";
        // The values default to "0" and are filled in order, so "12,5,1" gives 12, 5 and 1. For
        // "12", stid becomes "12", and grid and status stay "0" after the index error.
        try{
             stid = result[0];
             grid = result[1];
             status = result[2];
        }
        catch (Exception e){
            Log.d(TAG, "onMessageReceived: "+e);
        }
        intent.putExtra("stid", stid);
        intent.putExtra("grid", grid);
        intent.putExtra("type", status);
        Log.d(TAG, "Message2: " + message);

        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });

        // LocalBroadcastManager delivers the intent only to receivers registered in this process
        // for the package-name action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        new Insert_students(this).update_noti_msg(stid,grid, status);
        try {
            // Playing the bundled raw sound is wrapped so that a ringtone that cannot be loaded or
            // played does not abort message handling.
            Uri notification = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.comment_on_post);

            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
            Log.d(TAG, "onMessageReceived: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendGeneralNotification(String message) {

    }





}
