// Stand-in for Google Play services' PendingResult: the result of an API call, handed to a ResultCallback on
// the client's main looper (not served here; the real class comes with play-services-base). The stand-in
// APIs finish their work at once, so the result is known when this object is made.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final Handler handler;
    private final R result;

    public PendingResult(Looper looper, R result) {
        this.handler = new Handler(looper);
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
