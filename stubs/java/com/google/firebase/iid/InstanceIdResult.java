// Stand-in for Firebase's InstanceIdResult: the token that FirebaseInstanceId.getInstanceId() hands back (not
// served here; the real class comes with firebase-iid).
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
