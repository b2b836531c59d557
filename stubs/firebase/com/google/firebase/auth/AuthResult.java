/*
 * A plain stand-in for Firebase Authentication's sign-in result: the app only checks that the
 * Task succeeded, so it holds nothing but the accepted credential.
 */
package com.google.firebase.auth;

public class AuthResult {
    final AuthCredential credential;

    AuthResult(AuthCredential credential) {
        this.credential = credential;
    }
}
