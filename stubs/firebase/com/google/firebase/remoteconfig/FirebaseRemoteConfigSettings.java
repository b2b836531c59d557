// A plain stand-in for Firebase Remote Config's settings, which are not served as a Maven package
// here. SplashAct only builds the default settings, so it holds nothing.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    /**
     * Has no setters, unlike Firebase's builder.
     */
    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
