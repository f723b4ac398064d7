package com.syrolia.rpm.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the activation code of a device from the application secret, the device serial and
 * two constants. The code is the given number of groups of four upper-case hex digits.
 */
public final class TokenHasher {

    private final int groups;

    public TokenHasher(int groups) {
        this.groups = groups;
    }

    public String computeToken(byte[] key, String serial, String salt, String tag) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Every code depends on this update order; changing it changes all derived codes.
            md.update(key);
            md.update(serial.getBytes(StandardCharsets.UTF_8));
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            md.update(tag.getBytes(StandardCharsets.UTF_8));
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            // Takes the first groups * 2 digest bytes, two per group. Three groups give the form
            // XXXX-XXXX-XXXX. More than 16 groups would exceed the 32-byte digest and throw.
            for (int i = 0; i < groups * 2; i++) {
                if (i > 0 && i % 2 == 0) {
                    sb.append('-');
                }
                sb.append(String.format("%02X", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
