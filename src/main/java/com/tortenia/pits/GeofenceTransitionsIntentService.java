/*
 * Handles geofence transition intents on a worker thread and turns each entering or exiting
 * geofence into a status sent to LocationService. A tracking value of "0" ends handling early, and
 * errors from the service calls are reported to Firebase Crash instead of being thrown.
 * showNotification posts a simple notification keyed by its text.
 */
package com.tortenia.pits;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {
    private static final String TAG = "GeofenceTransitions";
    protected static final String LOG_TAG = "GeofenceTransitions";
    /**
     * Calls the super IntentService(String) constructor with the name for a worker thread.
     */
    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }
    /**
     * Handles incoming geofencing intents.
     * @param intent sent by Location Services.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        String tracking = p.getString(Constants.TRACKING, "");
        // Only an explicit "0" returns here; an unset key reads as "" and processing continues.
        if (tracking.equals("0")) {

            return;

        }

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error sends no status at all.
        if (geofencingEvent.hasError()) {
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        // One status is sent per triggering geofence, so entering two fences at once sends "7"
        // twice.
        for (Geofence geofence : triggeringGeofences) {
            geofence.getRequestId();

            // Any exception from the calls below is caught and reported, including the case where
            // no service instance exists.
            LocationService locationService= LocationService.getservices();
            // Enter sends "7" and exit sends "8"; other transition types, such as dwell, send
            // nothing.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                try {
                    locationService.send_status("7", "0");
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                }

            } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                try {
                    locationService.send_status("8", "0");
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                }
            }
        }
    }

    public void showNotification(String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        // Using the text's hash as the id means the same text again replaces the earlier
        // notification instead of adding a new one.
        int notificationId = text.hashCode();

        //Build the notification
        Notification notification = builder.setSmallIcon(R.drawable.nottt).setContentTitle("Tracker").setContentText(text)
                .setTicker("Tracker").setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).build();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
    }


}
