/*
 * Reacts to an InstanceID token change by starting PitsRegistrationIntentService, which fetches
 * the new token and sends it to the server.
 */
package com.garmeno.ruba_pits.school_lastsuper.Firebase;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PitsInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = PitsInstanceIDListenerService.class.getName();

    /**
     * Called if InstanceID token is updated; starts the registration service.
     */
    @Override
    public void onTokenRefresh() {

        Intent intent = new Intent(this, PitsRegistrationIntentService.class);
        startService(intent);
    }
}
