// Stand-in for Google Play services' GeofencingApi, reached as LocationServices.GeofencingApi (not served
// here; the real API needs the Google Play services app). It keeps the added fences and watches them
// against the platform LocationManager's GPS fixes: when a fix crosses into or out of a fence's circle, the
// fence's PendingIntent is sent with the transition and the triggering request ids, which GeofencingEvent
// reads back. A fence added again under the same request id replaces the old one. With the GPS provider off
// nothing is added and the status is GEOFENCE_NOT_AVAILABLE.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GeofencingApi {

    private static final String TAG = "GeofencingApi";
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;

    /** A fence with the intent it reports to; inside stays null until the first fix after adding. */
    private static final class Watched {
        final CircularGeofence fence;
        final PendingIntent pendingIntent;
        final boolean initialEnter;
        Boolean inside;

        Watched(CircularGeofence fence, PendingIntent pendingIntent, boolean initialEnter) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.initialEnter = initialEnter;
        }
    }

    private final Map<String, Watched> fences = new LinkedHashMap<>();
    private Context context;
    private LocationManager locationManager;

    private final android.location.LocationListener gpsListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }
    };

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        Looper looper = client.getContext().getMainLooper();
        Context appContext = client.getContext().getApplicationContext();
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new PendingResult<>(looper, new Status(GEOFENCE_NOT_AVAILABLE));
        }
        boolean initialEnter = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        for (Geofence geofence : request.getGeofences()) {
            fences.put(geofence.getRequestId(),
                    new Watched((CircularGeofence) geofence, pendingIntent, initialEnter));
        }
        if (locationManager == null) {
            context = appContext;
            locationManager = manager;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gpsListener, looper);
        }
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            check(last);
        }
        return new PendingResult<>(looper, Status.RESULT_SUCCESS);
    }

    private synchronized void check(Location location) {
        // transitions to report, grouped by the intent they go to and the transition type
        Map<PendingIntent, Map<Integer, ArrayList<String>>> reports = new LinkedHashMap<>();
        Iterator<Watched> it = fences.values().iterator();
        while (it.hasNext()) {
            Watched watched = it.next();
            boolean inside = watched.fence.contains(location);
            Boolean before = watched.inside;
            watched.inside = inside;
            int transition;
            if (before == null) {
                if (!inside || !watched.initialEnter) {
                    continue;
                }
                transition = Geofence.GEOFENCE_TRANSITION_ENTER;
            } else if (before != inside) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            } else {
                continue;
            }
            if (!watched.fence.watches(transition)) {
                continue;
            }
            Map<Integer, ArrayList<String>> byTransition = reports.get(watched.pendingIntent);
            if (byTransition == null) {
                byTransition = new LinkedHashMap<>();
                reports.put(watched.pendingIntent, byTransition);
            }
            ArrayList<String> ids = byTransition.get(transition);
            if (ids == null) {
                ids = new ArrayList<>();
                byTransition.put(transition, ids);
            }
            ids.add(watched.fence.getRequestId());
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> report : reports.entrySet()) {
            for (Map.Entry<Integer, ArrayList<String>> entry : report.getValue().entrySet()) {
                Intent fillIn = new Intent();
                fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, entry.getKey().intValue());
                fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_TRIGGERING_IDS, entry.getValue());
                try {
                    report.getKey().send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "geofence intent cancelled, its fences are removed", e);
                    removeFencesOf(report.getKey());
                }
            }
        }
        if (fences.isEmpty() && locationManager != null) {
            locationManager.removeUpdates(gpsListener);
            locationManager = null;
        }
    }

    private void removeFencesOf(PendingIntent pendingIntent) {
        Iterator<Watched> it = fences.values().iterator();
        while (it.hasNext()) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
    }
}
