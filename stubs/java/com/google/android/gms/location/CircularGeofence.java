// Part of the stand-in for Google Play services' geofencing (not served here): the Geofence that
// Geofence.Builder makes, holding its circle for GeofencingApi. Fences rebuilt from a transition intent by
// GeofencingEvent carry their request id only.
package com.google.android.gms.location;

import android.location.Location;

final class CircularGeofence implements Geofence {

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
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

    boolean watches(int transition) {
        return (transitionTypes & transition) != 0;
    }
}
