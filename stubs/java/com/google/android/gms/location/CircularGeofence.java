// Part of the stand-in for Google Play services' geofencing (not served here): the Geofence that
// Geofence.Builder makes, holding its circle for GeofencingApi. Fences rebuilt from a transition intent by
// GeofencingEvent carry their request id only.
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

final class CircularGeofence implements Geofence {

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expiresAt;
    private final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius, long expiresAt,
                     int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiresAt = expiresAt;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distance);
        return distance[0] <= radius;
    }

    boolean isExpired() {
        return expiresAt != NEVER_EXPIRE && SystemClock.elapsedRealtime() >= expiresAt;
    }

    boolean watches(int transition) {
        return (transitionTypes & transition) != 0;
    }
}
