/*
 * Encodes text as Base64 that can go in a URL.
 */
package com.base.library.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncodeUtils {

    /**
     * URL-safe Base64 of the text's UTF-8 bytes, with no padding or line breaks; null gives "".
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        // Example: "hi" has bytes 0x68 0x69 and encodes to "aGk"; with padding it would be "aGk=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
