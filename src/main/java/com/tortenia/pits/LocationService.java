/*
 * Runs as a foreground location service that turns fused location fixes into records, stores each
 * in LocationDB together with device, trip and student details, and uploads pending records in
 * batches through UploadManyAsync. onCreate reads the update intervals from preferences and builds
 * the GoogleApiClient, onStartCommand connects it once, and onConnected registers geofences and
 * requests the updates that arrive in onLocationChanged. Each fix also drives the student-arrival
 * logic: student_distance asks GET_Distance for a route, processFinish parses the reply on a
 * TaskParser, and its onPostExecute raises notifications and attendance records. Status changes
 * are queued in the STATUS table when no location is known and replayed on the next fix. State is
 * shared through the default SharedPreferences and the static service_instance, satellit and
 * _lastLocation.
 */
package com.tortenia.pits;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tortenia.pits.GET_Distance.AsyncResponseDistance;
import com.tortenia.pits.GET_Distance.DirectionsParser;
import com.tortenia.pits.GET_Distance.GEOF_INFO;
import com.tortenia.pits.GET_Distance.GET_Distance;
import com.tortenia.pits.SEND_TO_SERVER.UploadManyAsync;
import com.tortenia.pits.database.GEOF;
import com.tortenia.pits.database.GEOFVALUE;
import com.tortenia.pits.database.LocationDB;
import com.tortenia.pits.database.ORDER_GEOF;
import com.tortenia.pits.database.STATUS;
import com.tortenia.pits.services.ALL_INFO;
import com.tortenia.pits.services.AsyncResponseMany;
import com.tortenia.pits.services.IServiceListener;
import com.tortenia.pits.services.LocationService_meters;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;


/**
 * Acts as its own listener for fused updates, client connection events, GPS status, distance
 * replies and upload results, so every callback runs against this instance's fields.
 */
public class LocationService  extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener , IServiceListener,
        GpsStatus.Listener, AsyncResponseDistance, AsyncResponseMany {

    /**
     * Built in onCreate, or lazily in get_current_location when still null; onDestroy sets it back
     * to null after disconnecting.
     */
    private GoogleApiClient googleApiClient;
    private FusedLocationProviderClient mFusedLocationClient;
    private SharedPreferences prefs;
    private List<Geofence> mGeofenceList;
    /**
     * Reports whether the app is exempt from battery optimizations. Below API 23, or without a
     * PowerManager, it returns true. The result is only written into the diagnostic comment of
     * each record.
     */
    public boolean BatteryOptimizations() {

        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return pm.isIgnoringBatteryOptimizations(packageName);
        }
        return true;
    }
    /**
     * Static so get_satellit can read it without an instance; onGpsStatusChanged rewrites it, and
     * every record copies its current value.
     */
    private static  int satellit=0;
    private int satellitesInFix = 0;
    LocationManager locationManager = null;
    /**
     * Static last known location, read through get_location_static. It is seeded by the first fix
     * and overwritten only when the fused provider returns a non-null location, so it can hold an
     * old fix.
     */
    private static Location _lastLocation;



    /**
     * Locale shared by every SimpleDateFormat in the service.
     */
    private Locale local = new Locale("en-US");
    /**
     * Last non-zero altitude; a fix that reports altitude 0 reuses this value, so the stored
     * altitude never drops to 0 after one real reading.
     */
    private double pre_alt=0;
    private double new_alt=0;
    /**
     * Milliseconds of the last timestamp handed out by get_current_time, seeded in onCreate from
     * get_long_time; it keeps the generated record times strictly increasing.
     */
    private long last_timestamp=0;
    /**
     * Last status passed to send_status; once it is "3", every later send_status call stops the
     * service instead of recording.
     */
    private String last_status="0";
    /**
     * Set in onCreate and cleared in stop_service, so getservices returns null once the service
     * has stopped itself.
     */
    public static LocationService service_instance;
    /**
     * Guards onStartCommand so googleApiClient.connect is called only on the first start of this
     * instance, even though START_STICKY restarts deliver more commands.
     */
    private boolean currentlyProcessingLocation = false;
    private int send_server=0;


    private NotificationManager mNotificationManager;
    private static final String CHANNEL_ID = "channel_01";
    /**
     * Previous fix used by save_data_in_db as the origin for get_bearingTo when the current speed
     * is 0.
     */
    private Location _lastLocationspeed;
    /**
     * Previous fix used by get_odometer to measure the distance added by the next fix.
     */
    private Location _lastLocationforodometer;
    /**
     * Replaced by every processStartNotification call; each lock times out by itself after 10 s.
     */
    PowerManager.WakeLock wakeLock;
    private LocationRequest locationRequest2;
    private PendingIntent pendingIntent;
    /**
     * Chosen by student_distance: select_student_noti is the student whose stop the bus heads to
     * now, select_student_next the one whose notification is pending; TaskParser reads both.
     */
    private GEOF_INFO select_student_noti,select_student_next;
    /**
     * Keeps the first alarm window in onLocationChanged from opening the dialog more than once per
     * service instance.
     */
    private boolean alarmshow=false;
    /**
     * Notification id, incremented in show_noti so each arrival notice gets its own id and does
     * not replace the previous one.
     */
    private  int id=0;
    GET_Distance get_distance;
    public static String get_satellit(){
        return String.valueOf(satellit);
    }
    public static Location get_location_static(){
        return _lastLocation;
    }

    /**
     * Non-static inner task so the background parse and the result handling can use the service's
     * context, preferences and selected students directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class TaskParser extends AsyncTask<String, Void, com.tortenia.pits.GET_Distance.Result> {


        int order;
        String get_type;
        String output;

        /**
         * Stores the raw reply together with the leg order and provider type it was requested for;
         * doInBackground parses output, not its execute arguments.
         */
        private TaskParser(int order,String get_type,String output) {
           this.order=order;
           this.get_type=get_type;
           this.output=output;

        }

        /**
         * Parses the stored reply with DirectionsParser off the main thread. executeOnExecutor is
         * called with no arguments, which gives an empty array rather than null, so the parse
         * runs. Any exception is reported through Constants.sene_error and yields a null result,
         * which onPostExecute ignores.
         */
        @Override
        protected com.tortenia.pits.GET_Distance.Result doInBackground(String... executeParam) {

            com.tortenia.pits.GET_Distance.Result result = null;

            if (executeParam != null)
                try {
                    JSONObject jObject = new JSONObject(output);
                    DirectionsParser parser = new DirectionsParser();
                    result = parser.parse(jObject, order, get_type, getApplicationContext());

                } catch (JSONException e) {
                    Constants.sene_error("osrm error404 par "+e,getApplicationContext());
                    e.printStackTrace();
                }catch (Exception e){
                    Constants.sene_error("osrm error404 par2 "+e,getApplicationContext());
                    e.printStackTrace();
                }

            return result;

        }

        @Override
        protected void onPostExecute(com.tortenia.pits.GET_Distance.Result result) {

            if (result != null) {
                // Order 4444 marks a provider reply the parser could not use; the stored get_type
                // preference is switched to "osrm" and nothing else is done for this reply.
                if (result.getOrder() == 4444) {
                    change_from_google_to_osrm();
                    Constants.sene_error("osrm 404 error google result ",getApplicationContext());

                    return;
                }
                ArrayList<Integer> time = result.getTime();

                if (time != null && time.size() > 0) {
                    // The smallest of the returned times is taken as the travel time of this leg.
                    int shortest = Collections.min(time);
                    // Order 0 is the leg from the bus to select_student_noti; any other order is a
                    // leg between two students and is only stored.
                    if (result.getOrder() == 0) {
                        // Lead time in minutes, "3" by default, which gives 180 s. An empty stored
                        // value leaves lead_time at 190. A non-numeric value makes parseInt throw.
                        String time_noti = prefs.getString("time_noti2", "3");
                        Log.d("ContentValues", "doInBackground: " + shortest + " " + time_noti);

                        // Fallback of 190 is used only when the stored string is empty; the
                        // default "3" gives 3 * 60 = 180.
                        int lead_time = 190;
                        if (time_noti.length() > 0) {
                            lead_time = (Integer.parseInt(time_noti) * 60);
                        }
                        // Adds the stored times of the legs after select_student_noti. Example:
                        // shortest 90 plus stored legs 60 gives time_dist 150, which is within a
                        // lead time of 180, so the next student is notified.
                        int time_dist = shortest + total_distance();

                        Log.d("ContentValues", "onPostExecute222: " + time_dist + "   ttt " + lead_time);
                        // The next student is notified only once, because its noti flag is set to
                        // "1" here and checked first, and only while it has not yet boarded.
                        if (time_dist <= lead_time && select_student_noti != null && select_student_next != null &&
                                select_student_next.getNoti().equals("0")
                                && select_student_next.getEnter_bus().equals("0")) {
                            show_noti(select_student_next.getStudent_name(), select_student_next);
                            select_student_next.setNoti("1");
                            update_student_noti();
                            // Rounds seconds to whole minutes for the server record: 150 / 60 =
                            // 2.5 rounds to 3; a result of 0 would be sent as the plain "0" form.
                            int out = (int) Math.round((double) time_dist / 60);
                            Log.d("ContentValues", "onPostExecute: "+out);
                            send_noti_to_server(select_student_next, out);
                        }
                        // Within 20 time units of the current stop the student is marked as
                        // entered through the "geof" path, which updates only the enter flag and
                        // not the bus flag.
                        if (shortest <= 20 && select_student_noti != null
                                && select_student_noti.getEnter().equals("0")
                                && select_student_noti.getEnter_bus().equals("0")) {
                            update_studet_enter_in_db(select_student_noti.getStdid(), "1","geof");
                            select_student_noti.setEnter("1");
                            // The enter flag is set whatever the accuracy, but the record goes to
                            // the server only when the last fix is accurate to 200 m or better.
                            if (_lastLocation!=null&&_lastLocation.getAccuracy() <= 200) {

                                send_noti_to_server(select_student_noti, 0);
                            }
                        }

                    } else {
                        // Stores the time of the leg between students under its order and then
                        // reruns student_distance, so total_distance includes the new leg in the
                        // next check.
                        ORDER_GEOF order_geof = ORDER_GEOF.getInstance(getApplicationContext());
                        order_geof.set_distance_vale(order, shortest);
                        student_distance(getLocation());

                    }
                }


            }

        }

    }

    /**
     * Called by GET_Distance with the raw reply text; parsing is moved to a pooled background
     * thread so several replies can be handled at once.
     */
    @Override
    public void processFinish(String output, int order, String get_type) {

        new  TaskParser(order,get_type,output).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * Prepares the service: intervals, client, location request, GPS listener, preference reset,
     * status buffer, notification channel and student list.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "service start");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String time_value=prefs.getString("time_INTERVER","");
        // Both interval preferences must hold numeric strings; the empty default makes
        // Long.parseLong throw and onCreate fails.
        long time_INTERVER=Long.parseLong(time_value);
        String fast_value=prefs.getString("faste_INTERVER","");
        long fast_INTERVER=Long.parseLong(fast_value);
        Log.d(TAG, "onCreate: "+time_INTERVER+" "+fast_INTERVER);

        // Takes a 10 s partial wake lock so the start-up work can finish with the screen off.
        this.processStartNotification();

        service_instance=this;

        if (googleApiClient == null) {

            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // Intervals are in milliseconds; the fastest interval caps how often fused updates can
        // arrive.
        locationRequest2 = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(time_INTERVER)
                .setFastestInterval(fast_INTERVER);

        // Without any location permission onCreate stops here, so the GPS listener, preference
        // reset, status buffer, notification channel and student list are skipped.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager!=null) {
            locationManager.addGpsStatusListener(this);
        }
        get_current_location();
        mGeofenceList = new ArrayList<Geofence>();
        SharedPreferences.Editor editor = prefs.edit();
        boolean gps=Utils.CheckGpsStatus(this);
        editor.putBoolean("gps",gps);
        // Clears the stored position to "0" and sets inlocation to "8" so readers see no position
        // until the first fix.
        editor.putString("inlocation","8");
        editor.putString("lon","0");
        editor.putString("lat","0");
        editor.apply();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // This local lock shadows the wakeLock field; it keeps the screen dim for at most 10
        // minutes and is left to time out.
        PowerManager.WakeLock wakeLock = null;
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        }

        if (wakeLock != null) {
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }

        // Seeds the monotonic clock so the first get_current_time call starts from now, truncated
        // to whole seconds.
        last_timestamp=get_long_time();
        String status_s=prefs.getString("status","0");
        // The stored status is queued in the STATUS table for replay on the next fix; a status of
        // "3" also stops the service at once through check_status.
        save_status_in_buffer(status_s,get_current_time());



        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so the channel is created only there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           // Create a channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "tortenia location update", importance);

            mNotificationManager.createNotificationChannel(mChannel);

        }
        battery_save();
        // Loads the student order list once at start; student_distance reloads it on each fix in
        // trip mode.
        list_student_geof=get_student_order_list();

    }

    /**
     * Ends tracking: writes track "0", removes fused updates when connected, stops the meters
     * service, clears the static instance, removes the foreground notification and stops the
     * service.
     */
    public void stop_service(){


        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("track","0");
        editor.apply();
        if(googleApiClient!=null) {
            if (googleApiClient.isConnected()) {

                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }
        LocationService_meters location_service_meters=LocationService_meters.getservices();
        if(location_service_meters!=null){
            location_service_meters.stop();
        }

         service_instance=null;
        stopForeground(true);
        stopSelf();
    }
    private UploadManyAsync _uploadManyAsync;
    @Override
    public void onServiceSuccess(Object result, int tag, JSONArray received) {

        try {

            JSONArray non_sent_points = LocationDB.getInstance(this).queryAll2();
            if (non_sent_points==null
                    ||
                    non_sent_points.length()==0){

                SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
                String status_value=prefs.getString("status", "");
                String track_value=prefs.getString("track","");
                if((status_value.equals("3"))||(status_value.equals("4"))
                        ||track_value.equals("0")||track_value.equals("2"))
                {
                    stop_service();
                }
            }
            else if ("done".equals(result)) {
                _uploadManyAsync = null;
                if(_uploadManyAsync!=null) {
                    if (_uploadManyAsync.getStatus() == AsyncTask.Status.FINISHED) {

                        _uploadManyAsync = new UploadManyAsync(this, 3, non_sent_points,non_sent_points, this,this);
                        _uploadManyAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Constants.sene_error("error505  AsyncTask.Status run 4",this);

                    }
                }else{
                    // Starts the next batch with all points still pending, so uploads continue
                    // back to back until the queue is empty.
                    _uploadManyAsync = new UploadManyAsync(this, 3, non_sent_points,non_sent_points, this,this);
                    _uploadManyAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }


            }

        } catch (Exception e) {

        }

    }


    /**
     * Reads the stored track flag; an unset flag reads as "" and matches no mode.
     */
    public String get_tracking_value(){
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
        return  prefs.getString("track","");
    }

    @Override
    public void onGpsStatusChanged(int event) {

        satellitesInFix = 0;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Iterable<GpsSatellite> satellites = locationManager.getGpsStatus(null).getSatellites();
        for (GpsSatellite sat : satellites) {
            if (sat.usedInFix()) {
                satellitesInFix++;
            }
        }
        satellit=satellitesInFix;
    }
    /**
     * Geofences are registered only while track is "1" and points exist, and their errors are
     * ignored. LocationService_meters is stopped then started again. Location updates are
     * requested.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
       if (get_tracking_value().equals("1")) {
            try {
                GEOF gef = new GEOF(this);
                List<GEOFVALUE> geoList = gef.All_Geof();
                if (geoList.size() > 0) {
                    starGeofenceMonitor(geoList);
                }
            } catch (Exception e) {

            }
        }
        String live=prefs.getString("track","");
        String sec_service=prefs.getString("sec_service","");
        Log.d(TAG, "onConnected: sec"+sec_service);
        if(live.equals("1")) {
            if (sec_service.contains("1")) {

                stopService(new Intent(getApplicationContext(), LocationService_meters.class));
                startService(new Intent(getApplicationContext(), LocationService_meters.class));
                }
        }

        requestLocationUpdates();
    }

    /**
     * Needs a connected client, which is why it runs only from onConnected; without location
     * permission no updates are requested.
     */
    private void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest2, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }



    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        stopSelf();
    }

    @Override
    public void onServiceFailed() {

    }

    /**
     * Student order list, loaded in onCreate and refreshed by student_distance.
     */
    private List<GEOF_INFO> list_student_geof;
    /**
     * In trip mode, picks the two students to track and asks for the route time from the given
     * location to select_student_noti with order 0.
     */
    public void student_distance(Location _lastLocation) {


        String get_start_get_direction = get_pref().getString("start_get_direction", "");
        // Because && binds tighter than ||, the null check applies only to direction "4"; a null
        // location under "1" is caught by getlocationdistance.
        if (get_start_get_direction.equals("1") || get_start_get_direction.equals("4") && _lastLocation!=null) {
                list_student_geof = get_student_order_list();

                ORDER_GEOF order_geof = ORDER_GEOF.getInstance(this);

                // select_student_noti is looked up with ("0", "0") and select_student_next with
                // ("1", "0"); only the first starts a distance request.
                select_student_noti = order_geof.get_first_student_to_send_notification("0", "0");

                select_student_next = order_geof.get_first_student_to_send_notification("1", "0");
                if (select_student_noti != null ) {
                    getlocationdistance(select_student_noti, _lastLocation,0);
                }


        }

    }




    @Override
    public void onLocationChanged(Location location) {

        SharedPreferences  prefs=get_pref();
        String start_service=prefs.getString("startservice","0");
        boolean dontstop=prefs.getBoolean("dontstop",false);
        // startservice holds the start time in epoch seconds; "0" means unset and skips the alarm
        // checks.
        long start_service_ts=Long.parseLong(start_service);
        Calendar gmt = Calendar.getInstance();
        long current_time=gmt .getTimeInMillis()/1000;
        if(!start_service.equals("0")){
            long difftime=current_time-start_service_ts;
            Log.d(TAG, "onLocationChanged: diff time"+difftime);
            // Between 9900 and 10800 s after start (2.75 to 3 hours) the alarm opens once with
            // sendtrip "0"; past 10800 s it opens on every fix with sendtrip "1". The dontstop
            // preference suppresses both.
            if(difftime>9900&&difftime<10800&&!alarmshow){
                if(!dontstop) {
                    alarmshow = true;
                    Intent dialog = new Intent("com.garmeno.ruba_pits.school_lastsuper.Alarm");
                    dialog.putExtra("sendtrip", "0");
                    dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialog);
                }


            } else if(difftime>10800) {
                if (!dontstop) {
                    Intent dialog = new Intent("com.garmeno.ruba_pits.school_lastsuper.Alarm");
                    dialog.putExtra("sendtrip", "1");
                    dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialog);
                }
            }
        }

        // Student distance runs on every fix before the track check, so arrival logic works even
        // in emergency mode.
        student_distance(location);
        send_server++;
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", local);
        sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStamp =  get_current_time();

        // Fix time formatted in UTC with milliseconds; the record time comes from get_current_time
        // instead.
        String gps_time= sdfDate.format(location.getTime());

        SharedPreferences.Editor editor=prefs.edit();

        // Seeds the static location with the first fix, so it is never null after the first
        // update.
        if(_lastLocation==null){
            _lastLocation=location;

        }

        String status=prefs.getString("status","");
        String track=prefs.getString("track","");

        if(track.equals("2")){
          String  msg=  prefs.getString("msg","");
          String  type=  prefs.getString("type","");

          String  emergency=  prefs.getString("emergency","");
          send_msg_emergency( msg,type, emergency);
        }else {
            // acc_value flags fixes less accurate than 500 m so other readers of the preferences
            // can see poor accuracy.
            if (location.getAccuracy() > 500) {
                editor.putBoolean("acc_value", true);
            } else {
                editor.putBoolean("acc_value", false);
            }
            editor.apply();
            // The stored status "2" becomes "9", but the local status stays "2" for the rest of
            // this fix, so this record still carries "2".
            if (status.equals("2")) {
                editor.putString("status","9" );
                editor.apply();
            }


            // Buffered status changes are replayed first, and this fix is then dropped without a
            // point record.
            HashMap<String, String> tmp = new STATUS(this).All_STATUS();
            if (tmp != null && tmp.size() > 0) {
                send_status_from_buffer(tmp);
                return;
            }
            if(status.equals("3")){
                stop_service();
                return;
            }
            if(status.equals("2")){
                if(location.getAccuracy()>500) {
                    Handler handler = new Handler();
                    //Make the handler execute in 20 seconds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 20000);

                }
            }

            // The record uses the fused provider's last location, which can differ from the
            // location delivered to this callback.
            _lastLocation=get_current_location();
            String gpsstatus = "0";

            boolean  gps=Utils.CheckGpsStatus(this);
            if(gps )
            {
                gpsstatus = "1";
            }

            // Worked example: altitudes 120, 0, 125 are stored as 120, 120, 125.
            new_alt = _lastLocation.getAltitude();
            if(new_alt==0){
                new_alt=pre_alt;
            }
            pre_alt=new_alt;
            _lastLocation.setAltitude(pre_alt);



            // Send flag "0" keeps save_data_in_db from uploading, because send_data runs on the
            // next line anyway.
            save_data_in_db(_lastLocation, timeStamp, gps_time,status, gpsstatus,"0");

            send_data();
       }

        // Renews the 10 s partial wake lock on each fix.
        processStartNotification();
    }


    /**
     * Replays each buffered status with its original timestamp through send_status and deletes it
     * from STATUS. With no known location, nothing is sent or deleted, so the entries wait for a
     * later fix. As a map keyed by status, it carries one timestamp per status value, and HashMap
     * order need not follow the timestamps.
     */
    public void send_status_from_buffer(HashMap<String, String> tmp) {


        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor=prefs.edit();

        Location _lastLocation = get_current_location();

        STATUS status=new STATUS(this);
        for (Map.Entry<String, String> entry : tmp.entrySet()) {

            String key = entry.getKey();
            String timestamp = entry.getValue();

            // A replayed status "2" clears the firstrun flag the first time it is seen.
            if(key.equals("2")){
                String first_run=prefs.getString("firstrun","1");
                if(first_run.equals("1")){
                    editor.putString("firstrun","0");
                    editor.apply();

                }
            }
            Log.d(TAG, "send_status_from_buffer: "+key+" "+timestamp);
            if(_lastLocation!=null) {
                send_status(key, timestamp);
                status.delete(entry.getKey(), entry.getValue());

            }




        }




    }

    /**
     * Builds one point record from the fix, adds odometer, speed, bearing and diagnostics, and
     * inserts it. Insert errors are swallowed. A send flag containing "1" uploads right away.
     */
    public void save_data_in_db(Location _lastLocation, String timeStamp, String gps_time, String status, String gpsstatus, String send) {

        LocationDB di =LocationDB.getInstance(this);
        String  odometerValue=get_odometer(_lastLocation);

        // On the first call the previous speed fix is the current one, so a stationary first fix
        // gets bearing 0.
        if(_lastLocationspeed==null) {
            _lastLocationspeed = _lastLocation;
        }
        float speed=_lastLocation.getSpeed();
        // Speed arrives in m/s; 10 m/s gives 36.0 km/h.
        float kmhspeed = (float) (3.6 * speed);
        double bearing_value= _lastLocation.getBearing();
        // When stopped, the bearing is derived from the previous fix to this one, since devices
        // often report no bearing at zero speed.
        if(kmhspeed==0){
            bearing_value=get_bearingTo(_lastLocation);
        }

        _lastLocationspeed=_lastLocation;
        DecimalFormat df2 = new DecimalFormat();
        df2.setMaximumFractionDigits(2);

        String network=NetworkUtil.getConnectivityStatusString(this);
        String online=Utils.isOnline(this);
        String locationMode=Utils.getLocationMode(this);
        boolean opt=BatteryOptimizations();
        boolean sve=battery_save();

        // The diagnostic comment joins the network type, online state, location mode, optimization
        // exemption and power saver state.
        String comment=network+","+online+", locatoion mode:"+locationMode+"optmization: "+String.valueOf(opt)+" saver: "+String.valueOf(sve);


        ALL_INFO ass= new ALL_INFO(String.valueOf(_lastLocation.getLongitude()),
                String.valueOf(_lastLocation.getLatitude()),String.valueOf(_lastLocation.getAccuracy()),timeStamp,Utils.getIMEI(this),
                round_speed(kmhspeed),String.valueOf(Utils.getBatteryLevel(this)),
                String.valueOf(satellit),gps_time,
                comment,
                "-1","0",
                String.valueOf(pre_alt),status,
                gpsstatus,String.valueOf(bearing_value),odometerValue,
                get_groupid(),"","","",get_busname(),"","","","","","","");



        try {
            di.insert(ass,"0",0);
        }catch (Exception e){
        }

        if(send.contains("1")){
            send_data();

        }

    }

    /**
     * Always reads the default preferences; callers that cache the result in prefs keep one
     * instance.
     */
    private SharedPreferences get_pref(){

        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Lazily fills prefs because it can be reached before onCreate has set it.
     */
    private String  get_busname(){
        if(prefs==null){
            prefs=get_pref();
        }
        return prefs.getString("s_busName","");
    }

    private String  get_groupid(){
        if(prefs==null){
            prefs=get_pref();
        }
        return prefs.getString("s_groupId","");
    }
    private String  get_trip(){
        if(prefs==null){
            prefs=get_pref();
        }
        return prefs.getString("start_get_direction","");
    }
    /**
     * Rounds to two decimals through round; 12.3456 becomes 1234.56, rounds to 1235, and returns
     * "12.35".
     */
    public String round_speed(float num){
        DecimalFormat df2 = new DecimalFormat();
        df2.setMaximumFractionDigits(2);
        return   String.valueOf(round(num,2));
    }

    /**
     * Scales by 10^places, rounds half up and scales back; a negative places throws. Large values
     * can overflow long when multiplied by the factor.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Keeps a running odometer in kilometres under the "odometer" preference and returns the new
     * total as text. Example: a 350 m step adds 0.35. The first call in an instance adds 0. A
     * stored value that is not a number makes parseFloat throw.
     */
    public String get_odometer(Location _lastLocation){

        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
        String odometer_value=prefs.getString("odometer","0");
        float ge=0.0f;
        float odometer=Float.parseFloat(odometer_value);
        if(_lastLocationforodometer!=null){
            // readings with poor accuracy do not add to the distance
            if(_lastLocation.getAccuracy()<250) {
                ge = _lastLocationforodometer.distanceTo(_lastLocation) / 1000;
            }else {
                ge=0f;
            }
        }

        // The reference fix moves on even when the reading was skipped for accuracy, so the next
        // good fix measures from the poor one.
        _lastLocationforodometer=_lastLocation;
        // Every record path (points, statuses, attendance, notices) calls this, so each advances
        // the same odometer.
        float out_k=odometer+ge;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("odometer", String.valueOf(out_k));
        editor.apply();
        return String.valueOf(out_k);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");


        if (!currentlyProcessingLocation) {
            currentlyProcessingLocation = true;


            googleApiClient.connect();

            Log.d(TAG, "onStartCommand: 2");

        }

        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
        String track=prefs.getString("track","");
        if(track.equals("1")){
            show();
        }
        try {
            String boot = prefs.getString("boot", "");
            // The boot marker is reset to "0" after sending, so the same boot is reported only
            // once; errors are swallowed.
            if (boot.equals("404") && track.equals("1")) {
                send_status(boot, "0");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("boot", "0");
                editor.apply();
            }
        }catch (Exception ex){

        }

        return START_STICKY;
    }



    /**
     * Returns null when no instance is running or after stop_service.
     */
    public static LocationService getservices() {
        return service_instance;
    }
    /**
     * Same as get_current_location and updates the static location as a side effect.
     */
    public Location getLocation() {
        return  get_current_location();
    }

    @Override
    public void onDestroy() {
        if(_uploadManyAsync!=null){
            if(_uploadManyAsync.getStatus() == AsyncTask.Status.RUNNING){
                _uploadManyAsync.cancel(true);
            }
        }
        if (googleApiClient.isConnected()) {

            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
            googleApiClient = null;
        }
        if (locationManager != null) {
            locationManager.removeGpsStatusListener(this);
        }

        String  track =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("track","");
        if (track.equals("1")) {

            Intent broadcastIntent = new Intent("uk.ac.shef.oak.ActivityRecognition.RestartSensor");
            sendBroadcast(broadcastIntent);
            startService(new Intent(this, LocationService.class));


        }
    }



    /**
     * Registers a 200 m circle for each stored geofence, triggering on enter and exit and never
     * expiring; INITIAL_TRIGGER_ENTER also fires when the device is already inside. The request id
     * is the geofence name. Once pendingIntent is set, later calls build the request but register
     * nothing. Coordinates that do not parse throw, and onConnected's catch swallows it.
     */
    private void starGeofenceMonitor(List<GEOFVALUE> geoList){
        ArrayList<Geofence> listToGeofence = new ArrayList<>();
        for (int i=0; i<geoList.size(); i++) {
            Geofence geofence = new Geofence.Builder()
                    .setRequestId(geoList.get(i).getName())
                    .setCircularRegion(Double.parseDouble(geoList.get(i).getLat()), Double.parseDouble(geoList.get(i).getLon()), 200) //Here is a radius of the geofencing
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                            | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();
            listToGeofence.add(geofence);
        }

        GeofencingRequest mGeofencingRequest = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(listToGeofence)
                .build();

        if ( pendingIntent != null ) return;
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        pendingIntent = PendingIntent.getService(this,0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Without a connected client the pending intent stays set, so a later call will not retry.
        if (!googleApiClient.isConnected()) {
            Log.d("LOG_TAG", "GoogleApiClient is not Conected");
        }else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return ;
            }
            LocationServices.GeofencingApi.addGeofences(googleApiClient,mGeofencingRequest,pendingIntent).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                @Override
                public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                    if ( status.isSuccess() ) {
                        Log.d("LOG_TAG", "Successfully add geofencingRequest");
                    }else {
                        Log.d("LOG_TAG", "Failed to add geofencingRequest" + status.getStatus());
                    }
                }
            });


        }


    }

    /**
     * Holds a 10 s partial wake lock; exceptions, such as a null lock without a PowerManager on
     * the first call, are swallowed.
     */
    private void processStartNotification(){
        try {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
            }
            wakeLock.acquire(10000);
        }catch (Exception e){

        }
    }

    // "2" when the last location is within 100 m of a stored geofence, otherwise "6"
    public String in_out_location(){
        GEOF gef = new GEOF(this);
        List<GEOFVALUE> geoList = gef.All_Geof();
        float[] distance = new float[1];
        String in_location = "6";
        // Checks every stored geofence without stopping at the first match; it needs the static
        // location to be non-null.
        for (int i=0; i<geoList.size(); i++) {
            Location.distanceBetween(_lastLocation.getLatitude(), _lastLocation.getLongitude(),
                    Double.parseDouble(geoList.get(i).getLat()), Double.parseDouble(geoList.get(i).getLon()), distance);
            if (distance[0] < 100) {
                in_location = "2";
            }
        }
        return in_location;
    }

    /**
     * Queues the status with its timestamp; insert errors are swallowed, and check_status still
     * runs, so "3" always stops the service.
     */
    public void save_status_in_buffer(String status,String time_stamp){
        try {
            STATUS status_db = new STATUS(this);
            status_db.insert(status, time_stamp);
        }catch (Exception e){

        }
        check_status(status);
    }

    /**
     * Status "3" is the one value that stops the service here.
     */
    private void check_status(String status){
        if(status.equals("3")){
            stop_service();
        }
    }

    // current UTC time in whole seconds, always at least one second after the previous value
    public String get_current_time(){
        // Formatting then parsing drops the milliseconds, so values advance in whole seconds.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", local);
        sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = sdfDate.format(Calendar.getInstance().getTimeInMillis());
        Date date = null;
        try {
            date = sdfDate.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long current = 0;
        if (date != null) {
            current = date.getTime();
        }
        // Example: two calls within 10:00:00 give 10:00:00 then 10:00:01. A clock that moves back
        // reuses last_timestamp plus one second.
        if (last_timestamp > current) {
            current = last_timestamp;
        }
        if (last_timestamp == current) {
            current += 1000;
        }
        last_timestamp = current;
        return sdfDate.format(current);
    }

    /**
     * Current UTC time in milliseconds truncated to whole seconds; returns 0 only if the parse
     * fails.
     */
    public long get_long_time(){
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", local);
        sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = sdfDate.format(Calendar.getInstance().getTimeInMillis());
        Date date = null;
        try {
            date = sdfDate.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return date.getTime();
        }
        return 0;
    }

    /**
     * Returns null only without location permission; otherwise it returns the provider's last
     * location, or the previous static value when the provider has none or throws, since
     * exceptions are swallowed.
     */
    public Location get_current_location(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return null;
        }
        try {
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                _lastLocation = location;
            }
        }catch (Exception e){

        }
        return _lastLocation;
    }

    /**
     * Shows the ongoing notification and moves the service to the foreground with id 100. Below
     * API 21 no foreground notification is started. Below API 26 the channel id stays "".
     */
    public void show(){
        String channel = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = createChannel();
        }
        Intent notificationIntent = new Intent(this, LocationService.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.cast_ic_notification_small_icon)
                .setContentTitle("Location working");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification notification = mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            if (notification != null) {
                startForeground(100, notification);
            }
        }
    }

    /**
     * Creates a low-importance channel; without a NotificationManager it stops the service but
     * still returns the channel id.
     */
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    private synchronized String createChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel("snap map channel", "snap map fake location ", NotificationManager.IMPORTANCE_LOW);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (manager != null) {
            manager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return "snap map channel";
    }

    // initial bearing in degrees from the previous speed location to the given one
    public double get_bearingTo(Location location){
        // Requires _lastLocationspeed to be set. Worked example: moving due north gives y 0 and x
        // positive, so 0 degrees; moving east on the equator gives x 0 and y positive, so 90.
        // Adding 360 before the modulo maps -90 to 270.
        double lon1 = _lastLocationspeed.getLongitude();
        double lon2 = location.getLongitude();
        double lat1 = Math.toRadians(_lastLocationspeed.getLatitude());
        double lat2 = Math.toRadians(location.getLatitude());
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * True only while the client exists and is connected.
     */
    public boolean is_location_update(){
        if (googleApiClient != null) {
            return googleApiClient.isConnected();
        }
        return false;
    }



    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            super.onTaskRemoved(rootIntent);
            Intent restartServiceIntent = new Intent(getApplicationContext(), LocationService.class);
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1001,
                    restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmService != null) {
                alarmService.set(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        1000L, restartServicePendingIntent);
            }
            if(get_tracking_value().equals("1")){
                send_status("-1","0");
            }

        }catch (Exception e){

        }
    }



    /**
     * Reports power saver mode from API 21; older devices and a missing PowerManager report false.
     */
    public boolean battery_save() {

        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);

        boolean isPowerSaveMode=false;
        if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && pm != null) {
            isPowerSaveMode = pm.isPowerSaveMode();
        }

        return isPowerSaveMode;
    }



    /**
     * Stores one record whose comment, type and emergency fields carry the message from
     * preferences; onLocationChanged calls it for every fix while track is "2". Unlike point
     * records, the speed is kept in m/s and the raw bearing is used. Without a known location
     * nothing is stored.
     */
    public void send_msg_emergency(String msg, String type, String emergency) {
        Location _lastLocation = get_current_location();

        if (_lastLocation != null) {

            LocationDB di =LocationDB.getInstance(this);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", local);
            sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timeStamp =  get_current_time();
            String gps_time= sdfDate.format(_lastLocation.getTime());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String status=prefs.getString("status","");
            String gpsstatus = "0";
            if(Utils.CheckGpsStatus(this) )
            {
                gpsstatus = "1";
            }
            String odometerValue=get_odometer(_lastLocation);
            ALL_INFO ass= new ALL_INFO(String.valueOf(_lastLocation.getLongitude()),
                    String.valueOf(_lastLocation.getLatitude()),
                    String.valueOf(_lastLocation.getAccuracy()),timeStamp,
                    Utils.getIMEI(this),round_speed(_lastLocation.getSpeed()),
                    String.valueOf(Utils.getBatteryLevel(this)),
                    String.valueOf(satellit),gps_time,
                    msg,
                    type, emergency,
                    String.valueOf(pre_alt),status,
                    gpsstatus,String.valueOf(_lastLocation.getBearing()),odometerValue,
                    get_groupid(),"","","",get_busname(),"","","",
                    "","","","");



            try {
                di.insert(ass,"0",0);
            }catch (Exception e){
            }

            send_data();
        }
    }


    /**
     * Starts an upload of all pending records. At most one upload task runs at a time: a new one
     * starts only when none exists or the previous one has finished, otherwise the overlap is
     * reported and the points wait for the next call. A null query result skips the upload, while
     * an empty array still starts a task.
     */
    public void send_data() {
        Log.d(TAG, "send_data: stop 3");
        LocationDB di =LocationDB.getInstance(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String status=prefs.getString("status","");
        // With status "3" the service is stopped, but the upload below is still attempted.
        if(status.equals("3")){
            stop_service();
        }
        try {


            JSONArray non_sent_points_3 = di.queryAll2();
            if (non_sent_points_3==null){

                return;
            }

            if(_uploadManyAsync!=null) {
                if (_uploadManyAsync.getStatus() == AsyncTask.Status.FINISHED) {

                    _uploadManyAsync = new UploadManyAsync(this, 3, non_sent_points_3, non_sent_points_3, this, this);
                    _uploadManyAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Constants.sene_error("error505  AsyncTask.Status run",this);

                }
            }else{
                _uploadManyAsync = new UploadManyAsync(this, 3, non_sent_points_3, non_sent_points_3, this, this);
                _uploadManyAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }




        } catch (Exception e) {

        }
    }

    /**
     * Records a status change with the current location and uploads it; returns true when recorded
     * or deliberately skipped. Without a location the status is buffered and false is returned. A
     * last_time_Stamp of "0" is replaced by the current time.
     */
    public boolean send_status(String status,String last_time_Stamp) {

        if(last_status.equals("3")){

            stop_service();

            return true;
        }


        // last_status is updated before the location check, so a buffered "3" still stops the
        // service on the next call.
        last_status=status;
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", local);
        sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String  timeStamp =  get_current_time();
        if(last_time_Stamp.equals("0")){
            last_time_Stamp=timeStamp;
        }

        SharedPreferences  prefs=PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor=prefs.edit();

        Location _lastLocationspeed = get_current_location();
        if (_lastLocationspeed != null) {
            LocationDB di =LocationDB.getInstance(this);


            String gps_time= sdfDate.format(_lastLocationspeed.getTime());
            String  track=prefs.getString("track","0");
            String  status_value=prefs.getString("status","0");



            // Status "6" is recorded with no preference change. "2" rewrites the stored status to
            // "9". "7" and "8" are saved synchronously as inlocation, and no record is made when
            // tracking is off or the stored status is "3".
            if(!status.equals("6")) {
                if (status.equals("2")) {
                    editor.putString("status","9");
                    editor.apply();
                }else if(status.equals("7")){
                    editor.putString("inlocation",status);
                    editor.commit();
                    if (track.equals("0") ||status_value.equals("3"))
                    {
                        return true;
                    }

                }else if(status.equals("8")){
                    editor.putString("inlocation",status);
                    editor.commit();
                    if (track.equals("0") ||status_value.equals("3"))
                    {
                        return true;
                    }
                }
            }

            String gpsstatus = "0";
            if(Utils.CheckGpsStatus(this) )
            {
                gpsstatus = "1";
            }

            String  odometerValue=get_odometer(_lastLocationspeed);


            String network=NetworkUtil.getConnectivityStatusString(this);
            String online=Utils.isOnline(this);
            String locationMode=Utils.getLocationMode(this);
            boolean opt=BatteryOptimizations();
            boolean sve=battery_save();
            String bus=get_busname();
            String comment=network+","+online+", locatoion mode:"+locationMode+"optmization: "+String.valueOf(opt)+" saver: "+String.valueOf(sve);
            String group=get_groupid();
            // A status "3" record carries group "0" instead of the stored group id.
            if(status.equals("3")){
                group="0";
            }

            ALL_INFO ass= new ALL_INFO(String.valueOf(_lastLocationspeed.getLongitude()),
                    String.valueOf(_lastLocationspeed.getLatitude()),
                    String.valueOf(_lastLocationspeed.getAccuracy()),last_time_Stamp,Utils.getIMEI(this),
                    round_speed(_lastLocationspeed.getSpeed()),String.valueOf(Utils.getBatteryLevel(this)),
                    String.valueOf(satellit),gps_time,
                    comment,
                    "-1","0",
                    String.valueOf(pre_alt),status,
                    gpsstatus,String.valueOf(_lastLocationspeed.getBearing()),
                    odometerValue,
                    group,"","","",bus,"","","","","","","");



            try {
                di.insert(ass,"0",0);
            }catch (Exception e){
            }

            send_data();
            Log.d(TAG, "send_status: true");
            return true;
        } else {
            save_status_in_buffer(status,last_time_Stamp);
        }
        return false;
    }

    /**
     * Records a point whose GPS-state field carries the given in_location value, for example the
     * "2" or "6" from in_out_location; nothing is stored without a known location.
     */
    public void send_gps( String in_location) {
        Location _lastLocationspeed = get_current_location();
        if (_lastLocationspeed != null) {
            LocationDB di =LocationDB.getInstance(this);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", local);
            sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timeStamp =  get_current_time();
            String gps_time= sdfDate.format(_lastLocationspeed.getTime());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String status=prefs.getString("status","");

            String  odometerValue=get_odometer(_lastLocationspeed);
            String  comment="";
            comment= NetworkUtil.getConnectivityStatusString(this);
            String con=Utils.isOnline(this);
            String locationMode=Utils.getLocationMode(this);
            boolean opt=BatteryOptimizations();
            boolean sve=battery_save();
            comment=comment+","+con+", locatoion mode:"+locationMode+"optmization: "+String.valueOf(opt)+" saver: "+String.valueOf(sve);

            ALL_INFO ass= new ALL_INFO(String.valueOf(_lastLocationspeed.getLongitude()),
                    String.valueOf(_lastLocationspeed.getLatitude()),
                    String.valueOf(_lastLocationspeed.getAccuracy()),timeStamp,Utils.getIMEI(this),
                    round_speed(_lastLocationspeed.getSpeed()),
                    String.valueOf(Utils.getBatteryLevel(this)),
                    String.valueOf(satellit),gps_time,
                    comment,
                    "-1","0",
                    String.valueOf(pre_alt),status,
                    in_location,String.valueOf(_lastLocationspeed.getBearing()),odometerValue,
                    get_groupid(),"","","",get_busname(),"","","","","","","");

            try {
                di.insert(ass,"0",0);
            }catch (Exception e){
            }

            send_data();

        }
    }



    /**
     * Records a student attendance event of type "-2" and returns whether it was stored. Within
     * 180 s of the service start, enter becomes "1,1", but any direction other than "1" or "4"
     * resets it to "0". A student already marked entered under "1" or "4" returns true without a
     * new record. Returns false with no location or a failed insert.
     */
    public boolean send_student_attendance(String student_id, String rfid, String grade_id,String get_dir, boolean withGPS,
                                           String enter) {


        // Uses the prefs field set in onCreate; an unset start time reads "0", which makes
        // difftime large, so enter is not forced.
        long start_service_ts=Long.parseLong(prefs.getString("startservice","0"));
        Calendar gmt = Calendar.getInstance();
        long current_time=gmt .getTimeInMillis()/1000;
        long difftime=current_time-start_service_ts;
        if(difftime<180){
            enter = "1,1";
        }
        Location _lastLocationspeed = get_current_location();

        ORDER_GEOF order_geof=ORDER_GEOF.getInstance(this);
        boolean is_student_enter=order_geof.is_student_enter(student_id);
        if (_lastLocationspeed != null) {
            long gpstime= _lastLocationspeed.getTime()/1000;
            long diff = gmt.getTimeInMillis()/1000 - gpstime;
            if(is_student_enter&&(get_dir.equals("1")||get_dir.equals("4"))){
                return  true;
            }
            if(get_dir.equals("1")||get_dir.equals("4")){
                update_studet_enter_in_db(student_id,"1","bus");
            }

            LocationDB di =LocationDB.getInstance(this);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", local);

            sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timeStamp =  get_current_time();
            String gps_time= sdfDate.format(_lastLocationspeed.getTime());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String status=prefs.getString("status","");

            boolean  gps=Utils.CheckGpsStatus(this);
            String gpsstatus = "0";
            if(gps )
            {
                gpsstatus = "1";
            }

            String  odometerValue=get_odometer(_lastLocationspeed);
            String  comment="";
            if(!get_dir.equals("1")&&!get_dir.equals("4")){
                enter="0";
            }

            comment="diff time "+diff;
            ALL_INFO ass= new ALL_INFO(String.valueOf(_lastLocationspeed.getLongitude()),
                    String.valueOf(_lastLocationspeed.getLatitude()),
                    String.valueOf(_lastLocationspeed.getAccuracy()),timeStamp,Utils.getIMEI(this),
                    round_speed(_lastLocationspeed.getSpeed()),
                    String.valueOf(Utils.getBatteryLevel(this)),
                    String.valueOf(satellit),gps_time,
                    comment,
                        "-2","0",
                    String.valueOf(pre_alt),status,
                    gpsstatus,String.valueOf(_lastLocationspeed.getBearing()),
                    odometerValue,
                    get_groupid(),"0",student_id,rfid,get_busname(),
                        grade_id,get_dir,"0",
                        "0","0",enter,"62");

            try {
                di.insert(ass,"0",0);
            }catch (Exception e){
                return  false;
            }

            // With withGPS the record is uploaded at once and the fix age and accuracy are
            // checked.
            if(withGPS) {

                send_data();

                isTimeGpsError(_lastLocationspeed);
            }
            return true;

        }
        return  false;
    }

    /**
     * Restarts the service when the fix time differs from the device clock by more than 120 s
     * either way, or accuracy is worse than 500 m. Example: a fix 150 s old gives diff 150 and
     * triggers a restart.
     */
    private void isTimeGpsError(Location _lastLocationspeed) {
        long gpstime= _lastLocationspeed.getTime()/1000;
        Calendar gmt = Calendar.getInstance();
        long diff = gmt.getTimeInMillis()/1000 - gpstime;
        if(diff<-120||diff>120||_lastLocationspeed.getAccuracy()>500){

            Log.d(TAG, "diff: "+diff);
            stopService(new Intent(getApplicationContext(),LocationService.class));
            startService(new Intent(getApplicationContext(),LocationService.class));
        }
    }

    /**
     * Always sets the enter flag; the "bus" path also sets the boarded flag, which later
     * suppresses notifications for that student.
     */
    public void update_studet_enter_in_db(String student_id,String enter,String from){
        ORDER_GEOF order_geof=ORDER_GEOF.getInstance(this);
        order_geof.set_student_enter(student_id,enter);
        if(from.equals("bus")){
            order_geof.set_student_enter_to_bus(student_id,enter);
        }

    }

    public List<GEOF_INFO> get_student_order_list(){
        ORDER_GEOF order_geof=ORDER_GEOF.getInstance(this);
        return order_geof.aLL_ORDER_STUDENT();
    }

    /**
     * Starts an asynchronous route request from the location to the student's stop, tagged with
     * order; the reply comes back through processFinish. The provider type is always "osrm" here.
     */
    private void getlocationdistance(GEOF_INFO geof_info, Location _lastLocation, int order) {

    if(_lastLocation==null){
        return;
    }
    if(geof_info==null){
        return;
    }

        GET_Distance get_distance = new GET_Distance(_lastLocation.getLatitude(),
                _lastLocation.getLongitude(),
                geof_info.getLat(), geof_info.getLon(),
                this,order,"osrm",this);
        get_distance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Only rewrites the stored get_type preference; getlocationdistance does not read it.
     */
    private void change_from_google_to_osrm() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("get_type", "osrm");
        editor.apply();
    }


    /**
     * Sum of the stored leg times from select_student_noti's order onward; 0 when no student is
     * selected.
     */
    private int total_distance(){
        ORDER_GEOF order_geof=ORDER_GEOF.getInstance(getApplicationContext());
        int out_put=0;
        if(select_student_noti!=null) {
            out_put = order_geof.total_distance(select_student_noti.getOrder(),"1");
        }

        return out_put;
    }

    /**
     * Stores a status "-5" notice record for the student with an arrival window, uploads it, and
     * then requests the next leg time. Without a location only an error is reported.
     */
    public void send_noti_to_server(GEOF_INFO geof_info, int time) {
        Log.d(TAG, "send_noti_to_server: "+time);
        Location _lastLocationspeed = get_current_location();
        if (_lastLocationspeed != null) {
            LocationDB di =LocationDB.getInstance(this);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", local);

            sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timeStamp =  get_current_time();
            String gps_time= sdfDate.format(_lastLocationspeed.getTime());

            boolean  gps=Utils.CheckGpsStatus(this);
            String gpsstatus = "0";
            if(gps )
            {
                gpsstatus = "1";
            }

            String  odometerValue=get_odometer(_lastLocationspeed);
            String  comment="0";

            String t="";
            // Time 0 is sent as "0"; otherwise as a range from the given minutes plus 3, so 3
            // gives "3 - 6".
            if(time==0){
                t="0";
            }else {
                t=time+" - "+(time+3);
            }
            ALL_INFO ass= new ALL_INFO(String.valueOf(_lastLocationspeed.getLongitude()),
                    String.valueOf(_lastLocationspeed.getLatitude()),
                    String.valueOf(_lastLocationspeed.getAccuracy()),timeStamp,Utils.getIMEI(this),
                    round_speed(_lastLocationspeed.getSpeed()),
                    String.valueOf(Utils.getBatteryLevel(this)),
                    String.valueOf(satellit),gps_time,
                    comment,
                    "-1","0",
                    String.valueOf(pre_alt),"-5",
                    gpsstatus,String.valueOf(_lastLocationspeed.getBearing()),
                    odometerValue,
                    get_groupid(),"0",geof_info.getStdid(),geof_info.getRfid(),get_busname(),
                    "0",get_trip(),t,
                    geof_info.getGeoid(),geof_info.getGeonmae(),"0","62");

            try {
                di.insert(ass,"0",0);

            }catch (Exception e){
                Constants.sene_error("osrm 404 error save in db ",this);
                return;

            }

            send_data();


            get_distance_between_student(geof_info.getOrder());
        }else {
            Constants.sene_error("osrm 404 error get loc ",this);
        }
    }

    /**
     * Marks select_student_next as notified in the order table; callers must ensure it is
     * non-null.
     */
    private void update_student_noti(){
        ORDER_GEOF order_geof=ORDER_GEOF.getInstance(this);
        order_geof.student_noti_type(select_student_next.getStdid());
    }

    /**
     * Shows a high-priority arrival notice for the student with sound: on API 26 and above through
     * the channel, below that on the builder. A local broadcast then carries the student id, group
     * id and trip type.
     */
    public void show_noti(String student_name, GEOF_INFO geof_info) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String id = "channel";
            CharSequence name = "channel";
            String des = "channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = null;
            mChannel = new NotificationChannel(id, name, importance);
            mChannel.setLightColor(Color.GRAY);
            mChannel.enableLights(true);
            mChannel.setDescription(des);

            mChannel.setSound(soundUri, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            if(mNotificationManager!=null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "channel")
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.ic_noti))
                        .setSmallIcon(R.drawable.ic_noti)
                        .setColor(Color.parseColor("#2D5B75"))
                        .setContentTitle("PITS")
                        .setContentText(student_name +" \u0639\u0644\u0649 \u0648\u0634\u0643 \u0627\u0644\u0648\u0635\u0648\u0644")
                        .setAutoCancel(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mBuilder.setSound(soundUri);
        }


        id++;
        if(mNotificationManager!=null) {

            mNotificationManager.notify(id, mBuilder.build());
        }

        String type=  PreferenceManager.getDefaultSharedPreferences(this).getString("start_get_direction","");
        Intent intent = new Intent("com.garmeno.ruba_pits.school_lastsuper");
        intent.putExtra("stid", geof_info.getStdid());
        intent.putExtra("grid", get_groupid());
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }

    /**
     * Requests the time from a student's stop to the next student in order (order + 1), using the
     * stored stop coordinates as the origin. The reply carries the current order, so TaskParser
     * stores it as that leg, except for order 0, which takes the notification branch.
     */
    public void get_distance_between_student(int order){
        ORDER_GEOF order_geof=ORDER_GEOF.getInstance(this);

        GEOF_INFO current_order=order_geof.get_student_order(order);

        if(current_order!=null){
            int go_order=current_order.getOrder()+1;

                Location current_location=new Location("source");
                current_location.setLatitude(Double.parseDouble(current_order.getLat()));
                current_location.setLongitude(Double.parseDouble(current_order.getLon()));

                GEOF_INFO  next_student=order_geof.get_next_order(go_order, "0");
                if(next_student!=null){
                    getlocationdistance(next_student,current_location,current_order.getOrder());
                }

        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Empty override of the old start callback; all start handling is in onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startId) {

    }

    /**
     * The upload callback with a single result needs no handling here.
     */
    @Override
    public void processFinish(Object output) {

    }
}
