/*
 * STAND-IN for Google Play services (play-services-games is not served): a plain sign-in stand-in
 * with the members the SDK calls. The player's Google account is the device's account of type
 * "com.google" in Android's AccountManager; ids and tokens are computed from it and the scope.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** The stable numeric id of the Google account of that name. */
    public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
        return new BigInteger(1, digest("id:" + accountName)).toString().substring(0, 21);
    }

    /** A token for the account and the scope. */
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException, IOException {
        // Never throws or checks the thread, unlike Play services, which refuses calls from the
        // main thread.
        return "ya29." + new BigInteger(1, digest("token:" + accountName + ":" + scope)).toString(16);
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
