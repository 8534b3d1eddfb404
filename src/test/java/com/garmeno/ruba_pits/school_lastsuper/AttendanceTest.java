/*
 * Robolectric tests that drive the Students attendance screen, reached either from a started trip
 * or from one of a group's legs on the Groups screen. They check what the screen posts to the
 * backend recorder and what its adapter rows and dialogs show. The static helpers chain together:
 * groups() logs in and waits for the group list, optionally running the token registration, then
 * trip() or leg() reaches a Students intent, and open() waits for its adapter to fill. fix(),
 * row(), dialog() and requests() then feed GPS fixes, find drawn rows, read the latest dialog and
 * read recorded posts. setUp resets the backend and location settings before each test, and
 * tearDown calls ALL.stop_service after each.
 */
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.NoCache;
import com.garmeno.ruba_pits.school_lastsuper.API.VolleySingleton;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_students;
import com.tortenia.pits.GET_Distance.GEOF_INFO;
import com.tortenia.pits.database.ERROR;
import com.tortenia.pits.database.ErrorValue;
import com.tortenia.pits.database.ORDER_GEOF;
import org.robolectric.util.ReflectionHelpers;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The attendance screen during a trip and from the Groups screen's legs (J18-J24, J29). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendanceTest {

    /**
     * Static so the static helpers can reach it; setUp assigns it again for every test.
     */
    static Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the recorded requests and tracking rows, so counts such as
        // requests("students").size() == 1 only see the current test's traffic.
        Screens.backend().reset();
        app = RuntimeEnvironment.getApplication();
        // Granting these in the shadow application lets the screens' permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        // An enabled GPS provider plus high-accuracy mode lets code that checks location settings
        // go on, and lets fix() deliver updates on the GPS provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never started a trip.
        ALL.stop_service();
    }

    /** Logs in as mona; registered: the token registration the app starts once the phone permission is granted has run. */
    static GroupsClass groups(boolean registered) {
        // Screens.login returns the intent that opens the Groups screen with these credentials.
        Intent intent = Screens.login("mona", "bus2024");
        GroupsClass groups = Robolectric.buildActivity(GroupsClass.class, intent).setup().get();
        if (registered) {
            // 18888 is the request code the Groups screen uses for its permission request, and 0
            // is PackageManager.PERMISSION_GRANTED, so this acts out the user allowing phone
            // state.
            groups.onRequestPermissionsResult(18888, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
            // The grant makes the screen start the registration service; its queued intent is
            // taken here and run synchronously by handleIntent.
            Intent reg = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(PitsRegistrationIntentService.class, reg).create().handleIntent();
            // Waits until the registration run has replaced the default "0" of type_super, which
            // decides whether a tapped group offers tracking.
            Screens.until(() -> !prefs().getString("type_super", "0").equals("0"));
        }
        ListView list = groups.findViewById(R.id.list_view);
        // At least one row must exist before tapGroup can build the view for row 0.
        Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return groups;
    }

    /** Taps group 11 (Grade 1 North). */
    static void tapGroup(GroupsClass groups) {
        tapGroup(groups, 0);
    }

    /** Taps the group in that row (0: Grade 1 North, 1: Grade 2 East). */
    static void tapGroup(GroupsClass groups, int row) {
        ListView list = groups.findViewById(R.id.list_view);
        // Building the row view and passing it to performItemClick runs the list's item click
        // listener as a real tap would; idling the main looper then lets any dialog the click
        // posted appear.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(getMainLooper()).idle();
    }

    /** A leg of group 11 from the Groups screen (the time-of-day warning is passed). */
    static Students leg(GroupsClass groups, int legId) {
        // Registered users get the tracking dialog instead of the leg buttons; butt2 in that
        // dialog switches to the legs.
        tapGroup(groups);
        if (groups.findViewById(legId).getVisibility() != View.VISIBLE)   // the tracking dialog: "legs"
            ShadowDialog.getLatestDialog().findViewById(R.id.butt2).performClick();
        // Drops activities started earlier, so the next started activity is the one the leg button
        // opened.
        shadowOf(groups).clearNextStartedActivities();   // the permission prompt the screen opened
        groups.findViewById(legId).performClick();
        Intent intent = shadowOf(groups).getNextStartedActivity();
        // No activity means the screen showed the time-of-day warning; its positive button
        // continues, and idling lets the Students intent be queued.
        if (intent == null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            intent = shadowOf(groups).getNextStartedActivity();
        }
        return open(intent);
    }

    static Students trip(GroupsClass groups, boolean morning) {
        // Row 0 is the first group in the list.
        return trip(groups, 0, morning);
    }

    /** Starts a trip of the group in that row with the first listed bus and route as the supervisor does; the tracking service runs. */
    static Students trip(GroupsClass groups, int row, boolean morning) {
        tapGroup(groups, row);
        // butt1 in the tracking dialog starts the trip and opens the bus list.
        ShadowDialog.getLatestDialog().findViewById(R.id.butt1).performClick();
        Bus_list bus = Robolectric.buildActivity(Bus_list.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        ListView buses = bus.findViewById(R.id.list_bus);
        Screens.until(() -> buses.getAdapter() != null && buses.getAdapter().getCount() > 0);
        // A null view is enough here: the index picks the first bus, and trip_start only becomes
        // visible after the bus list handles that choice.
        buses.performItemClick(null, 0, 0);
        Screens.until(() -> bus.findViewById(R.id.trip_start).getVisibility() == View.VISIBLE);
        // Choosing morning or evening makes the bus list load its routes.
        bus.findViewById(morning ? R.id.morning : R.id.evening).performClick();
        ListView routes = bus.findViewById(R.id.list_routs);
        Screens.until(() -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        routes.performItemClick(null, 0, 0);
        // A one-element array lets the lambda store its result; each poll drains every started
        // activity and keeps the last Students intent seen.
        Intent[] students = new Intent[1];
        Screens.until(() -> {
            for (Intent i; (i = shadowOf(bus).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(Students.class.getName()))
                    students[0] = i;
            return students[0] != null;
        });
        Intent service;
        // Skips queued services until the LocationService intent, leaving the others unstarted.
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(LocationService.class.getName())) ;
        // Only create() runs, so the service's onCreate sets it up without an onStartCommand.
        Robolectric.buildService(LocationService.class, service).create();
        return open(students[0]);
    }

    static Students open(Intent intent) {
        // setup() runs create, start and resume; the wait covers the student list arriving
        // asynchronously.
        Students s = Robolectric.buildActivity(Students.class, intent).setup().get();
        Screens.until(() -> s.getadapter() != null && s.getadapter().getItemCount() > 0);
        return s;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** A fresh, accurate GPS fix. */
    static void fix(double lat, double lon) {
        // A current timestamp and 8 m accuracy make the fix count as fresh and accurate;
        // simulateLocation hands it to registered listeners, and idling runs their callbacks.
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
        // Measuring and laying out at 480x800 makes the RecyclerView bind its child views, so only
        // rows that fit on that screen are found; any other name fails the test.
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
        // Returns the adapter position, or -1 when no student has that name.
        CustomerListAdapter a = s.getadapter();
        for (int i = 0; i < a.getItemCount(); i++) if (a.get_student_info(i).getName().equals(name)) return i;
        return -1;
    }

    static AlertDialog dialog() {
        // Idling first lets a dialog posted by the last click be shown before it is fetched; the
        // cast fails if the latest dialog is not a support AlertDialog.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog d) {
        // android.R.id.message is the text view that holds an AlertDialog's message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static List<Map<String, String>> requests(String page) {
        // Each map is one recorded post to that page, in the order it arrived.
        return Screens.backend().requests(page);
    }

    @Test
    public void j19_tapMarksPresentInRouteOrderAndOffersToMoveTheHome() {
        Students s = trip(groups(true), true);   // North morning: Lina, Sami, Rana
        fix(31.9702, 35.9287);     // about 1.4 km from Lina's home
        // Tapping a student out of route order only shows a dialog naming him, and no tracking row
        // is posted.
        row(s, "Sami Odeh").findViewById(R.id.checkbox_attendance).performClick();
        assertTrue(message(dialog()).contains("Sami Odeh"));   // not his turn yet
        assertTrue(Screens.backend().trackingRows().isEmpty());

        // Tapping the first student of the route checks him in: a tracking row with his id and
        // type "-2" is posted and his box is set.
        row(s, "Lina Khoury").findViewById(R.id.checkbox_attendance).performClick();
        Screens.until(() -> !Screens.backend().trackingRows().isEmpty());
        Map<String, String> sent = Screens.backend().trackingRows().get(0);
        assertEquals("102", sent.get("studentId"));
        assertEquals("-2", sent.get("type"));
        assertTrue(s.getadapter().get_student_info(index(s, "Lina Khoury")).isCheckbox_attendance());
        // The fix lies far from the stored home, so a dialog with str70 offers to move it;
        // accepting posts std_geof2 with the home's geofence id and the fix's longitude, and the
        // row then takes that longitude.
        AlertDialog far = dialog();
        assertEquals(app.getString(R.string.str70), message(far));
        far.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> !requests("std_geof2").isEmpty());
        Map<String, String> geof = requests("std_geof2").get(0);
        assertEquals("503", geof.get("geof_id"));
        assertEquals("35.9287", geof.get("lon"));
        Screens.until(() -> s.getadapter().get_student_info(index(s, "Lina Khoury")).getstudent_lon().equals("35.9287"));
    }

    @Test
    public void j19_aHomeKnownOnlyFromTheStudentRecordBecomesHisHomeGeofence() {
        // This student has a home on record but no geofence, so accepting the move gives him a
        // newly created geofence id, 507, besides the fix's longitude.
        Students s = trip(groups(true), 1, true);   // East morning: Maya (home on record, no geofence), Yousef
        fix(31.9555, 35.9111);     // about 3 km from Maya's recorded home
        row(s, "Maya Tarawneh").findViewById(R.id.checkbox_attendance).performClick();
        AlertDialog far = dialog();
        assertEquals(app.getString(R.string.str70), message(far));
        far.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> s.getadapter().get_student_info(index(s, "Maya Tarawneh")).getstudent_lon().equals("35.9111"));
        assertEquals("507", s.getadapter().get_student_info(index(s, "Maya Tarawneh")).getGeof_id());   // a new one
    }

    /** Pulls the list down. */
    static void refresh(Students s) {
        SwipeRefreshLayout srl = s.findViewById(R.id.swipeToRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
    }

    static GEOF_INFO order(String stid) {
        // Scans the ORDER_GEOF table's route-order rows for that student id; null when he is not
        // on the route.
        for (GEOF_INFO g : ORDER_GEOF.getInstance(app).aLL_ORDER_STUDENT()) if (g.getStdid().equals(stid)) return g;
        return null;
    }

    @Test
    public void j18_listFromTheServerThenFromTheTableAndPullToRefresh() {
        // A leg from the Groups screen without a trip lists all four students of group 11, and the
        // same four are written to the students table under group "11" and leg "1".
        Students s = leg(groups(false), R.id.leavehome);
        assertEquals(4, s.getadapter().getItemCount());   // the group's students, no route
        assertEquals(4, new Insert_students(app).All_Students("11", "1").size());
        // A second screen on the same intent shows four rows while the server has still seen only
        // one request, so the rows came from the table; a refresh then asks the server again.
        Students again = open(s.getIntent());
        assertEquals(4, again.getadapter().getItemCount());
        assertEquals(1, requests("students").size());     // the stored rows came first
        refresh(again);
        Screens.until(() -> requests("students").size() == 2);
    }

    @Test
    public void j20_removingACheckInAsksFirst() {
        Students s = trip(groups(true), true);
        // Standing at the home means check-in raises no move-home dialog.
        fix(31.9602, 35.9187);   // at Lina's home
        View lina = row(s, "Lina Khoury").findViewById(R.id.checkbox_attendance);
        lina.performClick();
        Screens.until(() -> !Screens.backend().trackingRows().isEmpty());
        // Tapping a checked box again asks before removing; the negative answer keeps the route
        // order's abs at "0" and the box checked.
        row(s, "Lina Khoury").findViewById(R.id.checkbox_attendance).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("0", order("102").getAbs());   // cancelled: still on the bus for the route
        assertTrue(s.getadapter().get_student_info(index(s, "Lina Khoury")).isCheckbox_attendance());

        row(s, "Lina Khoury").findViewById(R.id.checkbox_attendance).performClick();
        // Confirming posts remove_attendance whose std_info starts with the student id and "0",
        // sets abs to "1" in the route order, and clears the box.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> !requests("remove_attendance").isEmpty());
        assertTrue(requests("remove_attendance").get(0).get("std_info").startsWith("102,0,"));
        assertEquals("1", order("102").getAbs());
        assertTrue(!s.getadapter().get_student_info(index(s, "Lina Khoury")).isCheckbox_attendance());
    }

    @Test
    public void j21_absenceByTapShowsAtTheTripStartAndSwipeCancelsIt() {
        GroupsClass groups = groups(true);
        Students s = leg(groups, R.id.leavehome);
        // The delete_abs icon asks first; confirming posts inform_abs2 with status "add" and
        // absence_type "1", and the row's absence icon is shown.
        row(s, "Sami Odeh").findViewById(R.id.delete_abs).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> s.getadapter().get_student_info(index(s, "Sami Odeh")).getAbsence().equals("1"));
        Map<String, String> add = requests("inform_abs2").get(0);
        assertEquals("add", add.get("status"));
        assertEquals("1", add.get("absence_type"));
        assertEquals(View.VISIBLE, row(s, "Sami Odeh").findViewById(R.id.absence).getVisibility());

        // Starting a trip on the same Groups screen opens a dialog that lists the absentees.
        Students t = trip(groups, true);
        AlertDialog absentees = dialog();
        assertTrue(message(absentees).contains("Sami Odeh"));
        absentees.dismiss();
        // The swipe gesture itself is not acted out: ItemTouchHelper attaches as an item
        // decoration, so its private mCallback is found among them and onSwiped is called with
        // RIGHT for the absent student's holder.
        RecyclerView rv = (RecyclerView) row(t, "Sami Odeh").getParent();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(index(t, "Sami Odeh"));
        for (int i = 0; i < rv.getItemDecorationCount(); i++)   // the swipe the ItemTouchHelper recognised
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper)
                ((ItemTouchHelper.Callback) ReflectionHelpers.getField(rv.getItemDecorationAt(i), "mCallback"))
                        .onSwiped(holder, ItemTouchHelper.RIGHT);
        // Confirming the swipe posts inform_abs2 with status "delete" and the absence returns to
        // "0".
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> t.getadapter().get_student_info(index(t, "Sami Odeh")).getAbsence().equals("0"));
        assertEquals("delete", requests("inform_abs2").get(1).get("status"));
    }

    @Test
    public void j22_severalAbsencesAtOnce() {
        Students s = leg(groups(false), R.id.enterschool);
        // qrcode opens the option panel, whose multi_abs button switches on multiple selection;
        // the rows' own multi_abs icons then mark students.
        s.findViewById(R.id.qrcode).performClick();
        s.findViewById(R.id.qr_option).findViewById(R.id.multi_abs).performClick();   // not a row's icon of that id
        row(s, "Sami Odeh").findViewById(R.id.multi_abs).performClick();
        row(s, "Lina Khoury").findViewById(R.id.multi_abs).performClick();
        // send_all_absence asks with a dialog naming every marked student; confirming sends one
        // inform_absm request whose abslist holds their quoted ids and no unmarked ones.
        s.findViewById(R.id.send_all_absence).performClick();
        AlertDialog ask = dialog();
        assertTrue(message(ask).contains("Sami Odeh") && message(ask).contains("Lina Khoury"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> !requests("inform_absm").isEmpty());
        String list = requests("inform_absm").get(0).get("abslist");
        assertTrue(list, list.contains("\"101\"") && list.contains("\"102\"") && !list.contains("\"103\""));
        Screens.until(() -> s.getadapter().get_student_info(index(s, "Sami Odeh")).getAbsence().equals("1")
                && s.getadapter().get_student_info(index(s, "Lina Khoury")).getAbsence().equals("1"));
        assertEquals(View.VISIBLE, row(s, "Lina Khoury").findViewById(R.id.absence).getVisibility());
        assertEquals("0", s.getadapter().get_student_info(index(s, "Omar Saleh")).getAbsence());
    }

    @Test
    public void j22_aServerErrorForSeveralAbsencesIsShown() {
        Students s = leg(groups(false), R.id.enterschool);
        // A request queue whose HTTP stack answers every request with status 500; BasicNetwork
        // reports that to each request's error listener.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) {
                return new HttpResponse(500, new ArrayList<>(), "Internal Server Error".getBytes());
            }
        }));
        queue.start();
        // Swapping the singleton's private queue makes the screen's next request go through the
        // failing stack.
        ReflectionHelpers.setField(VolleySingleton.getInstance(app), "mRequestQueue", queue);
        try {
            s.findViewById(R.id.qrcode).performClick();
            s.findViewById(R.id.qr_option).findViewById(R.id.multi_abs).performClick();
            row(s, "Sami Odeh").findViewById(R.id.multi_abs).performClick();
            s.findViewById(R.id.send_all_absence).performClick();
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The screen reports the failure with a custom toast whose toast_msg text is str15.
            Screens.until(() -> ShadowToast.getLatestToast() != null && ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.toast_msg)).getText().toString().equals(app.getString(R.string.str15)));
        } finally {
            queue.stop();
            // Clearing mInstance makes the next getInstance build a fresh queue, so later tests do
            // not reuse the stopped one.
            ReflectionHelpers.setStaticField(VolleySingleton.class, "mInstance", null);
        }
    }

    @Test
    public void j34_aClosedScreenTakesNoMorePushUpdates() {
        Students s = leg(groups(false), R.id.leavehome);
        // A second Students screen on the same leg is opened, filled and then destroyed.
        ActivityController<Students> closed = Robolectric.buildActivity(Students.class, s.getIntent()).setup();
        Screens.until(() -> closed.get().getadapter() != null && closed.get().getadapter().getItemCount() > 0);
        closed.pause().stop().destroy();
        // sendBroadcastSync delivers the update at once to receivers registered for the
        // package-name action; only the open screen's row changes to "1", and the destroyed
        // screen's adapter keeps "0".
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(app.getPackageName())
                .putExtra("stid", "101").putExtra("grid", "11").putExtra("type", "1"));
        assertEquals("1", s.getadapter().get_student_info(index(s, "Sami Odeh")).getNoti_geof());
        assertEquals("0", closed.get().getadapter().get_student_info(index(closed.get(), "Sami Odeh")).getNoti_geof());
    }

    @Test
    public void j23_parentNoticeMarksTheRowNotified() {
        Students s = trip(groups(true), true);
        // The yes_no icon posts notif_geof with the student and group ids, and the row's noti_geof
        // becomes "1" once the reply is handled.
        row(s, "Sami Odeh").findViewById(R.id.yes_no).performClick();
        Screens.until(() -> s.getadapter().get_student_info(index(s, "Sami Odeh")).getNoti_geof().equals("1"));
        assertEquals("101", requests("notif_geof").get(0).get("stid"));
        assertEquals("11", requests("notif_geof").get(0).get("gid"));
    }

    @Test
    public void j24_messageToTheAbsenteesGoesToTheirParents() {
        Students s = leg(groups(false), R.id.leavehome);
        // msg opens the message panel and laymsg_abs picks the absentees option; clicking
        // checkbox2 on a row leaves that student out, so three of the four ids go.
        s.findViewById(R.id.msg).performClick();
        s.findViewById(R.id.laymsg_abs).performClick();
        row(s, "Sami Odeh").findViewById(R.id.checkbox2).performClick();   // not this one
        s.findViewById(R.id.butt_submit).performClick();
        Intent intent = shadowOf(s).getNextStartedActivity();
        // The screen's intent opens the Send_Notification screen; sending posts notif_sup with the
        // typed text and the chosen ids joined by commas.
        Send_Notification send = Robolectric.buildActivity(Send_Notification.class, intent).setup().get();
        ((TextView) send.findViewById(R.id.msg_edite)).setText("Bus is late today");
        send.findViewById(R.id.send).performClick();
        Screens.until(() -> !requests("notif_sup").isEmpty());
        Map<String, String> sent = requests("notif_sup").get(0);
        assertEquals("Bus is late today", sent.get("msg"));
        assertEquals(3, sent.get("stid").split(",").length);
        assertTrue(!sent.get("stid").contains("101"));
    }

    @Test
    public void j29_legsHealthBarAndRouteOrder() {
        Students s = trip(groups(true), true);
        // img_route opens Reorder_List for route 31 with status "locale".
        s.findViewById(R.id.img_route).performClick();
        Intent order = shadowOf(s).getNextStartedActivity();
        assertEquals(Reorder_List.class.getName(), order.getComponent().getClassName());
        assertEquals("locale", order.getStringExtra("status"));
        assertEquals("31", order.getStringExtra("routes_id"));

        Location old = new Location(LocationManager.GPS_PROVIDER);
        // Six stored but unsent tracking rows make a refresh show error_view with NetworkError and
        // log error id "35" with value "1" in the ERROR table.
        for (int i = 0; i < 6; i++)   // six rows the tracking service has not sent yet
            LocationService.getservices().save_data_in_db(old, "2026-01-01 07:00:0" + i, "2026-01-01 07:00:0" + i, "9", "1", "0");
        refresh(s);
        assertEquals(View.VISIBLE, s.findViewById(R.id.error_view).getVisibility());
        assertEquals(app.getString(R.string.NetworkError), ((TextView) s.findViewById(R.id.error_msg)).getText().toString());
        boolean logged = false;
        for (ErrorValue e : ERROR.getInstance(app).ERRORFIRST10()) logged |= e.getError_id().equals("35") && e.getError_me().equals("1");
        assertTrue(logged);

        // img_next opens the next leg, whose type is "2".
        s.findViewById(R.id.img_next).performClick();
        Students next = open(shadowOf(s).getNextStartedActivity());
        assertEquals("2", next.get_att_type());
        next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // Back on the last leg: end the trip?
        next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The dialog with the endtrip message appears on Back; its negative answer keeps the
        // screen, and img_previce then starts leg "1".
        AlertDialog end = dialog();
        assertEquals(app.getString(R.string.endtrip), message(end));
        end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next.findViewById(R.id.img_previce).performClick();
        assertEquals("1", shadowOf(next).getNextStartedActivity().getStringExtra("type"));
    }
}
