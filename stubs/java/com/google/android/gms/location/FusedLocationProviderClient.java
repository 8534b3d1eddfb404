// Stand-in for Google Play services' FusedLocationProviderClient (not served here; the real client needs the
// Google Play services app). The app only declares a field of this type and never makes one, so the
// stand-in is the type alone; fixes come through LocationServices.FusedLocationApi.
package com.google.android.gms.location;

public final class FusedLocationProviderClient {

    private FusedLocationProviderClient() {
    }
}
