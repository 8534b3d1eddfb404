// Stand-in for Google Play services' GoogleApiClient: the connection to the Play services APIs it is built
// with (not served here; the real client needs the Google Play services app). The APIs stand in on this
// device's own services (see LocationServices), so connect() succeeds the way the real client reports it:
// later, on the main looper of the context, through onConnected(null). Only when the device has no location
// service does it report onConnectionFailed.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler;
    private volatile boolean connecting;
    private volatile boolean connected;

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            if (!connecting) {
                return;
            }
            connecting = false;
            if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
                ConnectionResult result = new ConnectionResult();
                for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                    listener.onConnectionFailed(result);
                }
                return;
            }
            connected = true;
            for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        this.failedListeners = new ArrayList<>(builder.failedListeners);
        this.handler = new Handler(context.getMainLooper());
    }

    public Context getContext() {
        return context;
    }

    /** Starts connecting; the result arrives later on the main looper. Does nothing while connecting or connected. */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(connectTask);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        handler.removeCallbacks(connectTask);
        connecting = false;
        connected = false;
    }
}
