// Stand-in for Google Play services' location LocationListener: receives the fixes asked for with
// FusedLocationProviderApi.requestLocationUpdates (not served here; the real interface comes with
// play-services-location).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
