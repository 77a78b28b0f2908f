// Stand-in for the maker's base framework (com.melnelor.bdf), which no registry serves.
package com.melnelor.bdf.base.common.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class EncryptHelper {

    /**
     * A one-way SHA-256 digest in hex: the same text always gives the same cipher.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
