/*
 * Robolectric tests of LocationService during a running morning trip. They cover fixes turning
 * into tracking rows and their batched upload, a failed upload waiting for the next fix, the
 * arrival notice from the route server, rows for device events, the route parser, trip-length
 * alarms and error-row uploads. trip() starts the trip through Screens.startTrip, drains the
 * queued activities, then builds and starts the queued LocationService by hand and keeps its
 * controller in tracking. fix() advances the main looper by 21 s and the shared clock by 21000 ms
 * before each simulated GPS location, so consecutive fixes are spaced apart in both time bases.
 */
package com.tortenia.pits;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.garmeno.ruba_pits.school_lastsuper.Alarm;
import com.garmeno.ruba_pits.school_lastsuper.Screens;
import com.garmeno.ruba_pits.school_lastsuper.Students;
import com.tortenia.pits.GET_Distance.DirectionsParser;
import com.tortenia.pits.GET_Distance.Result;
import com.tortenia.pits.database.ERROR;
import com.tortenia.pits.database.LocationDB;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.garmeno.ruba_pits.school_lastsuper.Screens.backend;
import static com.garmeno.ruba_pits.school_lastsuper.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private Application app;
    private LocationManager lm;
    /**
     * The fixes' wall clock; each fix adds 21000 ms and stamps it as the Location's time, so fix
     * times always move forward even though the test's real time barely does.
     */
    private long clock = System.currentTimeMillis();

    @Before
    public void setUp() {
        Screens.newProcess();
        backend().reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /** Starts a morning trip of group 12 (route 33) as a user would and plays the host: runs the tracking service. */
    private org.robolectric.android.controller.ServiceController<LocationService> tracking;
    /**
     * The Students intent the trip opened; errorRowsGoUpWithSaveError later builds the screen from
     * it.
     */
    private Intent attendance;

    private LocationService trip() {
        attendance = shadowOf(Screens.startTrip("mona", "bus2024", "Grade 2 East", "Bus 12", true, "East morning"))
                .getNextStartedActivity();
        // Drains every other queued activity, so later reads such as alarmIntent see only
        // activities started after the trip began.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Intent i;
        // Skips queued services until the LocationService intent is reached.
        while ((i = shadowOf(app).getNextStartedService()) != null
                && !i.getComponent().getClassName().equals(LocationService.class.getName())) {
        }
        // Start id 1; deviceEventsWriteTheirRows later reuses this controller with start id 2.
        tracking = Robolectric.buildService(LocationService.class, i).create().startCommand(0, 1);
        // Runs what creating and starting the service posted before the first fix arrives.
        shadowOf(getMainLooper()).idle();
        return tracking.get();
    }

    private void fix(double lat, double lon) {
        // Accuracy 12 m by default; errorRowsGoUpWithSaveError passes 650 for a poor fix.
        fix(lat, lon, 12);
    }

    private void fix(double lat, double lon, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        // Looper time moves 21 s before the fix is stamped, so timers due in that gap run first,
        // and the elapsed-realtime stamp, taken afterwards, matches the advanced clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        l.setTime(clock += 21000);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(getMainLooper()).idle();
    }

    private boolean uploaded(int rows) {
        // Both conditions are needed: rows can reach the backend while later ones are still in
        // LocationDB's buffer, and only an empty buffer shows that nothing is waiting.
        return backend().trackingRows().size() >= rows && LocationDB.getInstance(app).buffer_size() == 0;
    }

    /** J12: every fix of a trip becomes a row that reaches the tracking API (over HTTPS) in batches of 10 and leaves the table. */
    @Test
    public void fixesReachTheTrackingApiAndLeaveTheTable() {
        LocationService s = trip();
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        fix(31.90, 35.85);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        for (int k = 1; k < 25; k++) {   // fixes 21 s apart arrive faster than the uploads: batches
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(31.90 + k * 0.0005);
            l.setLongitude(35.85);
            l.setAccuracy(12);
            l.setTime(clock += 21000);
            // Elapsed time is set 21 s further ahead for each fix without idling, so 24 fixes
            // arrive back to back and must share uploads.
            l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + k * 21_000_000_000L);
            shadowOf(lm).simulateLocation(l);
        }
        // 25 rows: the first fix plus 24 more.
        until(() -> uploaded(25));
        // Fewer tracking requests than rows shows that several rows went up per request.
        assertTrue(backend().requests("tracking").size() < 25);

        List<Map<String, String>> rows = backend().trackingRows();
        // The first row's status is "2" and the last's is "9"; every row carries the trip's group,
        // bus, device id and user.
        assertEquals("2", rows.get(0).get("status"));
        for (Map<String, String> row : rows) {
            assertEquals("12", row.get("groupId"));
            assertEquals("Bus 12", row.get("busName"));
            assertEquals(Utils.getIMEI(app), row.get("deviceId"));
            assertEquals("mona", row.get("y_username"));
        }
        assertEquals("9", rows.get(rows.size() - 1).get("status"));
        // The expected port follows the IMEI's parity: odd gives 8077, even 8087; for example, an
        // IMEI ending in 3 gives 8077. Every request must use that port and carry at most 10 rows.
        String port = Long.parseLong(Utils.getIMEI(app)) % 2 == 1 ? "8077" : "8087";
        for (Map<String, String> r : backend().requests("tracking")) {
            assertEquals(port, r.get("port"));
            assertTrue(Integer.parseInt(r.get("rows")) <= 10);
        }
    }

    /** J12: with the tracking API down a failed upload is not sent again at once: its row waits for the next fix. */
    @Test
    public void aFailedUploadWaitsForTheNextFix() {
        trip();
        backend().trackingDown();
        fix(31.90, 35.85);
        until(() -> !backend().logs().isEmpty());   // the first failure's exe_log post
        // Three more seconds of real time may produce at most two exe_log posts, so the failed
        // upload is not retried in a tight loop.
        long end = System.currentTimeMillis() + 3000;
        until(() -> System.currentTimeMillis() > end);
        assertTrue(backend().logs().size() <= 2);
        backend().reset();   // the API answers again: the kept row goes up with the next fix's
        fix(31.901, 35.85);
        until(() -> uploaded(2));
        // The kept row is uploaded first, with its latitude 31.90 sent as "31.9".
        assertEquals("31.9", backend().trackingRows().get(0).get("lat"));
    }

    /** J13: near the route's first student, the route server's duration is within the lead time: notice, row -5, broadcast. */
    @Test
    public void arrivalNoticeWithinTheLeadTime() {
        List<Intent> heard = new ArrayList<>();
        // Listens for the package name as the action, registered before trip() so a broadcast sent
        // during the trip is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(app.getPackageName()));
        trip();
        fix(31.90, 35.85);
        // At most one notification after the first, distant fix.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size() <= 1);
        fix(31.9640, 35.9368);   // about 700 m from Maya (route 33's first stop): 81 s by the route server
        until(() -> heard.size() > 0 && uploaded(3) && rowsWithStatus("-5").size() > 0);

        // The notice row names student 106 with extr1 "1 - 4"; the broadcast carries the same
        // student and group 12.
        Map<String, String> notice = rowsWithStatus("-5").get(0);
        assertEquals("106", notice.get("studentId"));
        assertEquals("1 - 4", notice.get("extr1"));
        assertEquals("106", heard.get(0).getStringExtra("stid"));
        assertEquals("12", heard.get(0).getStringExtra("grid"));
        boolean shown = false;
        // The arrival notification is found by its text starting with the student's name.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            shown |= String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Maya Tarawneh");
        assertTrue(shown);
        // The route request is checked only by how its path ends.
        assertTrue(backend().requests("route").get(0).get("path").endsWith(",31.9;35.9368,31.9701"));
    }

    /** J14: GPS off, a call, a boot and geofence enter/exit each write their row, which reaches the tracking API. */
    @Test
    public void deviceEventsWriteTheirRows() {
        trip();
        fix(31.90, 35.85);
        // GPS off, followed by the providers-changed broadcast, must give a row with y_gps "0".
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(getMainLooper()).idle();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Ringing, then off-hook, then idle is one incoming call; no outgoing-call row is expected
        // from it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)   // answered: still the incoming call
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // The boot broadcast queues LocationService again, and that intent is fed to the existing
        // controller as start id 2.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), restart.getComponent().getClassName());
        tracking.withIntent(restart).startCommand(0, 2);

        fix(31.9700, 35.9369);   // inside Maya's home fence, then out of it
        // Runs the geofence service that the fix queued, since Robolectric does not run queued
        // services itself.
        geofenceService();
        fix(31.9550, 35.9200);
        geofenceService();
        until(() -> uploaded(6) && rowsWithStatus("8").size() > 0);

        boolean gpsOff = false, call = false, outgoing = false;
        for (Map<String, String> r : backend().trackingRows()) {
            gpsOff |= r.get("y_gps").equals("0");
            call |= r.get("msg").equals("incoming call");
            outgoing |= r.get("msg").equals("outgoing call");
        }
        assertTrue(gpsOff);
        assertTrue(call);
        assertTrue(!outgoing);
        assertTrue(rowsWithStatus("404").size() > 0);
        // Exactly one row each with status "7" and "8", besides at least one "404" row.
        assertEquals(1, rowsWithStatus("7").size());
        assertEquals(1, rowsWithStatus("8").size());
    }

    /** J13: each alternative route of the route server's reply keeps its own points. */
    @Test
    public void eachAlternativeRouteHasItsOwnPoints() throws Exception {
        // Two routes, each with its own encoded geometry; the first must hold one point and the
        // second two, so no route takes another's points.
        JSONObject reply = new JSONObject("{\"routes\":[{\"duration\":81.2,\"geometry\":\"_p~iF~ps|U\"},"
                + "{\"duration\":95,\"geometry\":\"_p~iF~ps|U_ulLnnqC\"}]}");
        Result r = new DirectionsParser().parse(reply, 0, "osrm", app);
        assertEquals(1, r.getPoints().get(0).size());
        assertEquals(2, r.getPoints().get(1).size());
    }

    /**
     * Polls the started-service queue, dropping other services, until a
     * GeofenceTransitionsIntentService intent appears, then runs it; the one-element array lets
     * the lambda keep the intent it found.
     */
    private void geofenceService() {
        Intent[] fence = new Intent[1];
        until(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null && i.getComponent().getClassName().equals(GeofenceTransitionsIntentService.class.getName())) fence[0] = i;
            return fence[0] != null;
        });
        Robolectric.buildService(GeofenceTransitionsIntentService.class, fence[0]).create().startCommand(0, 1);
    }

    /** J15: 2 h 45 min into the trip the Alarm screen opens with its sound; "don't stop" silences it for the trip. */
    @Test
    public void tripLengthAlarmWithSound() {
        trip();
        fix(31.90, 35.85);
        // 9960 s is 2 h 46 min, just past the 2 h 45 min (9900 s) limit; the next fix is what
        // starts the Alarm intent.
        startedSecondsAgo(9960);
        fix(31.901, 35.85);
        Alarm alarm = Robolectric.buildActivity(Alarm.class, alarmIntent("0")).setup().get();
        // The screen's private MediaPlayer is read by reflection to check that the sound plays.
        MediaPlayer sound = ReflectionHelpers.getField(alarm, "mp");
        assertTrue(sound.isPlaying());
        alarm.findViewById(com.garmeno.ruba_pits.school_lastsuper.R.id.dontstop).performClick();
        assertTrue(alarm.isFinishing());
        assertTrue(!sound.isPlaying());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dontstop", false));
        // 11040 s is 3 h 4 min, past 3 h (10800 s); after dontstop no activity may start.
        startedSecondsAgo(11040);
        fix(31.902, 35.85);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** J15: "stop later" only silences the 2 h 45 min alarm: past 3 h the trip still ends by itself. */
    @Test
    public void afterStopLaterTheTripEndsPastThreeHours() {
        trip();
        fix(31.90, 35.85);
        startedSecondsAgo(9960);
        fix(31.901, 35.85);
        Alarm alarm = Robolectric.buildActivity(Alarm.class, alarmIntent("0")).setup().get();
        alarm.findViewById(com.garmeno.ruba_pits.school_lastsuper.R.id.stoplater).performClick();
        startedSecondsAgo(11040);
        fix(31.902, 35.85);
        // After stop later, the past-3 h Alarm intent must still start, with sendtrip "1".
        alarmIntent("1");
    }

    /** J15: past 3 h the Alarm screen ends the trip by itself (ALL.finalEndTrip): booking cancelled, tracking stopped. */
    @Test
    public void pastTheSecondLimitTheTripEndsByItself() {
        trip();
        fix(31.90, 35.85);
        // 10900 s is 3 h 1 min 40 s, already past the 10800 s second limit on the first check.
        startedSecondsAgo(10900);
        fix(31.901, 35.85);
        // Building the Alarm from the sendtrip "1" intent is what ends the trip; the fix only
        // queued the intent.
        Robolectric.buildActivity(Alarm.class, alarmIntent("1")).setup();
        until(() -> backend().bookings().isEmpty());
        assertEquals("1", backend().requests("book_bus").get(1).get("cancelled"));
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("0", p.getString("super_active", ""));
        assertEquals("0", p.getString("track", ""));
        assertEquals(null, LocationService.getservices());
    }

    /**
     * Writes startservice as epoch seconds minus the age, so the service's next check sees a trip
     * that began that long ago.
     */
    private void startedSecondsAgo(long seconds) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("startservice", String.valueOf(System.currentTimeMillis() / 1000 - seconds)).apply();
    }

    /**
     * Takes the next started activity, which must carry the Alarm action and the expected
     * sendtrip; with nothing started, getAction throws a NullPointerException.
     */
    private Intent alarmIntent(String sendtrip) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("com.garmeno.ruba_pits.school_lastsuper.Alarm", i.getAction());
        assertEquals(sendtrip, i.getStringExtra("sendtrip"));
        return i;
    }

    /** J17: with a poor fix the attendance screen's health check logs error 36 (ALL.saveError); it goes up with page=save_error. */
    @Test
    public void errorRowsGoUpWithSaveError() {
        trip();
        fix(31.90, 35.85);
        // 650 m accuracy gives the poor fix; its coordinates are the ones the error row must
        // carry.
        fix(31.9012, 35.8534, 650);
        Robolectric.buildActivity(Students.class, attendance).setup();
        // The error is first stored locally, since the health check runs on a timer thread.
        until(() -> !ERROR.getInstance(app).ERRORFIRST10().isEmpty());   // the health check runs on a timer thread
        fix(31.902, 35.85);
        // The next fix sends the stored error up; the local table ends empty once it has gone.
        until(() -> errorRow("36") != null && ERROR.getInstance(app).ERRORFIRST10().isEmpty());

        Map<String, String> row = errorRow("36");
        assertEquals("12", row.get("group"));
        assertEquals("1", row.get("error_me"));
        assertEquals("mona", row.get("USER"));
        assertEquals("31.9012", row.get("lat"));
        assertEquals("35.8534", row.get("lon"));
    }

    /**
     * Returns the first error row with that error_id, or null if there is none.
     */
    private Map<String, String> errorRow(String id) {
        for (Map<String, String> r : backend().errorRows()) if (id.equals(r.get("error_id"))) return r;
        return null;
    }

    /**
     * Returns all tracking rows with that status, in the order the backend holds them.
     */
    private List<Map<String, String>> rowsWithStatus(String status) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : backend().trackingRows()) if (status.equals(r.get("status"))) out.add(r);
        return out;
    }
}
