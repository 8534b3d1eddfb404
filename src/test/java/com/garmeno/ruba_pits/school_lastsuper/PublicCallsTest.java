/*
 * Robolectric tests that call LogTask, LogTaskJob, ReschedulingDailyTask, Send_Attendance,
 * Student_PHP and CustomListAbsence directly and check two things: what each hands back through
 * its callback, and what the Backend recorded. Every callback appends to the shared results list.
 * result() pumps the main looper until an entry arrives and removes the oldest, so results are
 * read in the order the calls finish. setUp clears the Backend's records and stores the account in
 * default preferences, which is where the jobs built without a user find it.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.garmeno.ruba_pits.school_lastsuper.Get_Student.Student_PHP;
import com.garmeno.ruba_pits.school_lastsuper.LogTask.LogTask;
import com.garmeno.ruba_pits.school_lastsuper.Send_Attendance_To_Php.Send_Attendance;
import com.garmeno.ruba_pits.school_lastsuper.listview.CustomListAbsence;
import com.garmeno.ruba_pits.school_lastsuper.listview.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J35: the public calls nothing in the app makes, each called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    private Backend backend;
    private MainActivity activity;
    /**
     * Filled by the callbacks (results::add) and emptied first-in first-out by result().
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        backend = Screens.backend();
        // Clears recorded requests and logs so that last() and the request counts see only this
        // test's calls.
        backend.reset();
        // A created and resumed activity serves as the Context for the tasks, their dialogs and
        // the list adapter.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what the login screen stores
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("userName", "mona").putString("password", "bus2024").commit();
    }

    /**
     * Waits at most the 30 s of Screens.until, then fails with "timed out".
     */
    private Object result() {
        Screens.until(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Parameters of the newest request recorded for the page; with none recorded, l.get(-1) throws
     * IndexOutOfBoundsException.
     */
    private Map<String, String> last(String page) {
        List<Map<String, String>> l = backend.requests(page);
        return l.get(l.size() - 1);
    }

    @Test
    public void logTaskPostsTheLog() throws Exception {
        new LogTask("mona", "bus2024", "GPS lost at stop 4", results::add, activity).execute();
        assertEquals("1", result());
        assertEquals("mona", last("mobileLogError").get("USER"));
        assertTrue(backend.logs().contains("GPS lost at stop 4"));

        // Built with no account, this job uses the one stored in setUp, as the PASS check below
        // shows.
        new LogTaskJob(activity, results::add).execute(null);   // the stored account
        assertEquals("1", result());
        assertEquals("bus2024", last("mobileLogError").get("PASS"));
        new LogTaskJob("mona", "bus2024", "GPS back at stop 5", results::add, activity).execute(null);
        assertEquals("1", result());
        assertEquals("GPS back at stop 5", last("mobileLogError").get("log"));
        // One request from LogTask and two from LogTaskJob, counted only because setUp reset the
        // Backend.
        assertEquals(3, backend.requests("mobileLogError").size());
    }

    @Test
    public void reschedulingDailyTaskRunsOnceAtItsTimeEachDay() throws InterruptedException {
        // the executor keeps the time each run is queued for; the test fires the run at that time
        List<Long> due = new ArrayList<>();
        // Records each requested due time instead of queueing, so the executor never runs anything
        // and the test calls run() itself.
        ScheduledThreadPoolExecutor service = new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> schedule(Runnable run, long delay, TimeUnit unit) {
                due.add(System.currentTimeMillis() + unit.toMillis(delay));
                return null;
            }
        };
        // Starts at 1 so the loop runs once; it retries, up to 10 times, while run() finished
        // after its due millisecond. For example, finishing 3 ms late gives late = 3 and another
        // try.
        long late = 1;
        for (int tries = 0; tries < 10 && late > 0; tries++) {   // until a run falls within its due millisecond
            due.clear();
            Calendar at = Calendar.getInstance();
            // The target is 2 seconds ahead, cut to a whole second because the task only takes
            // hour, minute and second: 10:15:07.430 becomes 10:15:09.000.
            at.add(Calendar.SECOND, 2);
            at.set(Calendar.MILLISECOND, 0);
            ReschedulingDailyTask daily = new ReschedulingDailyTask(service, () -> results.add("ran"),
                    at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND));
            daily.enable();
            // enable() must queue the first run for the target, within the minute that assertDue
            // allows.
            assertDue(at.getTimeInMillis(), due.get(0));

            // Sleeps until about 2 ms before the target, then spins to reach the exact
            // millisecond, since Thread.sleep may oversleep.
            Thread.sleep(Math.max(0, at.getTimeInMillis() - System.currentTimeMillis() - 2));
            while (System.currentTimeMillis() < at.getTimeInMillis()) ;
            daily.run();
            late = System.currentTimeMillis() - at.getTimeInMillis();
            assertEquals("ran", result());
            at.add(Calendar.DAY_OF_MONTH, 1);
            // After running, the task queues itself again for the same time tomorrow: 10:15:09
            // today becomes 10:15:09 on the next day.
            assertDue(at.getTimeInMillis(), due.get(1));   // tomorrow, not again at once
        }
    }

    private static void assertDue(long time, long due) {
        // Accepts a due time from time up to, but not including, time + 60000 ms.
        assertTrue(due >= time && due < time + 60000);
    }

    @Test
    public void sendAttendancePostsTheLeg() {
        // Two student records separated by "**"; only the start of the first is checked in the
        // request.
        new Send_Attendance("mona", "bus2024", "105,1,1734400000,2,Yousef Hamdan**106,0,1734400000,2,Maya Tarawneh",
                "2", "12", activity, results::add).execute();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // please wait
        // This callback gets the Integer 1, not the String "1" that LogTask returns; assertEquals
        // uses equals, so the type matters.
        assertEquals(1, result());
        // The wait dialog is gone by the time the callback has delivered its result.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> sent = last("submit_att");
        assertEquals("12", sent.get("group_id"));
        assertEquals("2", sent.get("time"));
        assertTrue(sent.get("std_info").startsWith("105,1,"));
    }

    @Test
    public void studentPhpListsTheGroupsStudents() {
        new Student_PHP("mona", "bus2024", "11", "1", activity, results::add).execute();
        // The callback's value is a List, and its size is compared.
        assertEquals(4, ((List<?>) result()).size());
        assertEquals("11", last("students").get("group_id"));
    }

    /** Taps the row's absence icon and confirms. */
    private View tapAbsence(ListView list, int row) {
        // A null convertView makes the adapter inflate a fresh row.
        View view = list.getAdapter().getView(row, null, list);
        view.findViewById(R.id.img_inform_abs).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog starts the request; the wait until the latest dialog stops showing
        // covers the request's round trip.
        Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing());   // the wait dialog goes
        // A new row is built so it reflects the Item as changed by the request.
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void customListAbsenceInformsAndCancelsAnAbsence() {
        ArrayList<Item> students = new ArrayList<>();
        students.add(new Item("Sami Odeh", false, false, false, "101", "1", false, 0, "35.9106", "31.9539", "0",
                "0004521901", "", "0", "", "501", "Home", "0", "0791000101", 0, 1, "0"));
        ListView list = new ListView(activity);
        // The last argument is "1", the same value the sent absence_type is checked against.
        list.setAdapter(new CustomListAbsence(activity, activity, students, "1"));

        View row = tapAbsence(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_abs).getVisibility());
        Map<String, String> sent = last("inform_abs2");
        assertEquals("add", sent.get("status"));
        assertEquals("101", sent.get("stdid"));
        assertEquals("1", sent.get("absence_type"));
        // Epoch seconds of today's date at 00:00 UTC; day 20000, for example, gives 1728000000.
        // LocalDate.now() takes the date in the default zone.
        assertEquals(String.valueOf(LocalDate.now().toEpochDay() * 86400), sent.get("time"));   // today 00:00 GMT

        // A second tap on the same row sends status "delete" and hides txt_abs again.
        row = tapAbsence(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.txt_abs).getVisibility());
        assertEquals("delete", last("inform_abs2").get("status"));
    }
}
