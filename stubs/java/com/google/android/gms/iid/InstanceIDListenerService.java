// Stand-in for Google Play services' InstanceIDListenerService: the service told when the app's instance id
// token must be refreshed (not served here; the real service is started by the Google Play services app).
// Here the refresh is the intent that starts the service: it calls onTokenRefresh, then stops itself.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public abstract void onTokenRefresh();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Refreshes come only through startService; binding is not offered. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
