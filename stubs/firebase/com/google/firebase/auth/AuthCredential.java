/*
 * A plain stand-in for Firebase Authentication's credential: it only carries the provider's tokens
 * to the stand-in FirebaseAuth.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
