package com.tortenia.pits.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Second location service, started and stopped by LocationService.onConnected when pref
 * sec_service contains "1" (login stores "0"). It keeps no location of its own.
 */
public class LocationService_meters extends Service {

    private static LocationService_meters service_instance;

    public static LocationService_meters getservices() {
        return service_instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service_instance = this;
    }

    /**
     * Ends the service; called from LocationService.stop_service.
     */
    public void stop() {
        service_instance = null;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (service_instance == this) {
            service_instance = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
