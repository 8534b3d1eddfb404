/*
 * Robolectric tests of booking a bus, starting a trip with or without a route, cancelling a
 * booking and ending a running trip. Each test starts from Screens.newProcess and a reset backend,
 * grants location and phone-state permissions and switches location on. The tests then drive
 * Bus_list, GroupsClass or Students, either step by step or through Screens.startTrip. Assertions
 * read the places a trip leaves its state: the backend's bookings and recorded requests, the
 * default SharedPreferences and the local ORDER_GEOF, GEOF and ERROR tables. startedService tells
 * whether tracking began by searching the started-service queue for LocationService.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tortenia.pits.LocationService;
import com.tortenia.pits.database.ERROR;
import com.tortenia.pits.database.ErrorValue;
import com.tortenia.pits.database.GEOF;
import com.tortenia.pits.database.ORDER_GEOF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static com.garmeno.ruba_pits.school_lastsuper.Screens.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripTest {

    /**
     * Set in setUp and used for system services, preferences and the started-service and activity
     * queues.
     */
    private Application app;

    @Before
    public void setUp() {
        Screens.newProcess();
        // Clears earlier tests' bookings and requests, so indexes such as bookings().get(0) and
        // requests("book_bus").get(1) refer to this test's own calls.
        backend().reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // Both providers are on by default; gpsOffAsksToTurnLocationOn overrides this for its own
        // test.
        location(true, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /**
     * Keeps the providers and the secure LOCATION_MODE setting in step: GPS follows the flag and
     * network is on only for high accuracy. For example, location(false, LOCATION_MODE_OFF)
     * disables both providers and writes mode off.
     */
    private void location(boolean gps, int mode) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    /**
     * Pulls intents off the started-service queue until a LocationService one appears, and returns
     * null when the queue runs out. Skipped intents are consumed, so a second call sees only
     * services started after the first.
     */
    private Intent startedService() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(LocationService.class.getName())) return i;
        return null;
    }

    /** J11: group, bus, morning, route -> booked, students stored, trip prefs, tracking started, attendance screen. */
    @Test
    public void startTripBooksBusLoadsRouteAndStartsTracking() {
        // Runs the whole user flow (login, group, Bus 12, morning, route East morning) and returns
        // the Bus_list it ends on.
        Bus_list busList = Screens.startTrip("mona", "bus2024", "Grade 2 East", "Bus 12", true, "East morning");

        Intent students = shadowOf(busList).getNextStartedActivity();
        assertEquals(Students.class.getName(), students.getComponent().getClassName());
        // Type "1" is the screen's first leg; the endTripFromTheAttendanceScreen test opens type
        // "2" for the enter-school leg.
        assertEquals("1", students.getStringExtra("type"));
        assertEquals("12", students.getStringExtra("group_id"));
        assertTrue(startedService() != null);

        Map<String, String> booking = backend().bookings().get(0);
        assertEquals("12", booking.get("group_id"));
        assertEquals("202", booking.get("bus_id"));
        assertEquals("33", booking.get("route_id"));
        assertEquals("1", booking.get("leg"));
        // The first book_bus request is the booking, with cancelled "0"; the cancel tests read the
        // second request, index 1, for cancelled "1".
        assertEquals("0", backend().requests("book_bus").get(0).get("cancelled"));

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("12", p.getString("s_groupId", ""));
        assertEquals("Bus 12", p.getString("s_busName", ""));
        // These trip keys are the ones the end-trip tests later expect back at "0", with status
        // "3".
        assertEquals("1", p.getString("track", ""));
        assertEquals("2", p.getString("status", ""));
        assertEquals("1", p.getString("start_get_direction", ""));
        // Two ordered students and two geofences stored locally come from route 33's data.
        assertEquals(2, ORDER_GEOF.getInstance(app).aLL_ORDER_STUDENT().size());
        assertEquals(2, new GEOF(app).All_Geof().size());
    }

    /** J11 "without route": the group's students are loaded (route 0) and the trip starts. */
    @Test
    public void startTripWithoutRoute() {
        Bus_list busList = Screens.startTrip("mona", "bus2024", "Grade 1 North", "Bus 7", true, null);

        assertEquals(Students.class.getName(), shadowOf(busList).getNextStartedActivity().getComponent().getClassName());
        assertTrue(startedService() != null);
        // Without a route, both the students request and the booking carry route_id "0", and
        // route_type is stored as "without".
        assertEquals("0", backend().requests("students").get(0).get("route_id"));
        assertEquals("0", backend().bookings().get(0).get("route_id"));
        assertEquals("without", PreferenceManager.getDefaultSharedPreferences(app).getString("route_type", ""));
        assertEquals(4, ORDER_GEOF.getInstance(app).aLL_ORDER_STUDENT().size());
    }

    /** J11: with GPS off the route's students load but the trip waits: one GPS dialog, error 29, no tracking. */
    @Test
    public void gpsOffAsksToTurnLocationOn() {
        // Location is fully off before login, so route selection still works through the UI but
        // the start must stop at the GPS prompt.
        location(false, Settings.Secure.LOCATION_MODE_OFF);
        Screens.login("mona", "bus2024");
        Intent bus = new Intent(app, Bus_list.class).putExtra("group_id", "12").putExtra("name_group", "Grade 2 East");
        Bus_list busList = Robolectric.buildActivity(Bus_list.class, bus).setup().get();
        ListView buses = busList.findViewById(R.id.list_bus);
        Screens.until(() -> buses.getAdapter() != null);
        Screens.tapRow(buses, "Bus 12");
        Screens.until(() -> busList.findViewById(R.id.trip_start).getVisibility() == View.VISIBLE);
        busList.findViewById(R.id.morning).performClick();
        ListView routes = busList.findViewById(R.id.list_routs);
        Screens.until(() -> routes.getAdapter() != null);
        Screens.tapRow(routes, "East morning");
        // Waits on the stored student order rather than the UI; it fills even though the trip
        // never starts.
        Screens.until(() -> ORDER_GEOF.getInstance(app).aLL_ORDER_STUDENT().size() == 2);

        int gpsDialogs = 0;
        // Counts only AlertDialogs whose message, read from the private mAlert.mMessage field, is
        // the gps_off string; exactly one means the prompt was not shown twice.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof android.support.v7.app.AlertDialog && busList.getString(R.string.gps_off).equals(String.valueOf((Object)
                    ReflectionHelpers.getField(ReflectionHelpers.getField(d, "mAlert"), "mMessage")))) gpsDialogs++;
        assertEquals(1, gpsDialogs);
        int errors29 = 0;
        // Error 29 must be logged to the local ERROR table exactly once.
        for (ErrorValue e : ERROR.getInstance(app).ERRORFIRST10()) if (e.getError_id().equals("29")) errors29++;
        assertEquals(1, errors29);
        // No LocationService was queued, and the bus list stays open waiting for location.
        assertEquals(null, startedService());
        assertTrue(!busList.isFinishing());
    }

    /** J11: after booking, the start button asks to cancel; confirming posts cancelled=1 and closes the bus list. */
    @Test
    public void cancelABooking() {
        Screens.login("mona", "bus2024");
        Intent bus = new Intent(app, Bus_list.class).putExtra("group_id", "11").putExtra("name_group", "Grade 1 North");
        Bus_list busList = Robolectric.buildActivity(Bus_list.class, bus).setup().get();
        ListView buses = busList.findViewById(R.id.list_bus);
        Screens.until(() -> buses.getAdapter() != null);
        Screens.tapRow(buses, "Bus 7");
        // Tapping Bus 7 books it at once; waiting for the booking before pressing start makes the
        // start button offer the cancel prompt.
        Screens.until(() -> !backend().bookings().isEmpty());
        Screens.until(() -> busList.findViewById(R.id.trip_start).getVisibility() == View.VISIBLE);
        busList.findViewById(R.id.start).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the booking and finishes Bus_list.
        Screens.until(busList::isFinishing);

        assertTrue(backend().bookings().isEmpty());
        // The second book_bus request carries cancelled "1", bus_id "0" and the user's full name
        // as bus_name.
        Map<String, String> cancel = backend().requests("book_bus").get(1);
        assertEquals("1", cancel.get("cancelled"));
        assertEquals("0", cancel.get("bus_id"));
        assertEquals("Mona Haddad", cancel.get("bus_name"));
    }

    /** J16: the Groups screen's tracking dialog ends the running trip: book_bus cancelled=1, trip state reset, tracking stopped. */
    @Test
    public void endTripFromTheTrackingDialog() {
        Screens.startTrip("mona", "bus2024", "Grade 1 North", "Bus 7", false, "North afternoon");
        // startTrip only queues LocationService; starting it here gives the later wait for
        // getservices() == null a running service to stop.
        Robolectric.buildService(LocationService.class, startedService()).create().startCommand(0, 1);
        assertEquals("11", backend().bookings().get(0).get("group_id"));

        GroupsClass groups = Robolectric.buildActivity(GroupsClass.class).setup().get();
        ListView list = groups.findViewById(R.id.list_view);
        Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Screens.tapRow(list, "Grade 1 North");
        // Tapping the group with the running trip opens a dialog whose butt1 is the end-trip
        // button, identified by its text.
        Button end = ShadowDialog.getLatestDialog().findViewById(R.id.butt1);
        assertEquals(app.getString(R.string.end_trip), end.getText().toString());
        end.performClick();
        // Waits on both effects together: the booking is gone and the service is no longer
        // registered.
        Screens.until(() -> backend().bookings().isEmpty() && LocationService.getservices() == null);

        Map<String, String> cancel = backend().requests("book_bus").get(1);
        assertEquals("1", cancel.get("cancelled"));
        assertEquals("11", cancel.get("group_id"));
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        // Every trip key must be back at "0"; the key is the assertion message, so a failure names
        // it.
        for (String key : new String[]{"super_active", "groupid", "busid", "trip_time", "route_id", "track"})
            assertEquals(key, "0", p.getString(key, ""));
        assertEquals("3", p.getString("status", ""));
        // The end is confirmed to the user with the trip_ended toast.
        assertEquals(app.getString(R.string.trip_ended), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
    }

    /** J16: on the morning trip's "enter school" leg, the attendance screen's end button ends the trip and goes back to the groups. */
    @Test
    public void endTripFromTheAttendanceScreen() {
        Screens.startTrip("mona", "bus2024", "Grade 2 East", "Bus 12", true, "East morning");
        // The leg-2 screen is built by hand from a type "2" intent for group 12, after startTrip
        // has booked the trip.
        Intent leg2 = new Intent(app, Students.class).putExtra("type", "2").putExtra("group", "Grade 2 East").putExtra("group_id", "12");
        Students students = Robolectric.buildActivity(Students.class, leg2).setup().get();
        students.findViewById(R.id.img_end).performClick();
        Screens.until(() -> backend().bookings().isEmpty() && students.isFinishing());

        assertEquals("1", backend().requests("book_bus").get(1).get("cancelled"));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("super_active", ""));
        // Ending from this screen also opens GroupsClass.
        assertEquals(GroupsClass.class.getName(), shadowOf(students).getNextStartedActivity().getComponent().getClassName());
    }
}
