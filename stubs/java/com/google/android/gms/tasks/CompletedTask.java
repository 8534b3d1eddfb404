// Part of the stand-in for Google Play services' tasks (not served here; the real ones come with
// play-services-tasks): a Task that has already finished with a result. Listeners are called on the main
// looper, one post each.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class CompletedTask<TResult> extends Task<TResult> {

    private final TResult result;

    private CompletedTask(TResult result) {
        this.result = result;
    }

    public static <TResult> CompletedTask<TResult> forResult(TResult result) {
        return new CompletedTask<>(result);
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Override
    public TResult getResult() {
        return result;
    }

    @Override
    public Exception getException() {
        return null;
    }

    @Override
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(CompletedTask.this);
            }
        });
        return this;
    }
}
