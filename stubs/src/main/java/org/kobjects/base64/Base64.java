/*
 * Stand-in for the kobjects Base64 class (org.kobjects.base64, shipped with ksoap2-android),
 * which no Maven registry serves. Written for this project from util/ZLibUtils: encode and
 * decode handed on to java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Whitespace (line breaks in wrapped text) is skipped; other bad input throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        StringBuilder clean = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                clean.append(c);
            }
        }
        return java.util.Base64.getDecoder().decode(clean.toString());
    }
}
