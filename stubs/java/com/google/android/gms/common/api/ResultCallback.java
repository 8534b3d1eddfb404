// Stand-in for Google Play services' ResultCallback: receives the result of a PendingResult (not served here;
// the real interface comes with play-services-base).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
