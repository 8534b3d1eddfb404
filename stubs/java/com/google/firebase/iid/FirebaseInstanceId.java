// Stand-in for Firebase's FirebaseInstanceId (not served here; the real one gets its token from the Firebase
// servers). The token is made here from a random UUID, once per process, and a new one is made after
// deleteInstanceId().
package com.google.firebase.iid;

import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return CompletedTask.forResult(new InstanceIdResult(token));
    }

    /** Drops the token; the next getInstanceId() makes a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
