// Stand-in for Google Play services' Geofence: a circle around a point, watched for the device entering or
// leaving it (not served here; the real class comes with play-services-location). GeofencingApi watches
// the circles against the platform GPS fixes.
package com.google.android.gms.location;

public interface Geofence {

    long NEVER_EXPIRE = -1L;
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;

    String getRequestId();

    final class Builder {

        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radiusMeters;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            return new CircularGeofence(requestId, latitude, longitude, radius, transitionTypes);
        }
    }
}
