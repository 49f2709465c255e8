/*
 * Encrypts the UTF-8 bytes of data under the UTF-8 bytes of key using Blowfish in ECB mode with
 * PKCS5 padding, and returns the result as two lower-case hex digits per byte.
 */
package com.prilavia.iptv.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish/ECB/PKCS5Padding encryption with the result written as lower-case hex.
 */
public class Blowfish {
    private static final String ALGORITHM = "Blowfish";

    public static String encryptToHex(String key, String data)
            throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance(ALGORITHM + "/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));

        StringBuilder sb = new StringBuilder();
        // Padding fills to 8-byte blocks, so 5 bytes of data give 8 bytes, which is 16 hex
        // characters.
        for (byte b : cipher.doFinal(data.getBytes("UTF-8"))) {
            // & 0xff maps the signed byte to 0..255, so -1 prints "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
