/*
 * Records in preferences whether the GPS provider is enabled each time a broadcast arrives. When
 * GPS is off while tracking is "1", it tells the running LocationService through send_gps("0").
 * The LocationListener callbacks are empty.
 */
package com.tortenia.pits;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class GpsLocationReceiver extends BroadcastReceiver implements LocationListener
{

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        LocationService locationService= LocationService.getservices();
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // Without a LocationManager nothing is written.
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                //  enable
                editor.putBoolean(Constants.GPS, true);

            } else {
                // disable
                editor.putBoolean(Constants.GPS, false);
                // The notice is skipped when no service instance exists, and any exception it
                // throws is swallowed.
                if(locationService!=null) {

                    try {
                        // Here an unset key defaults to "0", so tracking counts as off.
                        if (p.getString(Constants.TRACKING, "0").equals("1")){
                            locationService.send_gps("0");
                        }
                    } catch (Exception e) {

                    }
                }
            }
            // Both branches reach this; apply writes asynchronously, so GPS may not be on disk yet
            // when the method returns.
            editor.apply();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


}
