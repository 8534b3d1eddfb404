// Stand-in for Google Play services' OnCompleteListener: told when a Task has finished, successfully or not
// (not served here; the real interface comes with play-services-tasks).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
