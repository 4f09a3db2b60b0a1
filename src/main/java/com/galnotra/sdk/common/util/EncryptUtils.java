package com.galnotra.sdk.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encrypts the passwords that register, reset and login send. The result is the same for the
 * same password, as the server compares what it was sent.
 */
public class EncryptUtils {

    /**
     * @return the lowercase hex MD5 of the UTF-8 bytes of plain
     */
    public static String encrypt(String plain) {
        try {
            // A null plain throws NullPointerException. The 16 digest bytes give 32 hex
            // characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask keeps a negative byte as two digits: -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
