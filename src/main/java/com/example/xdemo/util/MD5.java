/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters.
 */
package com.example.xdemo.util;

import java.security.MessageDigest;

public class MD5 {
    /**
     * @return text 按 charset 编码后的 MD5，小写十六进制
     */
    public static String Encrypt(String text, String charset) throws Exception {
        // An unknown charset name throws UnsupportedEncodingException, which is passed up through
        // throws Exception.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking gives a value from 0 to 255 that prints as exactly two digits; for example
            // -1 becomes ff and 10 becomes 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
