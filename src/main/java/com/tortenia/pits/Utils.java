package com.tortenia.pits;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.math.BigInteger;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * True only when the GPS provider is enabled. Callers store the result themselves (pref gps).
     */
    public static boolean CheckGpsStatus(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * "true" when an active network is connected or connecting, otherwise "false". Text, because
     * the service writes it into the row's msg.
     */
    public static String isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean online = false;
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            online = netInfo != null && netInfo.isConnectedOrConnecting();
        }
        return String.valueOf(online);
    }

    /**
     * Settings.Secure.LOCATION_MODE as text ("0" off, "1" sensors only, "2" battery saving, "3"
     * high accuracy). Where the setting cannot be read, the mode is worked out from the enabled
     * providers.
     */
    public static String getLocationMode(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return String.valueOf(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE));
            } catch (Settings.SettingNotFoundException e) {
                Log.d(TAG, "getLocationMode: " + e);
            }
        }
        boolean gps = false;
        boolean network = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        int mode;
        if (gps && network) {
            mode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else if (gps) {
            mode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
        } else if (network) {
            mode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
        } else {
            mode = Settings.Secure.LOCATION_MODE_OFF;
        }
        return String.valueOf(mode);
    }

    /**
     * Device id as a decimal string (the upload picks its port from its parity): the phone's own id
     * when READ_PHONE_STATE is granted and the id is decimal, otherwise ANDROID_ID turned into a
     * decimal (15 digits, so that it parses as a long); "0" where neither can be read. Never throws.
     */
    public static String getIMEI(Context context) {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    @SuppressWarnings("deprecation")
                    String deviceId = tm.getDeviceId();
                    if (deviceId != null && deviceId.matches("[0-9]+")) {
                        return deviceId;
                    }
                }
            }
        } catch (Exception e) {
            // From Android 10 the phone's id is refused to ordinary apps.
            Log.d(TAG, "getIMEI: " + e);
        }

        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return new BigInteger(androidId, 16).mod(BigInteger.TEN.pow(15)).toString();
        } catch (Exception e) {
            Log.d(TAG, "getIMEI: " + e);
            return "0";
        }
    }

    /**
     * Battery charge in percent from the sticky ACTION_BATTERY_CHANGED broadcast, -1 when it is not
     * known.
     */
    public static float getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return -1;
        }
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        return ((float) level / (float) scale) * 100.0f;
    }
}
