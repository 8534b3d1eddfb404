/*
 * Robolectric tests drive the map screen and the student-geofence screens, starting each time from
 * the Groups screen against a backend that is reset before every test. openMap logs in, opens the
 * first group's map and records the Groups activity and group id in fields, which sendStored later
 * reuses, so openMap must come first. next() builds whatever activity the previous screen started,
 * and startLocations runs the Locations_G service the map started. fix() feeds GPS positions
 * through the shadow LocationManager, and js() reads back the script the map sent to its WebView.
 * Geofences are saved through dialogs, sent from the Groups screen, and then counted as backend
 * requests.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.garmeno.ruba_pits.school_lastsuper.listview.Cus_List_geof;
import com.garmeno.ruba_pits.school_lastsuper.listview.ListViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31 map screen, J32 student geofences: from the Groups screen of a type-"1" supervisor. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Set by openMap and read by sendStored, which taps the data button on this same Groups
     * activity.
     */
    private GroupsClass groups;
    /**
     * The first group's list item as a string; the first test checks that the Map intent carries
     * it as "group_id".
     */
    private String groupId;

    @Before
    public void setUp() throws Exception {
        // Counts such as requests("std_geof2").size() == n include every request since this reset,
        // which is why each test can expect an exact number.
        Screens.backend().reset();
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions and turns the GPS provider on before any activity is
        // built; fix() later delivers positions through this same provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void mapShowsThePositionAndAPickedGeofence() {
        Map map = openMap();
        assertEquals(groupId, map.getIntent().getStringExtra("group_id"));
        WebView web = map.findViewById(R.id.web_map);
        assertEquals("file:///android_asset/map.html", shadowOf(web).getLastLoadedUrl());
        // The page must report loaded before positions arrive; pageLoaded plays the WebView
        // callbacks the host never fires itself.
        pageLoaded(web);
        startLocations(map);
        fix(31.9876, 35.8765);
        // The position reaches the page as quoted strings in latitude, longitude order; the script
        // itself is the assertion's message.
        assertTrue(js(web), js(web).startsWith("setPosition(\"31.9876\",\"35.8765\","));

        map.findViewById(R.id.but_show).performClick();
        Name_Student names = next(map, Name_Student.class);
        ListView students = students(names);
        ListViewAdapter adapter = (ListViewAdapter) students.getAdapter();
        int i = 0;
        while (adapter.get_loc1(i).length() <= 5) i++;   // a student with a geofence
        shadowOf(students).performItemClick(i);
        names.findViewById(R.id.butt_submit).performClick();
        ListView geofs = names.findViewById(R.id.list_item2);
        // Idles the main looper so the geofence list for the picked student is filled before its
        // first row is clicked.
        shadowOf(getMainLooper()).idle();
        shadowOf(geofs).performItemClick(0);
        Cus_List_geof rows = (Cus_List_geof) geofs.getAdapter();
        names.findViewById(R.id.butt_update).performClick();
        // The expected script uses the picked row's own lat and lon, the Show_Location label and
        // true, and replaces the device position sent earlier.
        assertEquals("setPosition(\"" + rows.get_lat(0) + "\",\"" + rows.get_lon(0) + "\",\""
                + map.getString(R.string.Show_Location) + "\",true)", js(web));
        assertTrue(names.isFinishing());
    }

    @Test
    public void geofencesAddedFromTheDevicePositionAreSentAndListed() {
        Map map = openMap();
        startLocations(map);
        fix(31.9411, 35.8822);
        // Each geofence takes the device position current when it is saved: the first gets
        // 31.9411/35.8822, the second 31.9422/35.8833, as the request checks below show.
        String first = addGeofence(map, 0);
        fix(31.9422, 35.8833);
        String second = addGeofence(map, 1);

        List<java.util.Map<String, String>> sent = sendStored(2);
        assertEquals(first, sent.get(0).get("name_geof"));
        assertEquals("31.9411", sent.get(0).get("lat"));
        assertEquals("35.8833", sent.get(1).get("lon"));
        assertEquals(second, sent.get(1).get("name_geof"));

        map.findViewById(R.id.but_students).performClick();
        Name_Student names = next(map, Name_Student.class);
        ListView students = students(names);
        pull(names.findViewById(R.id.swipeToRefresh));
        // The students' list is rebuilt from the server, so both new names appearing in some row
        // shows that the sent geofences came back.
        Screens.until(() -> Screens.backend().requests("geof2").size() == 2);
        Screens.until(() -> listed(students, first) && listed(students, second));
    }

    @Test
    public void aChangedGeofenceStaysItsIdAtTheNewPoint() {
        Map map = openMap();
        startLocations(map);
        fix(31.9455, 35.8866);
        map.findViewById(R.id.but_students).performClick();
        Name_Student names = next(map, Name_Student.class);
        ListView students = students(names);
        int i = 0;
        while (count(students, i) == 0) i++;
        int row = i;
        // Slots read "lon,lat,id,name,active", so field 2 is the geofence id that must survive the
        // change.
        String id = ((ListViewAdapter) students.getAdapter()).get_loc1(row).split(",")[2];
        shadowOf(students).performItemClick(row);
        names.findViewById(R.id.butt_submit).performClick();
        shadowOf(getMainLooper()).idle();
        // Picks the student's first geofence; butt_update then saves it again at the current
        // device position.
        shadowOf((ListView) names.findViewById(R.id.list_item2)).performItemClick(0);
        String name = save(names, R.id.butt_update);
        sendStored(1);

        map.findViewById(R.id.but_students).performClick();
        names = next(map, Name_Student.class);
        pull(names.findViewById(R.id.swipeToRefresh));
        ListView again = students(names);
        // fix(31.9455, 35.8866) must show up as "35.8866,31.9455,", longitude first, followed by
        // the unchanged id and the name the dialog offered.
        Screens.until(() -> ((ListViewAdapter) again.getAdapter()).get_loc1(row).startsWith("35.8866,31.9455," + id + "," + name));
    }

    /** Each student's dialog offers that student's parent geofences, fetched off the main thread. */
    @Test
    public void geofenceDialogOffersTheStudentsParentGeofences() {
        Map map = openMap();
        map.findViewById(R.id.but_students).performClick();
        Name_Student names = next(map, Name_Student.class);
        pick(names, "Sami Odeh");
        names.findViewById(R.id.butt_new).performClick();
        // Still null right after the tap, so the click returned before the server replied;
        // parentsOffered then waits for the dialog.
        assertNull(names.list_geof2);   // the tap did not wait for the server
        assertEquals(2, parentsOffered());
        names.findViewById(R.id.but_back2).performClick();
        // This student has no parent geofences, so the spinner must be empty, not left with the
        // previous student's two.
        pick(names, "Lina Khoury");   // she has none
        shadowOf((ListView) names.findViewById(R.id.list_item2)).performItemClick(0);
        names.findViewById(R.id.butt_update).performClick();
        assertEquals(0, parentsOffered());
    }

    /** A failed part of the page (an image) leaves the map alone; a failed page offers the restart. */
    @Test
    public void onlyAFailedPageOffersRestart() {
        Map map = openMap();
        WebView web = map.findViewById(R.id.web_map);
        pageLoaded(web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        Dialog before = ShadowDialog.getLatestDialog();
        // A sub-resource failure must not open a dialog, so the latest dialog stays the same
        // object.
        client.onReceivedError(web, request(false), null);
        assertSame(before, ShadowDialog.getLatestDialog());
        client.onReceivedError(web, request(true), null);
        assertNotSame(before, ShadowDialog.getLatestDialog());
    }

    /** The map closed before Locations_G's first request: no positions are asked for afterwards. */
    @Test
    public void locationsAskNothingOnceStopped() {
        Map map = openMap();
        // Baseline taken after the map opens, so only listeners added by the stopped service would
        // change it.
        int listeners = shadowOf(locations()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        // The service is created, started and destroyed at once, before any delayed location
        // request of its own can run.
        Robolectric.buildService(Locations_G.class, shadowOf(map).getNextStartedService()).create().startCommand(0, 1).destroy();
        // Thirty seconds of main-looper time lets any delayed request fire; the listener count
        // must stay at the baseline.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(listeners, shadowOf(locations()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    /** Taps the student's row and the submit button, which lists the student's geofences. */
    private static void pick(Name_Student names, String student) {
        ListView students = students(names);
        ListViewAdapter a = (ListViewAdapter) students.getAdapter();
        int i = 0;
        while (!a.get_name(i).equals(student)) i++;
        shadowOf(students).performItemClick(i);
        names.findViewById(R.id.butt_submit).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the geofence dialog; returns how many parent geofences its spinner offers, then cancels it. */
    private static int parentsOffered() {
        // Waits until the showing dialog is the one holding the all_geof spinner, since it appears
        // only after the background fetch.
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.all_geof) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int n = ((android.widget.Spinner) dialog.findViewById(R.id.all_geof)).getCount();
        // Cancels, then idles so the dismissal runs before the caller's next tap.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return n;
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // A dynamic proxy answers isForMainFrame with the flag and returns null for every other
        // method, so any other call that returns a primitive would throw.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("isForMainFrame") ? (Object) mainFrame : null);
    }

    /** Logs in, taps the first group and the map button. */
    private Map openMap() {
        groups = Robolectric.buildActivity(GroupsClass.class, Screens.login("mona", "bus2024")).setup().get();
        ListView list = groups.findViewById(R.id.list_view);
        // The group list fills asynchronously from the backend; the wait keeps item 0 from being
        // read too early.
        Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The adapter's item toString is used as the group id that Map must receive.
        groupId = list.getAdapter().getItem(0).toString();
        shadowOf(list).performItemClick(0);
        groups.findViewById(R.id.but_map).performClick();
        return next(groups, Map.class);
    }

    /** Opens the students, picks the index-th one with room for a geofence and adds one where the device is. */
    private String addGeofence(Map map, int index) {
        map.findViewById(R.id.but_students).performClick();
        Name_Student names = next(map, Name_Student.class);
        ListView students = students(names);
        int i = -1;
        // Counts rows with fewer than three geofences until index + 1 have been passed; with
        // counts 3,1,3,0 and index 1, row 1 makes free 0 and row 3 makes free 1, so i ends at 3.
        for (int free = -1; free < index; ) {
            if (count(students, ++i) < 3) free++;
        }
        shadowOf(students).performItemClick(i);
        names.findViewById(R.id.butt_submit).performClick();
        return save(names, R.id.butt_new);
    }

    /** Taps the button (new or change) and saves what its dialog offers; returns the geofence's name. */
    private static String save(Name_Student names, int button) {
        // Kept so the wait below can tell a newly shown dialog from one left over by an earlier
        // step.
        Dialog before = ShadowDialog.getLatestDialog();
        names.findViewById(button).performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.userInputDialog) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name is whatever the dialog prefilled; the test saves it unchanged and returns it
        // for later checks.
        String name = ((EditText) dialog.findViewById(R.id.userInputDialog)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Saving closes the Name_Student screen.
        assertTrue(names.isFinishing());
        return name;
    }

    /** Back on the Groups screen: the data button sends the stored geofences; returns the n requests. */
    private List<java.util.Map<String, String>> sendStored(int n) {
        // The refresh must run before the data button becomes visible; the positive button then
        // confirms the send.
        pull(groups.findViewById(R.id.swipeToRefresh));
        Screens.until(() -> groups.findViewById(R.id.data).getVisibility() == android.view.View.VISIBLE);
        groups.findViewById(R.id.data).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Waits for exactly n std_geof2 requests; a different count leaves the wait unmet.
        Screens.until(() -> Screens.backend().requests("std_geof2").size() == n);
        return Screens.backend().requests("std_geof2");
    }

    /** How many geofences the student row lists. */
    private static int count(ListView students, int i) {
        ListViewAdapter a = (ListViewAdapter) students.getAdapter();
        int n = 0;
        // Each row has three slots, and only those longer than five characters count, so the
        // result is 0 to 3.
        for (String loc : new String[]{a.get_loc1(i), a.get_loc2(i), a.get_loc3(i)}) if (loc.length() > 5) n++;
        return n;
    }

    /** Whether some student row lists a geofence of that name ("lon,lat,id,name,active"). */
    private static boolean listed(ListView students, String name) {
        ListViewAdapter a = (ListViewAdapter) students.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            for (String loc : new String[]{a.get_loc1(i), a.get_loc2(i), a.get_loc3(i)})
                if (loc.split(",").length > 3 && loc.split(",")[3].equals(name)) return true;
        return false;
    }

    private static ListView students(Name_Student names) {
        ListView students = names.findViewById(R.id.list_item);
        // Waits until the adapter exists and has at least one row, since the list loads off the
        // main thread.
        Screens.until(() -> students.getAdapter() != null && students.getAdapter().getCount() > 0);
        return students;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent;
        // Skips started activities whose component is missing or of another class; assertNotNull
        // fails once none is left.
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName()));
        // setup() takes the activity through create, start and resume, as the host never launches
        // it itself.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The host's part: the page loads (its main resource first). */
    private static void pageLoaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Fires started, main resource and finished, in that order, as a device would for a
        // successful load.
        client.onPageStarted(web, url, null);
        client.onLoadResource(web, url);
        client.onPageFinished(web, url);
    }

    /** The host's part: runs the Locations_G that the Map screen started. */
    private static void startLocations(Map map) {
        Intent intent = shadowOf(map).getNextStartedService();
        // Asserts that the next started service is Locations_G; it is created and started but left
        // running.
        assertEquals(Locations_G.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(Locations_G.class, intent).create().startCommand(0, 1);
    }

    private static void pull(SwipeRefreshLayout layout) {
        try {
            // Reads SwipeRefreshLayout's private listener and calls onRefresh, which a pull
            // gesture would trigger; a missing field fails the test.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void fix(double lat, double lon) {
        // Runs any main-thread work due within 30 seconds before the new fix arrives.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // A 5 m accuracy and the current time make the fix look like a fresh, precise GPS reading.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(l);
        // Idles so listeners the location is posted to run before the caller checks the result.
        shadowOf(getMainLooper()).idle();
    }

    private static String js(WebView web) {
        // The last script the page was asked to evaluate, as recorded by the WebView shadow.
        return shadowOf(web).getLastEvaluatedJavascript();
    }
}
