/*
 * Turns a byte array into letters A to P, two per byte, so the output is always twice the input
 * length; an empty array gives an empty string.
 */
package com.base.library.util;

/**
 * Writes bytes in the letter format that DRSdkInfo.decode(String) reads: each byte, xor 0x7f,
 * becomes two letters from 'A', high half first.
 */
public class ByteEncoder {

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Example: byte 0x41 xor 0x7f is 0x3e, whose high half 3 gives 'D' and low half 14
            // gives 'O', so the byte becomes "DO".
            int v = (b & 0xff) ^ 0x7f;
            sb.append((char) ('A' + (v >> 4))).append((char) ('A' + (v & 0x0f)));
        }
        return sb.toString();
    }
}
