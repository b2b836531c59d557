/*
 * A plain stand-in for Firebase Authentication (not served here): no account service is reached.
 * It accepts the credential locally and answers with an already successful Task, so the caller's
 * completion listener runs on to its own login request. Only the members the app uses.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Listener type of the real API; the app only declares a field of it. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Always succeeds. Real Firebase fails the Task for rejected credentials.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forResult(new AuthResult(credential));
    }
}
