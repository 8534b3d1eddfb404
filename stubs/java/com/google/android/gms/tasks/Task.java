// Stand-in for Google Play services' Task: the outcome of an asynchronous call, a result or an exception
// (not served here; the real class comes with play-services-tasks). The stand-in calls finish at once
// (see CompletedTask); listeners are still told on the main thread, as with the real tasks.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
