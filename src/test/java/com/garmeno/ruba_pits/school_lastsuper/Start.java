package com.garmeno.ruba_pits.school_lastsuper;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start: brings up the backend stand-in, opens the manifest's launcher activity and writes a PNG of it.
 *  Run by the README's start command only (surefire leaves it out of the test run). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Screens.backend();
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
        Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"[^>]*>\\s*<intent-filter>\\s*"
                + "<action android:name=\"android.intent.action.MAIN\" />\\s*"
                + "<category android:name=\"android.intent.category.LAUNCHER\" />").matcher(manifest);
        m.find();
        String name = m.group(1).startsWith(".") ? "com.garmeno.ruba_pits.school_lastsuper" + m.group(1) : m.group(1);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        Screens.png(activity, System.getProperty("start.png", "target/start.png"));
    }
}
