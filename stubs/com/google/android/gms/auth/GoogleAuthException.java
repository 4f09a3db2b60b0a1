/*
 * STAND-IN for Google Play services (play-services-games is not served): a plain sign-in stand-in
 * with the members the SDK calls. The player's Google account is the device's account of type
 * "com.google" in Android's AccountManager; ids and tokens are computed from it and the scope.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
