// Stand-in for Google Play services' Api: the token naming a service API that a GoogleApiClient is built
// with, as LocationServices.API (not served here; the real class comes with play-services-base).
package com.google.android.gms.common.api;

public final class Api {
}
