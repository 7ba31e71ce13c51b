/*
 * Copies a byte range into a new array of length to - from, padding with zeros past the source
 * end.
 */
package com.seldatix.earthonline.livewebcams.util;

public class ByteUtils {

    public static byte[] copyOfRange(byte[] original, int from, int to) {
        if (from > to) {
            throw new IllegalArgumentException();
        }
        int originalLength = original.length;
        if (from < 0 || from > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int newLength = to - from;
        // Only existing bytes are copied; e.g. length 5, from 3, to 8 gives a 5-byte array holding
        // 2 copied bytes and 3 zeros.
        int copyLength = Math.min(newLength, originalLength - from);
        byte[] copy = new byte[newLength];
        System.arraycopy(original, from, copy, 0, copyLength);
        return copy;
    }

}
