// Stand-in for Google Play services' ConnectionResult: the outcome code of a Play services check or of a
// GoogleApiClient connection (not served here; the real class comes with play-services-base).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
}
