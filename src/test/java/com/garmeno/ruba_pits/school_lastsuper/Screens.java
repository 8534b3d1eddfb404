package com.garmeno.ruba_pits.school_lastsuper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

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

    public static Backend backend() {
        return Backend.start(System.getProperty("standin.data", "stubs/data.json"));
    }

    /** Runs the main looper, where background work hands its results, until the condition holds (15 s at most). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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

    /**
     * The app targets SDK 28, where the platform still takes GpsStatus listeners (the tracking service adds one);
     * Robolectric refuses them on SDK 31+ whatever the target. Use with @Config(shadows = Screens.GpsStatusHost.class).
     */
    @Implements(LocationManager.class)
    public static class GpsStatusHost extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }
}
