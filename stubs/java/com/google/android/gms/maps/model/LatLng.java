// Stand-in for Google Maps' LatLng: a point as latitude and longitude in degrees (not served here; the real
// class comes with play-services-maps).
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
