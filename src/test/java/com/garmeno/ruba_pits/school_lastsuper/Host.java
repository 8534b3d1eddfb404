package com.garmeno.ruba_pits.school_lastsuper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.util.DataSource;

/**
 * Where Robolectric's host falls short of a device the app runs on, these shadows fill in, for every test
 * (registered in robolectric.properties).
 */
public class Host {

    /**
     * The app targets SDK 28, where the platform still takes GpsStatus listeners (the tracking service adds one);
     * Robolectric refuses them on SDK 31+ whatever the target.
     */
    @Implements(LocationManager.class)
    public static class Gps extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    /**
     * The host plays no sound it has not been told of: MediaPlayer.create gives null, and so does
     * RingtoneManager.getRingtone (its player can't take the sound); a device plays any.
     * Here every sound gets Robolectric's default length (1 s, ready at once) unless a test says otherwise.
     */
    @Implements(MediaPlayer.class)
    public static class Sounds extends ShadowMediaPlayer {
        @Override
        public void doSetDataSource(DataSource dataSource) {
            if (getMediaInfo(dataSource) == null)
                addMediaInfo(dataSource, new MediaInfo());
            super.doSetDataSource(dataSource);
        }
    }

    /** The host starts every volume at 0, so a Ringtone stays silent; a device's are part way up. */
    @Implements(AudioManager.class)
    public static class Volumes extends ShadowAudioManager {
        public Volumes() {
            setStreamVolume(5);
        }
    }

    /** A device's PendingIntent keeps a copy of the intent it is made from; the host keeps the caller's object. */
    @Implements(PendingIntent.class)
    public static class Intents extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
        }
    }
}
