/*
 * Derives the device id's check value as the 32-character lower-case hex MD5 of the given device
 * info.
 */
package com.zallefen.jokes.util;

public class CheckSumDID {

    /**
     * The device id's check value: the MD5 of the device info.
     */
    public static String checkSum(String deviceInfo) {
        return MD5.getMD5str(deviceInfo);
    }
}
