/*
 * A plain stand-in for Firebase Authentication's Google provider: it wraps the Google id token in
 * a credential for the stand-in FirebaseAuth.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
