/*
 * Drives the login flow end to end under Robolectric against the backend from Screens.backend().
 * The tests check the stored preferences, the form fields sent with each request and the screens
 * that open. Each test starts from a reset backend and the default shared preferences, then logs
 * in through Screens.login, whose returned intent some tests use to start GroupsClass. The helpers
 * take started services and activities off the application's shadow queues, so the order of checks
 * within a test matters.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_groups;
import com.garmeno.ruba_pits.school_lastsuper.Firebase.PitsInstanceIDListenerService;
import com.garmeno.ruba_pits.school_lastsuper.Firebase.PitsRegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J4: log in, reopen, token registration with silent re-login, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Cleared per test because j2 asserts exactly one recorded login request, which holds only
        // if no earlier test's requests remain.
        Screens.backend().reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void j1_logInStoresTheLoginAndOpensTheGroups() {
        Screens.login("mona", "bus2024");

        assertTrue(prefs.getBoolean("hasLogin", false));
        assertEquals("mona", prefs.getString("userName", ""));
        assertEquals("bus2024", prefs.getString("pass", ""));
        assertEquals("Mona Haddad", prefs.getString("super_name", ""));
        Map<String, String> sent = Screens.backend().requests("login").get(0);
        assertEquals("mona", sent.get("USER"));
        assertEquals("", sent.get("query"));   // user and password go in the form body, not the URL
        assertTrue(sent.get("imei").matches("[0-9]+"));   // no phone permission: still a decimal device id
        // The id kept in prefs must equal the one sent, since j3 compares the registration request
        // against the stored value.
        assertEquals(sent.get("imei"), prefs.getString("imei", ""));
    }

    @Test
    public void j1_loginErrorsShowTheCodesMessages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText user = main.findViewById(R.id.txt_username);
        EditText pass = main.findViewById(R.id.txt_pass);

        // Validation runs in order: the first tap, with both fields empty, flags only the user
        // name, and once the user name is filled the same tap flags the password.
        main.findViewById(R.id.but_login).performClick();
        assertEquals("User name can't be empty", user.getError().toString());
        user.setText("mona");
        main.findViewById(R.id.but_login).performClick();
        assertEquals("Password can't be empty", pass.getError().toString());

        pass.setText("wrong");
        // A wrong password reaches the backend, and its refusal comes back as the custom toast
        // text that tap reads.
        assertEquals("الرجاء التأكد من اسم المستخدم وكلمة السر", tap(main));

        // the account is open on another device
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Screens.login("mona", "bus2024");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        // Clearing prefs drops hasLogin, which would otherwise send the new MainActivity straight
        // to the groups as in j2.
        prefs.edit().clear().commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.txt_username)).setText("mona");
        ((EditText) main.findViewById(R.id.txt_pass)).setText("bus2024");
        assertEquals("الحساب فعال لدى مشرف آخر, الرجاء مراجعة الادارة", tap(main));
        assertFalse(prefs.getBoolean("hasLogin", false));

        // With no active network the app must send nothing: the request count stays as it was and
        // only the plain no-internet toast appears.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int before = Screens.backend().requests("login").size();
        main.findViewById(R.id.but_login).performClick();
        assertEquals("No internet connections", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Screens.backend().requests("login").size());
    }

    /** Taps log in and waits for the custom message the login screen shows. */
    private static String tap(MainActivity main) {
        // Reset first so that until waits for this tap's toast and not one left from an earlier
        // tap.
        ShadowToast.reset();
        main.findViewById(R.id.but_login).performClick();
        Screens.until(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        // The message sits in the toast's custom view under toast_msg, so the plain toast text is
        // not used here.
        return ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    @Test
    public void j2_reopenWhileLoggedInGoesStraightToTheGroups() {
        Screens.login("mona", "bus2024");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // A stored login forwards to GroupsClass and finishes MainActivity without a second login
        // request.
        assertEquals(GroupsClass.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(1, Screens.backend().requests("login").size());
    }

    @Test
    public void j3_tokenRegistrationPromptsForTheNewerVersion() {
        GroupsClass groups = Robolectric.buildActivity(GroupsClass.class, Screens.login("huda", "school7")).setup().get();
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        shadowOf(app).grantPermissions(perms);
        // 18888 is the request code handed to GroupsClass's permission callback; with
        // READ_PHONE_STATE granted, this call starts PitsRegistrationIntentService.
        groups.onRequestPermissionsResult(18888, perms, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent started = startedService(PitsRegistrationIntentService.class);
        // The service is built from the very intent the app started, so it runs with the same
        // extras; its work ends in starting MyDialog.
        Robolectric.buildService(PitsRegistrationIntentService.class, started).create().startCommand(0, 1);
        Intent dialog = nextActivity(MyDialog.class);

        Map<String, String> sent = Screens.backend().requests("login_supervisor").get(0);
        assertEquals("huda", sent.get("USER"));
        assertEquals("school7", sent.get("PASS"));
        assertEquals("", sent.get("query"));
        assertEquals(PitsRegistrationIntentService.token, sent.get("key"));
        assertEquals("67", sent.get("version"));
        assertEquals(prefs.getString("imei", ""), sent.get("imei"));
        // The backend answers version 68 with android_imp 1, which the app passes to MyDialog and
        // also stores as google_play_v.
        assertEquals("68", dialog.getStringExtra("google_v"));
        assertEquals("1", dialog.getStringExtra("android_imp"));
        assertEquals("68", prefs.getString("google_play_v", ""));
        assertEquals("0", prefs.getString("type_super", ""));
        assertEquals("Huda Nasser", prefs.getString("super_name", ""));
        MyDialog prompt = Robolectric.buildActivity(MyDialog.class, dialog).setup().get();
        assertTrue(((TextView) prompt.findViewById(R.id.txt_msg)).getText().toString().endsWith("(68)"));
        assertEquals(View.GONE, prompt.findViewById(R.id.but_later).getVisibility());   // a required update

        // a token refresh starts the same registration
        Robolectric.buildService(PitsInstanceIDListenerService.class).create().startCommand(0, 1);
        // startedService throws when no such start is queued, so this call alone is the check.
        startedService(PitsRegistrationIntentService.class);
    }

    @Test
    public void j3_silentReLoginRefusedOpensTheLogoutDialog() {
        Robolectric.buildActivity(GroupsClass.class, Screens.login("mona", "bus2024")).setup();
        // Waits for the groups to be saved, so the emptiness check after logout shows that they
        // were removed.
        Screens.until(() -> !new Insert_groups(app).All_Groups().isEmpty());
        // The registration sends the value stored under password, as the PASS check below shows; a
        // value the backend refuses makes the re-login fail.
        prefs.edit().putString("password", "bus2023").commit();   // changed at the school since

        Robolectric.buildService(PitsInstanceIDListenerService.class).create().startCommand(0, 1);
        Robolectric.buildService(PitsRegistrationIntentService.class,
                startedService(PitsRegistrationIntentService.class)).create().startCommand(0, 1);

        Intent intent = nextActivity(LogoutDialog.class);
        // The dialog is started from a service, outside any activity, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("bus2023", Screens.backend().requests("login_supervisor").get(0).get("PASS"));

        // J4 from the dialog's OK
        LogoutDialog dialog = Robolectric.buildActivity(LogoutDialog.class, intent).setup().get();
        dialog.findViewById(R.id.but_ok).performClick();
        assertTrue(new Insert_groups(app).All_Groups().isEmpty());
        assertLoggedOut(dialog);
    }

    /** The login is gone, the login screen opens and stays, asking for the login again. */
    private void assertLoggedOut(Activity from) {
        assertFalse(prefs.getBoolean("hasLogin", true));
        assertTrue(from.isFinishing());
        Intent next;
        // Skips queued intents that have no component, such as the permission request, until it
        // reaches the activity start.
        do next = shadowOf(from).getNextStartedActivity(); while (next.getComponent() == null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // With hasLogin gone, MainActivity stays open instead of forwarding as in j2.
        assertFalse(main.isFinishing());
        Intent asked;
        while ((asked = shadowOf(main).getNextStartedActivity()) != null)
            assertNull(asked.getComponent());   // only the permission request, no Groups screen
    }

    private Intent startedService(Class<?> cls) {
        Intent i;
        // Each intent read here is taken off the queue, so starts before the match are dropped and
        // a later call sees only newer starts.
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private Intent nextActivity(Class<?> cls) {
        // One-slot array, because the lambda can only write through an effectively final
        // reference; non-matching starts are consumed while polling.
        Intent[] next = new Intent[1];
        Screens.until(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
                next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }
}
