package com.google.firebase.iid;

/**
 * Stand-in for the Firebase instance id result (firebase-iid): the token that FirebaseInstanceId.getInstanceId
 * hands out.
 */
public interface InstanceIdResult {

    String getToken();
}
