// Stand-in for Google Play services' LocationServices: the location API token for GoogleApiClient and the
// fused location and geofencing entry points (not served here; the real services need the Google Play
// services app). Both entry points work on the platform LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
