/*
 * Robolectric tests that drive the route screens as a user would. openRoutes logs in and walks
 * Groups, Menu_setting and Routes, and next() builds each screen from the intent its predecessor
 * started. In Reorder_List the tests drag rows with touch events, remove or add students, rename,
 * save or delete, then check the update_route request the Backend recorded (flag 1 for a new
 * route, 2 for a change, 3 for a delete) and the Routes list it reloads. Screens.until pumps the
 * main looper until background results land. Two tests build a screen straight from an intent and
 * check the local ERROR and ORDER_GEOF tables instead.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortenia.pits.GET_Distance.GEOF_INFO;
import com.tortenia.pits.database.ERROR;
import com.tortenia.pits.database.ErrorValue;
import com.tortenia.pits.database.ORDER_GEOF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** J30: a group's routes from the Groups screen's menu: add, change, reorder and delete a route. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    @Before
    public void setUp() throws Exception {
        // Resets recorded requests, so get(0) and the request counts see only this test's calls.
        Screens.backend().reset();
    }

    @Test
    public void addsRouteWithPickedOrder() {
        Routes routes = openRoutes("Grade 1 North");
        routes.findViewById(R.id.add_routes).performClick();
        Reorder_List add = next(routes, Reorder_List.class);
        // A new route starts with all 4 of the group's students.
        RecyclerView list = list(add, 4);
        assertEquals(Arrays.asList("Sami Odeh", "Lina Khoury", "Omar Saleh", "Rana Aziz"), names(list));

        // Moves Sami from position 0 to the last position, 3.
        drag(list, 0, 3);   // Sami to the end
        assertEquals(Arrays.asList("Lina Khoury", "Omar Saleh", "Rana Aziz", "Sami Odeh"), names(list));
        row(list, "Omar Saleh").findViewById(R.id.rmove).performClick();
        // The removal takes effect asynchronously, so the test waits for the count to drop to 3
        // before reading names.
        Screens.until(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Lina Khoury", "Rana Aziz", "Sami Odeh"), names(list));

        ((EditText) add.findViewById(R.id.routes_name)).setText("");
        // An empty name is refused with the str56 toast, and Save stays enabled for another try.
        add.findViewById(R.id.butt_submit).performClick();   // no name: refused, Save stays usable
        assertEquals(add.getString(R.string.str56), toast());
        assertTrue(add.findViewById(R.id.butt_submit).isEnabled());
        ((EditText) add.findViewById(R.id.routes_name)).setText("North loop");
        add.findViewById(R.id.butt_submit).performClick();
        // Saving sends the request and then finishes Reorder_List.
        Screens.until(add::isFinishing);
        Map<String, String> sent = Screens.backend().requests("update_route").get(0);
        assertEquals("1", sent.get("flag"));
        assertEquals("North loop", sent.get("route_name"));
        // Orders are 1-based in the shown order, Lina (102), Rana (104), Sami (101); the removed
        // Omar is left out.
        assertEquals("[{\"order\":\"1\",\"std_id\":\"102\"},{\"order\":\"2\",\"std_id\":\"104\"},"
                + "{\"order\":\"3\",\"std_id\":\"101\"}]", sent.get("list_student"));

        // Routes reloads its list after the save; waits until the new name appears.
        Screens.until(() -> routeNames(routes).contains("North loop"));
        Reorder_List opened = openRoute(routes, "North loop");
        assertEquals(Arrays.asList("Lina Khoury", "Rana Aziz", "Sami Odeh"), names(list(opened, 3)));
    }

    @Test
    public void changesRouteNameAndStudents() {
        Routes routes = openRoutes("Grade 1 North");
        Reorder_List edit = openRoute(routes, "North morning");
        RecyclerView list = list(edit, 3);
        assertEquals(Arrays.asList("Lina Khoury", "Sami Odeh", "Rana Aziz"), names(list));

        edit.findViewById(R.id.students).performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.list_std);
        // The picker lists the group's students not already on the route: 4 in the group minus 3
        // on it leaves 1.
        assertEquals(1, picker.getAdapter().getCount());   // only the student not on the route
        // The picked student is appended after the existing rows.
        picker.performItemClick(picker.getAdapter().getView(0, null, picker), 0, 0);
        assertEquals(Arrays.asList("Lina Khoury", "Sami Odeh", "Rana Aziz", "Omar Saleh"), names(list));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) edit.findViewById(R.id.routes_name)).setText("North morning long");
        edit.findViewById(R.id.butt_submit).performClick();
        Screens.until(edit::isFinishing);
        Map<String, String> sent = Screens.backend().requests("update_route").get(0);
        assertEquals("2", sent.get("flag"));
        // The id of the route that was opened, also sent for a delete.
        assertEquals("31", sent.get("route_id"));

        Screens.until(() -> routeNames(routes).contains("North morning long"));
        Reorder_List opened = openRoute(routes, "North morning long");
        assertEquals(Arrays.asList("Lina Khoury", "Sami Odeh", "Rana Aziz", "Omar Saleh"), names(list(opened, 4)));
    }

    @Test
    public void deletesRouteAfterPassword() {
        Routes routes = openRoutes("Grade 1 North");
        Reorder_List edit = openRoute(routes, "North morning");
        // Waits for the rows, so the screen has loaded before its menu is used.
        list(edit, 3);

        shadowOf(edit).clickMenuItem(R.id.delete_route);
        password("wrong");
        // A wrong password shows the warningpass toast and leaves the dialog open without sending
        // anything.
        assertEquals(edit.getString(R.string.warningpass), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // asked again
        password("bus2024");
        Screens.until(edit::isFinishing);
        Map<String, String> sent = Screens.backend().requests("update_route").get(0);
        // Exactly one request, which shows the wrong attempt sent none.
        assertEquals(1, Screens.backend().requests("update_route").size());
        assertEquals("3", sent.get("flag"));
        assertEquals("31", sent.get("route_id"));

        // The second get_routes, after openRoutes' first, plus a hidden progress bar mean the
        // reload has finished.
        Screens.until(() -> Screens.backend().requests("get_routes").size() == 2 && !routes.findViewById(
                R.id.linlaHeaderProgress).isShown());
        assertFalse(routeNames(routes).contains("North morning"));
    }

    /** No group cached yet: the buttons tell the user and log error 23 instead of failing silently. */
    @Test
    public void noGroupShowsErrorInsteadOfLoading() {
        // The account is stored, but no login has happened and no group is cached.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userName", "mona").putString("password", "bus2024").commit();
        Routes routes = Robolectric.buildActivity(Routes.class).setup().get();
        routes.findViewById(R.id.but_generate).performClick();
        // Without a group, Generate never shows the progress bar.
        assertEquals(View.GONE, routes.findViewById(R.id.linlaHeaderProgress).getVisibility());
        routes.findViewById(R.id.add_routes).performClick();
        // The error toast is str15 followed by the code in parentheses, " (23) ".
        assertEquals(routes.getString(R.string.str15) + " (23) ", toast());
        ArrayList<ErrorValue> errors = ERROR.getInstance(routes).ERRORFIRST10();
        // The newest stored error is the one with id 23.
        assertEquals("23", errors.get(errors.size() - 1).getError_id());
    }

    /** A route changed during a trip ("locale") keeps 1-based orders and the students' cards in order_std. */
    @Test
    public void tripRouteChangeKeepsOrdersAndCards() {
        // Starts the Backend if it is not already running, for the screen's requests.
        Screens.backend();
        List<GEOF_INFO> rows = new ArrayList<>();
        // Rows of Lina, Sami and Rana at orders 1 to 3, each with a student id and the card that
        // getRfid later returns.
        rows.add(new GEOF_INFO("Lina Khoury", 1, "35.9187", "31.9602", "0", "102", "0", "503", "Home", "0004521902", "0", 0, "0"));
        rows.add(new GEOF_INFO("Sami Odeh", 2, "35.9106", "31.9539", "0", "101", "0", "501", "Home", "0004521901", "0", 0, "0"));
        rows.add(new GEOF_INFO("Rana Aziz", 3, "35.9245", "31.9488", "0", "104", "0", "504", "Home", "0004521904", "0", 0, "0"));
        ORDER_GEOF.getInstance(RuntimeEnvironment.getApplication()).insert(rows);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userName", "mona").putString("password", "bus2024").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Reorder_List.class)
                .putExtra("group_id", "11").putExtra("type", "1").putExtra("group", "Grade 1 North")
                .putExtra("status", "locale").putExtra("routes_name", "North morning").putExtra("routes_id", "31");
        Reorder_List trip = Robolectric.buildActivity(Reorder_List.class, intent).setup().get();
        RecyclerView list = list(trip, 3);
        // Moving Lina from 0 to 2 gives Sami, Rana, Lina, stored as orders 1, 2, 3 with each
        // student's own card.
        drag(list, 0, 2);
        trip.findViewById(R.id.butt_submit).performClick();
        Screens.until(trip::isFinishing);

        List<String> stored = new ArrayList<>();
        for (GEOF_INFO g : ORDER_GEOF.getInstance(trip).aLL_ORDER_STUDENT())
            stored.add(g.getOrder() + " " + g.getStdid() + " " + g.getRfid());
        assertEquals(Arrays.asList("1 101 0004521901", "2 104 0004521904", "3 102 0004521902"), stored);
    }

    // ---- steps ----

    /** Log in, Groups screen's menu button, Menu_setting, Routes; the group chosen and its morning routes shown. */
    private static Routes openRoutes(String group) {
        GroupsClass groups = Robolectric.buildActivity(GroupsClass.class, Screens.login("mona", "bus2024")).setup().get();
        ListView groupList = groups.findViewById(R.id.list_view);
        // The group list loads in the background; the menu button is used only after it has rows.
        Screens.until(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() > 0);
        groups.findViewById(R.id.log_lan).performClick();
        Menu_setting menu = next(groups, Menu_setting.class);
        menu.findViewById(R.id.but_routes).performClick();
        Routes routes = next(menu, Routes.class);
        Spinner spinner = routes.findViewById(R.id.spinner_group);
        // Picks the spinner entry equal to the group; if none matches, the selection stays as it
        // was.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(group)) spinner.setSelection(i);
        routes.findViewById(R.id.but_generate).performClick();
        // The route adapter is set once the requested routes arrive.
        Screens.until(() -> ((ListView) routes.findViewById(R.id.list_routes)).getAdapter() != null);
        return routes;
    }

    private static Reorder_List openRoute(Routes routes, String name) {
        ListView list = routes.findViewById(R.id.list_routes);
        // indexOf gives -1 for an absent name, and getView(-1) then fails.
        int i = routeNames(routes).indexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return next(routes, Reorder_List.class);
    }

    private static List<String> routeNames(Routes routes) {
        ListAdapter adapter = ((ListView) routes.findViewById(R.id.list_routes)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.txt_name_route)).getText().toString());
        return names;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes, and so consumes, the next started intent; with none started, intent is null and
        // the test fails with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent, so it gets the extras its predecessor sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The route's rows once loaded and laid out. */
    private static RecyclerView list(Reorder_List screen, int count) {
        RecyclerView list = screen.findViewById(R.id.list_item);
        // The child count is waited for too, so rows are laid out and have view holders for
        // names() and drag().
        Screens.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getChildCount() == count);
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Holders exist only after a layout pass; before it, findViewHolderForAdapterPosition can
        // return null.
        Screens.until(() -> !list.isLayoutRequested());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name))
                    .getText().toString());
        return names;
    }

    private static View row(RecyclerView list, String name) {
        // Searches only the rows currently attached as children.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name))
                return list.getChildAt(i);
        throw new AssertionError(name);
    }

    /** Holds the row's order handle and moves the finger down to the target row, as a user drags. */
    private static void drag(RecyclerView list, int from, int to) {
        Screens.until(() -> !list.isLayoutRequested());
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        View handle = row.findViewById(R.id.img_order);
        // The handle's centre in the list's coordinates: the row's position plus the handle's
        // offset within it.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        View target = list.findViewHolderForAdapterPosition(to).itemView;   // past its middle
        // Ends a third of a row past the target's middle. With target top 300, bottom 400 and a
        // row height of 100, endY = 350 + 33.3 = 383.3.
        float endY = (target.getTop() + target.getBottom()) / 2f + row.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, 10 ms apart in event time, each followed by a layout wait, so the list can
        // move rows as the finger passes them.
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x,
                    y + (endY - y) * i / steps, 0));
            Screens.until(() -> !list.isLayoutRequested());
        }
        // Lifts at 300 ms event time, after the last move at 200 ms, at the end point.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, endY, 0));
        Screens.until(() -> !list.isLayoutRequested() && !list.isAnimating());
    }

    /** Types the password into the delete dialog and taps OK. */
    private static void password(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Finds the dialog's EditText by a depth-first walk of its view tree.
        editText(dialog.getWindow().getDecorView()).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    private static EditText editText(View v) {
        // Returns the first EditText in depth-first order, or null if the tree has none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    private static String toast() {
        // The app's toasts use a custom view, and the text is read from its toast_msg field.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }
}
