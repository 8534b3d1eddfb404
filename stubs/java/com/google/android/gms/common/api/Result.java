// Stand-in for Google Play services' Result: what a PendingResult delivers, carrying its Status (not served
// here; the real interface comes with play-services-base).
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
