package com.garmeno.ruba_pits.school_lastsuper;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tortenia.pits.LocationService;
import com.tortenia.pits.database.GEOF;
import com.tortenia.pits.database.ORDER_GEOF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.garmeno.ruba_pits.school_lastsuper.Screens.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.GpsStatusHost.class)
public class TripTest {

    private Application app;

    @Before
    public void setUp() {
        backend().reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        location(true, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    private void location(boolean gps, int mode) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    private Intent startedService() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(LocationService.class.getName())) return i;
        return null;
    }

    /** J11: group, bus, morning, route -> booked, students stored, trip prefs, tracking started, attendance screen. */
    @Test
    public void startTripBooksBusLoadsRouteAndStartsTracking() {
        Bus_list busList = Screens.startTrip("mona", "bus2024", "Grade 2 East", "Bus 12", true, "East morning");

        Intent students = shadowOf(busList).getNextStartedActivity();
        assertEquals(Students.class.getName(), students.getComponent().getClassName());
        assertEquals("1", students.getStringExtra("type"));
        assertEquals("12", students.getStringExtra("group_id"));
        assertTrue(startedService() != null);

        Map<String, String> booking = backend().bookings().get(0);
        assertEquals("12", booking.get("group_id"));
        assertEquals("202", booking.get("bus_id"));
        assertEquals("33", booking.get("route_id"));
        assertEquals("1", booking.get("leg"));
        assertEquals("0", backend().requests("book_bus").get(0).get("cancelled"));

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("12", p.getString("s_groupId", ""));
        assertEquals("Bus 12", p.getString("s_busName", ""));
        assertEquals("1", p.getString("track", ""));
        assertEquals("2", p.getString("status", ""));
        assertEquals("1", p.getString("start_get_direction", ""));
        assertEquals(2, ORDER_GEOF.getInstance(app).aLL_ORDER_STUDENT().size());
        assertEquals(2, new GEOF(app).All_Geof().size());
    }

    /** J16: the Groups screen's tracking dialog ends the running trip: book_bus cancelled=1, trip state reset, tracking stopped. */
    @Test
    public void endTripFromTheTrackingDialog() {
        Screens.startTrip("mona", "bus2024", "Grade 1 North", "Bus 7", false, "North afternoon");
        Robolectric.buildService(LocationService.class, startedService()).create().startCommand(0, 1);
        assertEquals("11", backend().bookings().get(0).get("group_id"));

        GroupsClass groups = Robolectric.buildActivity(GroupsClass.class).setup().get();
        ListView list = groups.findViewById(R.id.list_view);
        Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Screens.tapRow(list, "Grade 1 North");
        Button end = ShadowDialog.getLatestDialog().findViewById(R.id.butt1);
        assertEquals(app.getString(R.string.end_trip), end.getText().toString());
        end.performClick();
        Screens.until(() -> backend().bookings().isEmpty() && LocationService.getservices() == null);

        Map<String, String> cancel = backend().requests("book_bus").get(1);
        assertEquals("1", cancel.get("cancelled"));
        assertEquals("11", cancel.get("group_id"));
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        for (String key : new String[]{"super_active", "groupid", "busid", "trip_time", "route_id", "track"})
            assertEquals(key, "0", p.getString(key, ""));
        assertEquals("3", p.getString("status", ""));
        assertEquals(app.getString(R.string.trip_ended), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
    }
}
