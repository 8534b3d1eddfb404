/*
 * Runs a service that receives high-accuracy fused location updates about every ten seconds and
 * passes each fix to Map.mapinstance(). onCreate builds the GoogleApiClient and schedules the
 * update request, and onStartCommand connects the client once per service life. The request is
 * posted one second later. It is posted again each second while it throws anything other than
 * SecurityException, with a reconnect when the client is not connected. The latest fix is kept for
 * Get_Last_Location, and a static instance lets other code reach the running service.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class Locations_G extends Service implements com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate and never cleared, so getservices returns the most recently created
     * instance, or null before any onCreate.
     */
    public static Locations_G service_instance;
    private com.google.android.gms.location.LocationRequest mLocationRequest;

    private Location _lastlocation;
    private Handler handler;
    /**
     * Makes onStartCommand call connect only on the first start request.
     */
    private boolean currentlyProcessingLocation = false;

    public Locations_G() {

    }

    @Override
    public void onCreate() {
        // The client must exist before the delayed request uses it, so startFusedLocation runs
        // before registerRequestUpdate.
        service_instance = this;
        startFusedLocation();
        registerRequestUpdate(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Kept as the fallback for Get_Last_Location when the fused provider has no cached fix.
        _lastlocation = location;
        Map map = Map.mapinstance();

        // Any exception thrown while passing the fix on is ignored, so location handling goes on.
        try {
            map.set_location(location);
        } catch (Exception e) {
        }
    }

    private GoogleApiClient mGoogleApiClient;

    public void startFusedLocation() {
        // Only builds the client; connecting happens in onStartCommand or on the retry path.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    public void registerRequestUpdate(final LocationListener listener) {
        // The interval is 10000 ms, ten seconds.
        mLocationRequest = com.google.android.gms.location.LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10000); // every ten second
        handler = new android.os.Handler();
        // The 1000 ms delay gives a pending connect time to finish before the request is made.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, listener);
                } catch (SecurityException se) {
                    se.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isGoogleApiClientConnected()) {
                        mGoogleApiClient.connect();
                    }
                    registerRequestUpdate(listener);
                }
            }
        }, 1000);

    }

    public boolean isGoogleApiClientConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }


    public Location Get_Last_Location() {

        // Returns null only when both fine and coarse location are denied; either one is enough to
        // continue.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return null;
        }

        // Prefers the fused provider's cached fix and falls back to the last fix from
        // onLocationChanged, which may also be null.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation == null)
            lastLocation = _lastlocation;

        return lastLocation;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only by starting it.
        return null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public static Locations_G getservices() {
        return service_instance;
    }

    @Override
    public void onDestroy() {
        // Drops any pending retry runnables so none run after destruction.
        handler.removeCallbacksAndMessages(null);
        // Updates are removed only while connected; disconnect below runs in either case.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            stopSelf();
        }
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!currentlyProcessingLocation) {
            // start location sniffing
            currentlyProcessingLocation = true;
            mGoogleApiClient.connect();
        }

        // return start sticky so if it is killed by android, it will be restarted with Intent null
        return START_STICKY;
    }
}
