// Stand-in for Google Play services' GcmListenerService: the service that receives push messages (not served
// here; the real service gets its messages from the Google Play services app). Here a message is the
// intent that starts the service: its "from" extra is the sender and its other extras are the message
// data. Each message is handed to onMessageReceived, then the service stops itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    private static final String EXTRA_FROM = "from";

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Messages come only through startService; binding is not offered. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
