package com.garmeno.ruba_pits.school_lastsuper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the backend stand-in (once a JVM) and a PNG of what an activity shows. */
public final class Screens {

    private Screens() {
    }

    /**
     * What a new process of the app starts with: the app's singletons (tables, running screens, the tracking
     * service and its last fix) and the geofences the stand-in watches are forgotten. Robolectric keeps static
     * fields from one test to the next.
     * Uploads the last test left running end first, on that test's tables: a late one would otherwise delete
     * this test's rows that share its timestamps (LocationDB.deleteAll, whole seconds).
     */
    public static void newProcess() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        for (Class<?> c : new Class<?>[]{com.garmeno.ruba_pits.school_lastsuper.Database.Insert_location.class,
                com.garmeno.ruba_pits.school_lastsuper.Database.Insert_students.class,
                com.tortenia.pits.database.LocationDB.class, com.tortenia.pits.database.ERROR.class,
                com.tortenia.pits.database.ORDER_GEOF.class})
            org.robolectric.util.ReflectionHelpers.setStaticField(c, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(GroupsClass.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(Students.class, "inst", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.tortenia.pits.LocationService.class, "service_instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.tortenia.pits.LocationService.class, "_lastLocation", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.tortenia.pits.SEND_TO_SERVER.UploadManyAsync.class, "sendError", null);
        Object geofencing = com.google.android.gms.location.LocationServices.GeofencingApi;
        org.robolectric.util.ReflectionHelpers.setField(geofencing, "locationManager", null);
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(geofencing, "fences")).clear();
    }

    public static Backend backend() {
        return Backend.start(System.getProperty("standin.data", "stubs/data.json"));
    }

    /** Runs the main looper, where background work hands its results, until the condition holds (30 s at most). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in on the launcher's login screen as a user would; returns the intent of the screen it opens. */
    public static Intent login(String user, String password) {
        backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.txt_username)).setText(user);
        ((EditText) main.findViewById(R.id.txt_pass)).setText(password);
        main.findViewById(R.id.but_login).performClick();
        Intent[] next = new Intent[1];
        until(() -> {   // the permission request goes out first
            next[0] = shadowOf(main).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        assertEquals(GroupsClass.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Taps the row of a list whose view shows the text (a group, a bus, a route). */
    public static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof android.widget.TextView)
            return ((android.widget.TextView) v).getText().toString().startsWith(text);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Logs in, taps the group on the Groups screen, "start trip" in its tracking dialog, the bus,
     * morning or evening and the route on the bus list (route null: "without route"); returns the
     * Bus_list screen once it has opened the attendance screen.
     */
    public static Bus_list startTrip(String user, String password, String group, String bus, boolean morning, String route) {
        GroupsClass groups = Robolectric.buildActivity(GroupsClass.class, login(user, password)).setup().get();
        // the user allows the permissions: the registration service's silent login gives the supervisor type
        groups.onRequestPermissionsResult(18888, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent registration = shadowOf(groups).getNextStartedService();
        Robolectric.buildService(com.garmeno.ruba_pits.school_lastsuper.Firebase.PitsRegistrationIntentService.class,
                registration).create().startCommand(0, 1);
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(groups);
        until(() -> !prefs.getString("type_super", "0").equals("0"));
        ListView list = groups.findViewById(R.id.list_view);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        tapRow(list, group);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.butt1).performClick();
        Intent next = shadowOf(groups).getNextStartedActivity();
        assertEquals(Bus_list.class.getName(), next.getComponent().getClassName());
        Bus_list busList = Robolectric.buildActivity(Bus_list.class, next).setup().get();
        ListView buses = busList.findViewById(R.id.list_bus);
        until(() -> buses.getAdapter() != null);
        tapRow(buses, bus);
        until(() -> busList.findViewById(R.id.trip_start).getVisibility() == View.VISIBLE);
        busList.findViewById(morning ? R.id.morning : R.id.evening).performClick();
        ListView routes = busList.findViewById(R.id.list_routs);
        until(() -> routes.getAdapter() != null);
        if (route == null) busList.findViewById(R.id.but_select_without).performClick();
        else tapRow(routes, route);
        until(() -> busList.isFinishing());
        return busList;
    }

    public static void png(Activity activity, String path) throws IOException {
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
