package com.tortenia.pits;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.garmeno.ruba_pits.school_lastsuper.Screens;
import com.tortenia.pits.database.LocationDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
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
@Config(shadows = Screens.GpsStatusHost.class)
public class TrackingTest {

    private Application app;
    private LocationManager lm;
    private long clock = System.currentTimeMillis();

    @Before
    public void setUp() {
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
    private LocationService trip() {
        Screens.startTrip("mona", "bus2024", "Grade 2 East", "Bus 12", true, "East morning");
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null
                && !i.getComponent().getClassName().equals(LocationService.class.getName())) {
        }
        LocationService s = Robolectric.buildService(LocationService.class, i).create().startCommand(0, 1).get();
        shadowOf(getMainLooper()).idle();
        return s;
    }

    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(12);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        l.setTime(clock += 21000);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(getMainLooper()).idle();
    }

    private boolean uploaded(int rows) {
        return backend().trackingRows().size() >= rows && LocationDB.getInstance(app).buffer_size() == 0;
    }

    /** J12: every fix of a trip becomes a row that reaches the tracking API in batches of 10 and leaves the table. */
    @Test
    public void fixesReachTheTrackingApiAndLeaveTheTable() {
        LocationService s = trip();
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        for (int k = 0; k < 25; k++) fix(31.90 + k * 0.0005, 35.85);
        until(() -> uploaded(25));

        List<Map<String, String>> rows = backend().trackingRows();
        assertEquals("2", rows.get(0).get("status"));
        for (Map<String, String> row : rows) {
            assertEquals("12", row.get("groupId"));
            assertEquals("Bus 12", row.get("busName"));
            assertEquals(Utils.getIMEI(app), row.get("deviceId"));
            assertEquals("mona", row.get("y_username"));
        }
        assertEquals("9", rows.get(rows.size() - 1).get("status"));
        String port = Long.parseLong(Utils.getIMEI(app)) % 2 == 1 ? "8077" : "8087";
        for (Map<String, String> r : backend().requests("tracking")) {
            assertEquals(port, r.get("port"));
            assertTrue(Integer.parseInt(r.get("rows")) <= 10);
        }
    }
}
