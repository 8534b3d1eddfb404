package com.garmeno.ruba_pits.school_lastsuper;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.Firebase.PitsRegistrationIntentService;
import com.garmeno.ruba_pits.school_lastsuper.Student_list.CustomerListAdapter;
import com.tortenia.pits.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The attendance screen during a trip and from the Groups screen's legs (J18-J24, J29). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Screens.GpsStatusHost.class)
public class AttendanceTest {

    static Application app;

    @Before
    public void setUp() throws Exception {
        Screens.backend().reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    @After
    public void tearDown() {
        ALL.stop_service();
    }

    /** Logs in and taps group 11 (Grade 1 North) on the Groups screen. */
    static GroupsClass group(String user, String pass, boolean registered) {
        Intent intent = Screens.login(user, pass);
        GroupsClass groups = Robolectric.buildActivity(GroupsClass.class, intent).setup().get();
        if (registered) {   // the phone permission granted: the token registration the app starts runs
            groups.onRequestPermissionsResult(18888, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
            Intent reg = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(PitsRegistrationIntentService.class, reg).create().handleIntent();
            Screens.until(() -> !prefs().getString("type_super", "0").equals("0"));
        }
        ListView list = groups.findViewById(R.id.list_view);
        Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return groups;
    }

    /** A leg of group 11 from the Groups screen, no trip running (the time-of-day warning is passed). */
    static Students leg(int legId) {
        GroupsClass groups = group("huda", "school7", false);
        groups.findViewById(legId).performClick();
        Intent intent = shadowOf(groups).getNextStartedActivity();
        if (intent == null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            intent = shadowOf(groups).getNextStartedActivity();
        }
        return open(intent);
    }

    /** Starts a trip of group 11 with the first listed bus and route as the supervisor does; the tracking service runs. */
    static Students trip(boolean morning) {
        GroupsClass groups = group("mona", "bus2024", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.butt1).performClick();
        Bus_list bus = Robolectric.buildActivity(Bus_list.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        ListView buses = bus.findViewById(R.id.list_bus);
        Screens.until(() -> buses.getAdapter() != null && buses.getAdapter().getCount() > 0);
        buses.performItemClick(null, 0, 0);
        Screens.until(() -> bus.findViewById(R.id.trip_start).getVisibility() == View.VISIBLE);
        bus.findViewById(morning ? R.id.morning : R.id.evening).performClick();
        ListView routes = bus.findViewById(R.id.list_routs);
        Screens.until(() -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        routes.performItemClick(null, 0, 0);
        Intent[] students = new Intent[1];
        Screens.until(() -> {
            for (Intent i; (i = shadowOf(bus).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(Students.class.getName()))
                    students[0] = i;
            return students[0] != null;
        });
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create();
        return open(students[0]);
    }

    static Students open(Intent intent) {
        Students s = Robolectric.buildActivity(Students.class, intent).setup().get();
        Screens.until(() -> s.getadapter() != null && s.getadapter().getItemCount() > 0);
        return s;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** A fresh, accurate GPS fix. */
    static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(getMainLooper()).idle();
    }

    /** The shown row of the student with that name. */
    static View row(Students s, String name) {
        RecyclerView rv = s.findViewById(R.id.list_item);
        shadowOf(getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (((TextView) v.findViewById(R.id.name)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    static int index(Students s, String name) {
        CustomerListAdapter a = s.getadapter();
        for (int i = 0; i < a.getItemCount(); i++) if (a.get_student_info(i).getName().equals(name)) return i;
        return -1;
    }

    static AlertDialog dialog() {
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static List<Map<String, String>> requests(String page) {
        return Screens.backend().requests(page);
    }

    @Test
    public void j19_tapMarksPresentInRouteOrderAndOffersToMoveTheHome() {
        Students s = trip(true);   // North morning: Lina, Sami, Rana
        fix(31.9702, 35.9287);     // about 1.4 km from Lina's home
        row(s, "Sami Odeh").findViewById(R.id.checkbox_attendance).performClick();
        assertTrue(message(dialog()).contains("Sami Odeh"));   // not his turn yet
        assertTrue(Screens.backend().trackingRows().isEmpty());

        row(s, "Lina Khoury").findViewById(R.id.checkbox_attendance).performClick();
        Screens.until(() -> !Screens.backend().trackingRows().isEmpty());
        Map<String, String> sent = Screens.backend().trackingRows().get(0);
        assertEquals("102", sent.get("studentId"));
        assertEquals("-2", sent.get("type"));
        assertTrue(s.getadapter().get_student_info(index(s, "Lina Khoury")).isCheckbox_attendance());
        AlertDialog far = dialog();
        assertEquals(app.getString(R.string.str70), message(far));
        far.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> !requests("std_geof2").isEmpty());
        Map<String, String> geof = requests("std_geof2").get(0);
        assertEquals("503", geof.get("geof_id"));
        assertEquals("35.9287", geof.get("lon"));
        Screens.until(() -> s.getadapter().get_student_info(index(s, "Lina Khoury")).getstudent_lon().equals("35.9287"));
    }
}
