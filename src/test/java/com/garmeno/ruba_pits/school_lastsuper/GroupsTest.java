/*
 * Robolectric tests of the Groups screen opened with a login intent. They check the drawn and
 * stored group list, the trip state kept in preferences, uploads of buffered tracking and error
 * rows, and the ways on to the attendance screen, the bus list, settings and the version prompt.
 * setUp resets the backend and empties the LocationDB and ERROR tables, which are singletons that
 * outlive a test. Each test builds state first, such as bookings through book(), preference
 * entries or stored rows, then calls open(), which waits for the list to reach a given count.
 * next() checks which activity a step started.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.Bus_to_php.SEND_BUS_PHP;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_groups;
import com.garmeno.ruba_pits.school_lastsuper.Firebase.PitsRegistrationIntentService;
import com.garmeno.ruba_pits.school_lastsuper.listview.GroupValue;
import com.tortenia.pits.database.ERROR;
import com.tortenia.pits.database.LocationDB;
import com.tortenia.pits.services.ALL_INFO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Groups screen (J5-J10), reached by logging in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest {

    /**
     * Set in setUp for each test.
     */
    private Application app;
    /**
     * The app's default SharedPreferences, where the screens keep trip and settings state.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Screens.backend().reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the tracking and error tables are kept by singletons that outlive a test, and so is the
        // error upload guard, whose post left out by the last test never ends (its looper is reset)
        com.tortenia.pits.SEND_TO_SERVER.UploadManyAsync.sendError = null;
        LocationDB db = LocationDB.getInstance(app);
        // Deletes the buffered tracking rows in batches until the table is empty, with at most 50
        // rounds so setUp cannot loop forever.
        for (int n = 0; n < 50 && db.buffer_size() > 0; n++) db.deleteAll(db.queryAll2());
        // Each round deletes the rows ERRORFIRST10 returns; it stops once that call returns
        // nothing or after 50 rounds.
        for (int n = 0; n < 50 && !ERROR.getInstance(app).ERRORFIRST10().isEmpty(); n++)
            ERROR.getInstance(app).deleteCustomerfirst10();
    }

    @Test
    public void groupListIsDrawnStoredAndReloadedByPull() throws Exception {
        // Opening waits for both groups; until another user books a trip, the first card has the
        // notactive_group color.
        GroupsClass groups = open(Screens.login("mona", "bus2024"), 2);
        ListView list = groups.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("Grade 1 North", "Grade 2 East"), rows(list));
        assertEquals(color(groups, R.color.notactive_group), card(list, 0));
        Screens.png(groups, "target/groups.png");

        List<String> stored = new ArrayList<>();
        // The reply is also written to the groups table with its ids, and working_days to
        // preferences.
        for (GroupValue g : new Insert_groups(app).All_Groups()) stored.add(g.getid() + " " + g.getname());
        assertEquals(Arrays.asList("11 Grade 1 North", "12 Grade 2 East"), stored);
        assertEquals("1,1,1,1,1,0,0", prefs.getString("working_days", ""));

        // another supervisor of group 11 starts its trip; a pull shows it
        book("huda", "school7", "11", "202", "Bus 12");
        // After the pull, row 0's title carries the booking user's name in brackets and its card
        // turns to active_group, while row 1 keeps notactive_group.
        pull((SwipeRefreshLayout) groups.findViewById(R.id.swipeToRefresh));
        Screens.until(() -> rows(list).get(0).equals("Grade 1 North (huda)"));
        assertEquals(color(groups, R.color.active_group), card(list, 0));
        assertEquals(color(groups, R.color.notactive_group), card(list, 1));
    }

    @Test
    public void offlineTheStoredGroupsShowWithTheNoInternetMessage() {
        Intent intent = Screens.login("mona", "bus2024");
        // The first, online open stores the groups so the offline open can show them.
        open(intent, 2);
        for (int i = 0; i < 3; i++) LocationDB.getInstance(app).insert(row(i), "", 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        GroupsClass groups = Robolectric.buildActivity(GroupsClass.class, intent).setup().get();
        // The offline open shows a custom toast with str12 and still lists both stored groups.
        assertEquals(groups.getString(R.string.str12),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
        assertEquals(Arrays.asList("Grade 1 North", "Grade 2 East"), rows(groups.findViewById(R.id.list_view)));
        // the rows that could not be sent are counted
        TextView banner = groups.findViewById(R.id.txt_no_internet);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's text includes the number of unsent rows with a space on each side, here " 3
        // ", and the rows stay in the buffer.
        assertTrue(banner.getText().toString().contains(" 3 "));
        assertEquals(3, LocationDB.getInstance(app).buffer_size());
    }

    @Test
    public void ownActiveGroupShowsTheBanner() {
        // Both the server booking and the preferences mark group 12 active for this user, so row 1
        // shows the bus name in brackets and the banner shows the group name followed by str64.
        book("mona", "bus2024", "12", "201", "Bus 7");
        Intent intent = Screens.login("mona", "bus2024");
        // the trip was started on this device, as the bus list leaves it
        prefs.edit().putString("super_active", "1").putString("groupid", "12").putString("busname", "Bus 7")
                .putString("trip_time", "1").commit();
        GroupsClass groups = open(intent, 2);
        ListView list = groups.findViewById(R.id.list_view);
        assertEquals("Grade 2 East (mona)", rows(list).get(1));
        TextView bus = list.getAdapter().getView(1, null, list).findViewById(R.id.bus_name);
        assertEquals(View.VISIBLE, bus.getVisibility());
        assertEquals("(Bus 7)", bus.getText().toString());
        TextView banner = groups.findViewById(R.id.txt_group_active);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Grade 2 East " + groups.getString(R.string.str64), banner.getText().toString());
    }

    /** J6: the server's trip, not stored on the device, is kept when its reply comes before the stored state is read. */
    @Test
    public void aQuickReplyKeepsTheServersTrip() {
        book("mona", "bus2024", "12", "201", "Bus 7");
        Intent intent = Screens.login("mona", "bus2024");
        // Running AsyncTask work on the calling thread makes the groups reply arrive during setup,
        // before the screen reads the stored trip state; null restores the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the groups reply comes at once
        GroupsClass groups = open(intent, 2);
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(View.VISIBLE, groups.findViewById(R.id.txt_group_active).getVisibility());
    }

    @Test
    public void noActiveGroupEndsTheTripKeptOnTheDevice() {
        Intent intent = Screens.login("mona", "bus2024");
        // a trip of group 12 was running on this device; the server has closed it since
        prefs.edit().putString("super_active", "1").putString("groupid", "12").putString("busid", "201")
                .putString("busname", "Bus 7").putString("trip_time", "1").putString("route_id", "33")
                .putString("status", "2").putString("track", "1").putString("s_groupId", "12")
                .putString("s_busName", "Bus 7").commit();
        // Without a server booking the stored trip is ended: the listed keys go back to "0",
        // status becomes "3", and the banner and bus name are hidden.
        GroupsClass groups = open(intent, 2);
        for (String key : new String[]{"super_active", "groupid", "busid", "trip_time", "route_id", "track", "s_groupId"})
            assertEquals(key, "0", prefs.getString(key, ""));
        assertEquals("3", prefs.getString("status", ""));
        assertEquals(View.GONE, groups.findViewById(R.id.txt_group_active).getVisibility());
        ListView list = groups.findViewById(R.id.list_view);
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.bus_name).getVisibility());
    }

    @Test
    public void aGroupsLegOpensItsAttendanceScreen() {
        book("mona", "bus2024", "11", "201", "Bus 7");
        // A group booked by one user and viewed by another shows the booker's name, and a tap
        // shows the four leg buttons and the map button.
        GroupsClass groups = open(Screens.login("huda", "school7"), 2);
        ListView list = groups.findViewById(R.id.list_view);
        assertEquals("Grade 1 North (mona)", rows(list).get(0));
        tap(list, 0);
        for (int id : new int[]{R.id.leavehome, R.id.enterschool, R.id.leaveschool, R.id.enterhome})
            assertEquals(View.VISIBLE, groups.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, groups.findViewById(R.id.but_map).getVisibility());

        // the device's clock shows 08:00: a morning leg opens at once, an evening leg warns first
        TimeZone zone = TimeZone.getDefault();
        // The offset is 8 h minus the milliseconds since midnight UTC, so local time now reads
        // 08:00; for example at 05:30 UTC the offset is +2.5 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (8 * 3600000L - System.currentTimeMillis() % 86400000L), "08:00"));
        try {
            // A morning leg opens at once, with type "1".
            groups.findViewById(R.id.leavehome).performClick();
            assertStudents(groups, "1");

            groups.findViewById(R.id.leaveschool).performClick();
        } finally {
            // Restoring the zone in finally keeps other tests on the real clock even if a click
            // throws.
            TimeZone.setDefault(zone);
        }
        // The evening leg instead warns with str2; accepting it opens the leg with type "3".
        android.support.v7.app.AlertDialog warning = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(groups.getString(R.string.str2),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertStudents(groups, "3");
    }

    @Test
    public void trackingDialogStartsATripThroughTheBusList() {
        GroupsClass groups = open(Screens.login("mona", "bus2024"), 2);
        register(groups);
        // Registration sets type_super to "1", after which a tapped group shows the tracking
        // dialog instead of the legs.
        Screens.until(() -> prefs.getString("type_super", "0").equals("1"));
        tap(groups.findViewById(R.id.list_view), 1);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // butt1 reads start_trip and go_to_map is visible; starting opens Bus_list with the
        // group's id and name.
        Button start = dialog.findViewById(R.id.butt1);
        assertEquals(groups.getString(R.string.start_trip), start.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.go_to_map).getVisibility());
        start.performClick();
        Intent bus = next(groups, Bus_list.class);
        assertEquals("12", bus.getStringExtra("group_id"));
        assertEquals("Grade 2 East", bus.getStringExtra("name_group"));
    }

    @Test
    public void storedTrackingAndErrorRowsAreUploaded() {
        Intent intent = Screens.login("mona", "bus2024");
        // Twelve tracking rows and two error rows are stored before the screen opens, so its first
        // load uploads them.
        for (int i = 0; i < 12; i++) LocationDB.getInstance(app).insert(row(i), "", 0);
        ALL.saveError("error 31 gps lost", "12", app, "31", "1");
        ALL.saveError("error 32 no route", "12", app, "32", "3");
        GroupsClass groups = open(intent, 2);
        // Done once both tables are empty and the no-internet banner is gone.
        Screens.until(() -> LocationDB.getInstance(app).buffer_size() == 0
                && ERROR.getInstance(app).ERRORFIRST10().isEmpty()
                && groups.findViewById(R.id.txt_no_internet).getVisibility() == View.GONE);

        List<String> dates = new ArrayList<>();
        for (Map<String, String> r : Screens.backend().trackingRows()) dates.add(r.get("machineDate"));
        // Each stored row's machine date reaches the server, so none are lost or merged.
        for (int i = 0; i < 12; i++) assertTrue(dates.contains(row(i).getMachine_date()));
        // The expected port follows the IMEI's parity: odd gives "8077", even "8087", and every
        // tracking post must use that one.
        String port = Long.parseLong(com.tortenia.pits.Utils.getIMEI(app)) % 2 == 1 ? "8077" : "8087";
        for (Map<String, String> r : Screens.backend().requests("tracking")) assertEquals(port, r.get("port"));
        List<String> errors = new ArrayList<>();
        // Errors are sent with the logged-in user in USER.
        for (Map<String, String> r : Screens.backend().errorRows()) errors.add(r.get("error") + "/" + r.get("USER"));
        assertTrue(errors.containsAll(Arrays.asList("error 31 gps lost/mona", "error 32 no route/mona")));
    }

    @Test
    public void aFailedUploadKeepsItsRowsForTheNextRefresh() {
        Intent intent = Screens.login("mona", "bus2024");
        for (int i = 0; i < 3; i++) LocationDB.getInstance(app).insert(row(i), "", 0);
        // The backend now refuses tracking uploads, so the first one fails and writes an exe_log
        // post.
        Screens.backend().trackingDown();
        GroupsClass groups = open(intent, 2);
        Screens.until(() -> !Screens.backend().logs().isEmpty());   // the failure's exe_log post
        // Waiting three more seconds, with at most two log posts, shows the failure is not retried
        // in a loop; the three rows are still counted on the banner.
        long end = System.currentTimeMillis() + 3000;
        Screens.until(() -> System.currentTimeMillis() > end);
        assertTrue(Screens.backend().logs().size() <= 2);
        assertTrue(((TextView) groups.findViewById(R.id.txt_no_internet)).getText().toString().contains(" 3 "));
    }

    @Test
    public void errorRowsBeyondOneBatchAreAllSent() {
        Intent intent = Screens.login("mona", "bus2024");
        // Twelve error rows need more than one ERRORFIRST10 batch, and all of them are still sent.
        for (int i = 1; i <= 12; i++) ALL.saveError("error " + i, "11", app, String.valueOf(i), "1");
        open(intent, 2);
        Screens.until(() -> ERROR.getInstance(app).ERRORFIRST10().isEmpty());
        List<String> errors = new ArrayList<>();
        for (Map<String, String> r : Screens.backend().errorRows()) errors.add(r.get("error"));
        for (int i = 1; i <= 12; i++) assertTrue(errors.contains("error " + i));
    }

    @Test
    public void eachErrorRowGoesUpOnce() throws Exception {
        GroupsClass groups = open(Screens.login("mona", "bus2024"), 2);
        for (int i = 0; i < 13; i++) LocationDB.getInstance(app).insert(row(i), "", 0);
        for (int i = 1; i <= 15; i++) ALL.saveError("error " + i, "11", app, String.valueOf(i), "1");
        // The rows are stored after the screen opened, so only the pull uploads them; 15 errors
        // must arrive exactly once, in two save_error posts.
        pull((SwipeRefreshLayout) groups.findViewById(R.id.swipeToRefresh));
        Screens.until(() -> LocationDB.getInstance(app).buffer_size() == 0 && ERROR.getInstance(app).ERRORFIRST10().isEmpty());
        List<String> errors = new ArrayList<>();
        for (Map<String, String> r : Screens.backend().errorRows()) errors.add(r.get("error"));
        assertEquals(errors.toString(), 15, errors.size());
        for (int i = 1; i <= 15; i++) assertTrue(errors.contains("error " + i));
        assertEquals(2, Screens.backend().requests("save_error").size());   // 10 rows, then 5
    }

    @Test
    public void menuLeadsToSettingsWhoseLanguageTheScreensShow() {
        GroupsClass groups = open(Screens.login("mona", "bus2024"), 2);
        // The title shows in the default language until the settings change it.
        assertEquals("الأفواج", ((TextView) groups.findViewById(R.id.txt_group)).getText().toString());
        groups.findViewById(R.id.log_lan).performClick();
        Menu_setting menu = Robolectric.buildActivity(Menu_setting.class, next(groups, Menu_setting.class)).setup().get();
        // but_routes opens the Routes screen.
        menu.findViewById(R.id.but_routes).performClick();
        next(menu, Routes.class);

        // Language index 1 switches the titles to English, and time index 2 stores "10" in
        // time_noti2; index 0 then returns to the default language.
        groups = chooseLanguage(menu, 1, 2);
        assertEquals("10", prefs.getString("time_noti2", ""));
        assertEquals("Groups", ((TextView) groups.findViewById(R.id.txt_group)).getText().toString());
        groups.findViewById(R.id.log_lan).performClick();
        menu = Robolectric.buildActivity(Menu_setting.class, next(groups, Menu_setting.class)).setup().get();
        assertEquals("Settings", ((Button) menu.findViewById(R.id.but_setting)).getText().toString());

        groups = chooseLanguage(menu, 0, 0);
        assertEquals("الأفواج", ((TextView) groups.findViewById(R.id.txt_group)).getText().toString());
    }

    @Test
    public void playServicesAreCheckedAndANewerVersionPromptsOnReturn() {
        ActivityController<GroupsClass> c = Robolectric.buildActivity(GroupsClass.class, Screens.login("huda", "school7")).setup();
        GroupsClass groups = c.get();
        // The screen asks for its permissions at once with request code 18888.
        assertEquals(18888, shadowOf(groups).getLastRequestedPermission().requestCode);
        register(groups);
        // Registration stores the Play services version it learns, here "68".
        Screens.until(() -> prefs.getString("google_play_v", "0").equals("68"));
        // Drains everything the registration opened, so next() below finds the prompt first.
        shadowOf(getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;   // what the registration itself opened

        // Leaving and returning runs onRestart and onResume, where the stored version makes the
        // screen open MyDialog with google_v and android_imp.
        c.pause().stop().restart().start().resume();
        Intent prompt = next(groups, MyDialog.class);
        assertEquals("68", prompt.getStringExtra("google_v"));
        assertEquals("1", prompt.getStringExtra("android_imp"));
    }

    // ---- steps ----

    /** Opens the Groups screen and waits for its list. */
    private static GroupsClass open(Intent intent, int rows) {
        GroupsClass groups = Robolectric.buildActivity(GroupsClass.class, intent).setup().get();
        ListView list = groups.findViewById(R.id.list_view);
        // Waits for exactly this many rows, not just any, so a stale list does not count.
        Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return groups;
    }

    /** A supervisor's device books a bus for a group (page=book_bus), as the bus list does. */
    private static void book(String user, String pass, String groupId, String busId, String busName) {
        // The reply callback stores the server's answer in a one-element array; the task runs on
        // the thread pool and "1" means the booking was accepted.
        String[] reply = new String[1];
        new SEND_BUS_PHP(user, pass, busName, busId, "0", groupId, null, out -> reply[0] = out, null)
                .executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        Screens.until(() -> reply[0] != null);
        assertEquals("1", reply[0]);
    }

    /** The user grants the permissions; the registration service the screen starts then runs. */
    private void register(GroupsClass groups) {
        // Grants every permission of the screen's last request, then runs the registration service
        // it started.
        String[] perms = shadowOf(groups).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[perms.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        groups.onRequestPermissionsResult(18888, perms, granted);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PitsRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // startCommand hands the intent to the IntentService, which handles it on its worker
        // thread.
        Robolectric.buildService(PitsRegistrationIntentService.class, service).create().startCommand(0, 1);
    }

    private GroupsClass chooseLanguage(Menu_setting menu, int lang, int time) {
        menu.findViewById(R.id.but_setting).performClick();
        // Save restarts MainActivity, which opens a fresh Groups screen in the chosen language.
        Setting setting = Robolectric.buildActivity(Setting.class, next(menu, Setting.class)).setup().get();
        ((Spinner) setting.findViewById(R.id.select_lang)).setSelection(lang);
        ((Spinner) setting.findViewById(R.id.select_time)).setSelection(time);
        setting.findViewById(R.id.save).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(setting, MainActivity.class)).setup().get();
        return open(next(main, GroupsClass.class), 2);
    }

    private static void tap(ListView list, int position) {
        // Passing the built row view makes the list's item click listener run as for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A downward drag on the list, as a finger pulls it; the spinner's animation (not run here) then calls the listener. */
    private static void pull(SwipeRefreshLayout srl) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        // A press at y 20 and ten moves of 60 px reach y 620, far enough for the layout to start
        // refreshing, which isRefreshing confirms.
        float x = srl.getWidth() / 2f;
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++)
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 60, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 620, 0));
        assertTrue(srl.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }

    private static Intent next(android.app.Activity from, Class<?> cls) {
        Intent intent;
        // Skips started intents without a component, such as permission requests, and fails when
        // the queue runs out before cls.
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(cls.getSimpleName() + " not opened", intent);
        } while (intent.getComponent() == null);   // permission requests
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertStudents(GroupsClass groups, String leg) {
        // Both legs belong to group 11, listed first.
        Intent students = next(groups, Students.class);
        assertEquals(leg, students.getStringExtra("type"));
        assertEquals("Grade 1 North", students.getStringExtra("group"));
        assertEquals("11", students.getStringExtra("group_id"));
    }

    // ---- what the screen shows ----

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // Each row view is built through getView, so titles are read without layout.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listview_item_title)).getText().toString());
        return texts;
    }

    private static int card(ListView list, int i) {
        // The card's background color as the adapter set it for that row.
        return ((CardView) list.getAdapter().getView(i, null, list).findViewById(R.id.cardView)).getCardBackgroundColor().getDefaultColor();
    }

    private static int color(Context c, int id) {
        return c.getResources().getColor(id);
    }

    /** A tracking row as the tracking service stores it. */
    private static ALL_INFO row(int i) {
        // i sets both the minute and the coordinates' last digits, so every row has its own date;
        // for i = 3 the date ends in 06:13:00 and the longitude is "35.913".
        String date = String.format(Locale.ENGLISH, "2026-03-02 06:%02d:00", 10 + i);
        return new ALL_INFO("35.91" + i, "31.95" + i, "8", date, "123456789012345", "11", "80", "7", date, "",
                "0", "0", "900", "0", "1", "90", "1200", "12", "", "", "", "Bus 7", "", "", "", "", "", "", "");
    }
}
