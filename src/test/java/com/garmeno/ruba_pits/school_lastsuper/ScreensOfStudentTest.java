/*
 * Robolectric tests that drive a student's row on the attendance screen into the screens it opens:
 * the day-by-day notification list, call or text and the enlarged photo, the QR scanner and a
 * keyboard-style card reader. Each test reuses AttendanceTest's setUp and builds its Students
 * screens through helpers statically imported from that class, such as leg, trip, row, dialog and
 * requests. Assertions check both what the UI shows and what reached Screens.backend() as requests
 * and tracking rows. Asynchronous work is awaited with Screens.until or by idling the main looper.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.util.ArrayList;
import java.util.List;

import static com.garmeno.ruba_pits.school_lastsuper.AttendanceTest.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens reached from a student's row: notifications, call/text/photo, QR, card reader (J25-J28). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensOfStudentTest {

    /**
     * Runs a fresh AttendanceTest's setUp, so these tests start from the same state that class
     * prepares for its own tests and for the helpers imported from it.
     */
    @Before
    public void setUp() throws Exception {
        new AttendanceTest().setUp();
    }

    /**
     * Runs after every test, failing or not, so whatever ALL.stop_service shuts down is not left
     * over for the next test.
     */
    @After
    public void tearDown() {
        ALL.stop_service();
    }

    @Test
    public void j25_longPressListsTheStudentsNotificationsByDay() {
        Students s = leg(groups(false), R.id.leavehome);
        // Removing the student's presence and confirming is the step that gives Sami a
        // notification to list later.
        row(s, "Sami Odeh").findViewById(R.id.delete_abs).performClick();   // an absence: the parents are told
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the row's absence field reads "1", so the long press below happens after the
        // absence is recorded.
        Screens.until(() -> s.getadapter().get_student_info(index(s, "Sami Odeh")).getAbsence().equals("1"));
        row(s, "Sami Odeh").findViewById(R.id.linear_cell).performLongClick();
        // Robolectric only records started activities, so the recorded intent is used to build
        // NotificationStudent by hand, after its stdid 101 is checked.
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertEquals("101", intent.getStringExtra("stdid"));
        NotificationStudent n = Robolectric.buildActivity(NotificationStudent.class, intent).setup().get();
        ListView list = n.findViewById(R.id.list_view);
        Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Today shows one entry, the previous day shows the empty message, and the next button
        // must bring back today's single entry, which checks paging in both directions.
        n.findViewById(R.id.butt_previous).performClick();
        Screens.until(() -> n.findViewById(R.id.no_notification).getVisibility() == View.VISIBLE);
        n.findViewById(R.id.butt_next).performClick();
        Screens.until(() -> n.findViewById(R.id.no_notification).getVisibility() != View.VISIBLE
                && list.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row, so the reason text can be read
        // without laying out the ListView.
        View note = list.getAdapter().getView(0, null, list);
        assertEquals("Morning absence", ((TextView) note.findViewById(R.id.reason)).getText().toString());
        // Reads the last notifications request rather than the first, so the sid must still be 101
        // after paging back and forth.
        assertEquals("101", requests("notifications").get(requests("notifications").size() - 1).get("sid"));
    }

    @Test
    public void j25_offlineTheDayButtonsStayOn() {
        // A null active network makes every ConnectivityManager query report no connection; the
        // day buttons must stay enabled and the progress header hidden.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NotificationStudent n = Robolectric.buildActivity(NotificationStudent.class,
                new Intent(app, NotificationStudent.class).putExtra("stdid", "101")).setup().get();
        assertTrue(n.findViewById(R.id.butt_previous).isEnabled() && n.findViewById(R.id.butt_next).isEnabled());
        assertEquals(View.GONE, n.findViewById(R.id.linlaHeaderProgress).getVisibility());
    }

    @Test
    public void j26_callOrTextAParentAndEnlargeThePhoto() throws Exception {
        Students s = leg(groups(false), R.id.leavehome);
        // Drops intents started while the screen was opened, so the next read returns the dialer
        // intent.
        shadowOf(s).clearNextStartedActivities();
        row(s, "Sami Odeh").findViewById(R.id.relative_call).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog click posted to the main looper before the started intent is read.
        shadowOf(getMainLooper()).idle();
        Intent call = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0791000101", call.getDataString());
        // The same call button opens the dialog again; its negative button texts the same number
        // instead of calling it.
        row(s, "Sami Odeh").findViewById(R.id.relative_call).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("sms:0791000101", shadowOf(s).getNextStartedActivity().getDataString());

        ImageView photo = row(s, "Sami Odeh").findViewById(R.id.student_image);
        // The PNG is written before the photo is tapped, so it shows the list without the dialog.
        Screens.png(s, "target/students.png");
        Drawable shown = photo.getDrawable();
        photo.performClick();
        ImageView big = dialog().findViewById(R.id.img_dialog);   // the photo, or the placeholder while it loads
        // With no drawable in the row yet, the dialog must show a background placeholder;
        // otherwise it must hold the very same Drawable instance, compared with ==.
        assertTrue(dialog().isShowing() && (shown == null ? big.getBackground() != null : big.getDrawable() == shown));
    }

    @Test
    public void j27_scannedCardMarksPresentAndTheBusCodeAllOnLeg2() {
        Students s = trip(groups(true), true);
        // Gives the trip a location fix before the scan.
        fix(31.9602, 35.9187);
        s.findViewById(R.id.qrcode).performClick();
        QRCode qr = Robolectric.buildActivity(QRCode.class, shadowOf(s).getNextStartedActivity()).setup().get();
        // The scanner is the content view's first child; calling scan on it feeds a result without
        // a camera.
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
        scanner.scan("0004521902");   // Lina's card
        Screens.until(() -> !Screens.backend().trackingRows().isEmpty());
        // The scanned card belongs to student 102, whose tracking row and ticked attendance box
        // are both checked.
        assertEquals("102", Screens.backend().trackingRows().get(0).get("studentId"));
        assertTrue(s.getadapter().get_student_info(index(s, "Lina Khoury")).isCheckbox_attendance());

        s.findViewById(R.id.img_next).performClick();
        Students school = open(shadowOf(s).getNextStartedActivity());   // leg 2: enter school
        school.findViewById(R.id.qrcode).performClick();
        school.findViewById(R.id.select_all).performClick();
        QRCode all = Robolectric.buildActivity(QRCode.class, shadowOf(school).getNextStartedActivity()).setup().get();
        ((ZXingScannerView) ((ViewGroup) all.findViewById(android.R.id.content)).getChildAt(0))
                .scan(prefs().getString("busid", ""));
        assertTrue(message(dialog()).contains("Sami Odeh"));   // not on the bus
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> !requests("submit_att").isEmpty());
        String sent = requests("submit_att").get(0).get("std_info");
        // std_info must start with Lina's entry "102,1," and hold no entry for 101; the string
        // doubles as the assertion message, so a failure prints what was sent.
        assertTrue(sent, sent.startsWith("102,1,") && !sent.contains("101,"));
    }

    @Test
    public void j27_theScannerLetsTheCameraGoWhileCoveredAndAsksOnce() {
        Intent intent = new Intent(app, QRCode.class).putExtra("select", "all").putExtra("time", "2");
        ActivityController<QRCode> c = Robolectric.buildActivity(QRCode.class, intent).setup();
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        // While paused, scan returns false, and after resume it returns true, so results are taken
        // only while the screen is in front.
        c.pause();
        assertFalse(scanner.scan("1234"));
        c.resume();
        assertTrue(scanner.scan("1234"));

        // With the camera denied, building the screen requests the permission; the recorded
        // request object is kept for an identity check.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<QRCode> d = Robolectric.buildActivity(QRCode.class, intent).setup();
        Object asked = shadowOf(d.get()).getLastRequestedPermission();
        // Answers the request directly with code 1 and a denial, as the system prompt would.
        d.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        d.pause().resume();   // the prompt closes: no new one
        // assertSame on the last request object shows that pausing and resuming after the denial
        // asked nothing new.
        assertSame(asked, shadowOf(d.get()).getLastRequestedPermission());
    }

    @Test
    public void j28_cardReaderKeysThenEnter() {
        Students s = trip(groups(true), true);
        fix(31.9602, 35.9187);
        // A known card typed on the keys gives the same tracking row and attendance tick as the QR
        // scan.
        type(s, "0004521902");
        Screens.until(() -> !Screens.backend().trackingRows().isEmpty());
        assertEquals("102", Screens.backend().trackingRows().get(0).get("studentId"));
        assertTrue(s.getadapter().get_student_info(index(s, "Lina Khoury")).isCheckbox_attendance());

        List<MediaPlayer> played = new ArrayList<>();
        // Records every MediaPlayer created from here on, so the last one is the sound the unknown
        // card triggers.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
        type(s, "0009999999");
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(s.getString(R.string.error_enter), ((TextView) toast.findViewById(R.id.toast_msg)).getText().toString());
        MediaPlayer sound = played.get(played.size() - 1);   // the sound it plays
        assertTrue(sound.isPlaying());
        // The source URI's last segment is the raw resource id in decimal; turning it back into an
        // entry name checks which sound was chosen.
        assertEquals("error_text", s.getResources().getResourceEntryName(
                Integer.parseInt(shadowOf(sound).getSourceUri().getLastPathSegment())));
        // Still one row: the unknown card must not add a tracking row.
        assertEquals(1, Screens.backend().trackingRows().size());

        shadowOf(s).clearNextStartedActivities();
        assertTrue(s.findViewById(R.id.img_next).requestFocusFromTouch());   // a keyboard's select key presses the focused button
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The select key on the focused next button opens the next leg, with type "2".
        assertEquals("2", shadowOf(s).getNextStartedActivity().getStringExtra("type"));
    }

    /**
     * Sends one ACTION_DOWN per character, mapping digit d to KEYCODE_0 + d (for '4', KEYCODE_4),
     * then ENTER, and idles the main looper so the screen handles the whole code at once. No
     * ACTION_UP events are sent.
     */
    static void type(Students s, String card) {
        for (char c : card.toCharArray())
            s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(getMainLooper()).idle();
    }
}
