/*
 * Checks group alarms and push handling under Robolectric. Each test sets the system clock and
 * logs in so that GroupsClass arms alarms. It then fires alarms through the shadow AlarmManager
 * and inspects the AlarmDialog that starts, the times armed next and the Students screen. Alarms
 * are read back as day, time and group name in trigger order, skipping any whose PendingIntent was
 * cancelled, so a replaced alarm does not show. An AlarmDialog left open is destroyed after each
 * test.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.Database.CreateDb;
import com.garmeno.ruba_pits.school_lastsuper.Firebase.PitsGcmListenerService;
import com.garmeno.ruba_pits.school_lastsuper.GroupAlarm.AlarmDialog;
import com.garmeno.ruba_pits.school_lastsuper.GroupAlarm.BootReceiver;
import com.garmeno.ruba_pits.school_lastsuper.GroupAlarm.SchedulingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33 group alarms and J34 push messages. The alarm classes run on Robolectric's clock (instrumented package). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garmeno.ruba_pits.school_lastsuper.GroupAlarm")
public class AlarmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Kept in a field so that tearDown can destroy a dialog the test left open.
     */
    private ActivityController<AlarmDialog> dialog;

    @Before
    public void setUp() {
        Screens.backend().reset();
    }

    @After
    public void tearDown() {
        if (dialog != null) dialog.destroy();   // AlarmDialog.active is static
    }

    private static void clock(int month, int day, int hour, int min) {
        // GregorianCalendar months start at 0, so clock(11, 17, 13, 45) is 17 December 2026 at
        // 13:45, a Thursday; assertTrue fails the test if the clock was not set.
        assertTrue(SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, month, day, hour, min).getTimeInMillis()));
    }

    /** Alarms still armed (a cancelled PendingIntent no longer fires), in time order. */
    private List<ScheduledAlarm> armed() {
        List<ScheduledAlarm> l = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (!shadowOf(a.operation).isCanceled()) l.add(a);
        // A null comparator sorts by ScheduledAlarm's own ordering, which is by trigger time.
        l.sort(null);
        return l;
    }

    private List<String> alarms() {
        // English day names keep the strings the same under any default locale; an entry reads
        // like Thu 14:00 Grade 2 East, with the group taken from the _name extra.
        SimpleDateFormat f = new SimpleDateFormat("EEE HH:mm ", Locale.ENGLISH);
        List<String> l = new ArrayList<>();
        for (ScheduledAlarm a : armed())
            l.add(f.format(new Date(a.triggerAtTime)) + shadowOf(a.operation).getSavedIntent().getStringExtra("_name"));
        return l;
    }

    /** The alarm goes off: the clock reaches it and AlarmManager hands its intent to the receiver. */
    private void fire(ScheduledAlarm a) {
        // The clock moves first so the receiver runs at the alarm's own time; idling the main
        // looper then runs what the broadcast posted.
        SystemClock.setCurrentTimeMillis(a.triggerAtTime);
        shadowOf(am).fireAlarm(a);
        shadowOf(getMainLooper()).idle();
    }

    private void openGroups(String user, String pass) {
        Robolectric.buildActivity(GroupsClass.class, Screens.login(user, pass)).setup();
        Screens.until(() -> !armed().isEmpty());
        // Otherwise the permission request would be the first started activity that the tests read
        // after firing.
        shadowOf(app).clearNextStartedActivities();   // the permission request
    }

    @Test
    public void groupAlarmsRingAtTheWorkingDaysTimes() {
        clock(11, 17, 13, 45);   // Thursday; mona's groups run Sunday to Thursday
        openGroups("mona", "bus2024");
        // At 13:45 the 13:30 run has passed, which leaves only the 14:00 group today.
        assertEquals(Arrays.asList("Thu 14:00 Grade 2 East"), alarms());

        fire(armed().get(0));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmDialog.class.getName(), open.getComponent().getClassName());
        // Firing starts both the alarm screen and SchedulingService.
        assertEquals(SchedulingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // nothing left on Thursday, Friday and Saturday are off: Sunday's times
        assertEquals(Arrays.asList("Sun 06:45 Grade 1 North", "Sun 07:00 Grade 2 East",
                "Sun 13:30 Grade 1 North", "Sun 14:00 Grade 2 East"), alarms());

        dialog = Robolectric.buildActivity(AlarmDialog.class, open).setup();
        AlarmDialog screen = dialog.get();
        String start = app.getString(R.string.start_group);
        assertEquals(start + " Grade 2 East", ((TextView) screen.findViewById(R.id.txt_msg)).getText().toString());
        // mp is private, so it is read by reflection to check the looping sound.
        MediaPlayer sound = ReflectionHelpers.getField(screen, "mp");
        assertTrue(sound.isPlaying() && sound.isLooping());

        fire(armed().get(0));   // Sunday 06:45 while the alarm screen is still open
        // With the screen already open, no second AlarmDialog starts; the new group is added as
        // the last row of linearLayout instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        LinearLayout rows = screen.findViewById(R.id.linearLayout);
        assertEquals(start + " Grade 1 North", ((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString());
        assertEquals(Arrays.asList("Sun 07:00 Grade 2 East", "Sun 13:30 Grade 1 North", "Sun 14:00 Grade 2 East"), alarms());

        screen.findViewById(R.id.but_ok).performClick();
        // OK stops the sound and then closes the screen.
        assertFalse(sound.isPlaying());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAlarmLaterTodayIsNotReplacedByTomorrows() {
        clock(11, 17, 13, 0);   // huda's second group has no time left today, her first has 13:30
        openGroups("huda", "school7");
        // Today's 13:30 stays armed instead of giving way to the second group's time on a later
        // day.
        assertEquals(Arrays.asList("Thu 13:30 Grade 1 North"), alarms());
    }

    @Test
    public void bootReceiverReArmsTheAlarms() {
        clock(11, 17, 5, 0);
        openGroups("mona", "bus2024");
        List<String> before = alarms();
        assertEquals(4, before.size());
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        // A disabled receiver gets no broadcasts, so BootReceiver must be enabled for the boot
        // broadcast to reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        am.cancelAll();   // a restart forgets every alarm
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // The same four Thursday times as before the restart must come back.
        assertEquals(before, alarms());
    }

    /** Logs in, taps the group in row 0 and the "leave home" leg (confirming the off-hours warning if it comes). */
    private RecyclerView openAttendance(String user, String pass) {
        GroupsClass groups = Robolectric.buildActivity(GroupsClass.class, Screens.login(user, pass)).setup().get();
        ListView list = groups.findViewById(R.id.list_view);
        Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The ListView has no child views until it is populated, and performItemClick needs the
        // row's view.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        groups.findViewById(R.id.leavehome).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        // Whether the off-hours warning appears depends on the clock, so it is confirmed only when
        // shown.
        if (warning != null && warning.isShowing())
            ((AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // Skips started intents without a component, such as the permission request, until it
        // reaches the Students screen.
        Screens.until(() -> (next[0] = shadowOf(groups).getNextStartedActivity()) != null && next[0].getComponent() != null);
        Students students = Robolectric.buildActivity(Students.class, next[0]).setup().get();
        RecyclerView rows = students.findViewById(R.id.list_item);
        Screens.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return rows;
    }

    /** A push message reaches the app: the GCM host starts the listener service with the message's data. */
    private void push(String message) {
        Intent intent = new Intent(app, PitsGcmListenerService.class);
        intent.putExtra("from", "1047093118");
        intent.putExtra("message", message);
        // The service gets the same extras the GCM host would deliver: the sender under from and
        // the text under message.
        Robolectric.buildService(PitsGcmListenerService.class, intent).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    private static int icon(RecyclerView rows, String name) {
        rows.measure(0, 0);
        // A tall layout makes the RecyclerView bind every row, not only the first screenful, so
        // any student can be found.
        rows.layout(0, 0, 480, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name))
                return shadowOf(row.findViewById(R.id.yes_no).getBackground()).getCreatedFromResId();
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void pushMessageMarksTheStudentNotified() {
        List<MediaPlayer> played = new ArrayList<>();
        // Collects every MediaPlayer created during the test so that the push sound can be found
        // among them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        RecyclerView rows = openAttendance("huda", "school7");   // Grade 1 North (11), leave home (1)
        assertEquals(R.drawable.no, icon(rows, "Sami Odeh"));

        // The message gives student id, group id and leg: 101,11,1 marks Sami Odeh in Grade 1
        // North on leave home, and no one else.
        push("101,11,1");
        assertEquals(R.drawable.yes, icon(rows, "Sami Odeh"));
        assertEquals(R.drawable.no, icon(rows, "Lina Khoury"));
        Cursor c = new CreateDb(app).getReadableDatabase().rawQuery(
                "SELECT noti FROM Students WHERE stdid=? AND student_gid=? AND time=?", new String[]{"101", "11", "1"});
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(0));
        c.close();
        // A resource URI for a raw file ends in the resource id, so the sound is matched by that
        // suffix.
        String sound = "/" + R.raw.comment_on_post;
        assertTrue(played.stream().anyMatch(p -> p.isPlaying()
                && String.valueOf(shadowOf(p).getSourceUri()).endsWith(sound)));
    }

    @Test
    public void pushMessageAddsNoRowToAnOpenGroupAlarm() {
        Intent alarm = new Intent(app, AlarmDialog.class);
        alarm.putExtra("msg", "Grade 1 North");
        dialog = Robolectric.buildActivity(AlarmDialog.class, alarm).setup();
        push("102,11,1");
        // A push for a student adds no group row to an open alarm screen; tearDown then destroys
        // this dialog.
        assertEquals(0, ((LinearLayout) dialog.get().findViewById(R.id.linearLayout)).getChildCount());
    }
}
