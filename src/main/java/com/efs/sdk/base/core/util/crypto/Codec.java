/*
 * Encoding helpers built on Android's Base64, MessageDigest and URLEncoder. encodeBase64 and
 * decodeBase64 use the same URL-safe, unpadded, unwrapped flags, so their output and input match.
 * digestHex returns a lowercase hex digest of text or of bytes, and urlEncode percent-encodes
 * text. Failures give an empty string instead of an exception, so callers cannot tell a failure
 * from empty input. Digest, format and charset names in the String paths come from the strings
 * table through decode.
 */
package com.efs.sdk.base.core.util.crypto;

import android.util.Base64;

import com.efs.sdk.base.core.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class Codec {
    private static short[] strings = {761, 752, 641, 7093, 7072, 7075, 7074, 7144, 3920, 3923, 3910, 3867, 3927, 3924, 3910,
            3920, 3610, 3603, 3650, 3671, 3602, 3589, 3589, 3608, 3589, 6794, 6795, 6809, 6898, 6887, 4625, 4626, 4615,
            4698, 4630, 4629, 4615, 4625, 8131, 8132, 8154, 8179, 8152, 8149, 8153, 8146, 8147, 8086, 8147, 8132, 8132,
            8153, 8132, 6256, 6259, 6246, 6203, 6263, 6260, 6246, 6256, 9445, 9444, 9442, 9454, 9445, 9444, 9377, 9444,
            9459, 9459, 9454, 9459};

    public static String encodeBase64(byte[] data) {
        // new String uses the default charset, which is enough here because Base64 output is plain
        // ASCII.
        return new String(Base64.encode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }

    public static String decodeBase64(byte[] data) {
        try {
            // Catching Throwable turns malformed input, which Base64.decode rejects with
            // IllegalArgumentException, into a logged "" result.
            return new String(Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        } catch (Throwable t) {
            Log.e(decode(53, 61, 6165), decode(61, 73, 9345), t);
            return "";
        }
    }

    public static String digestHex(String text) {
        String result = "";
        // Null or empty text skips hashing and returns "".
        if (text != null && text.length() > 0) {
            try {
                byte[] digest = MessageDigest.getInstance(decode(0, 3, 692)).digest(text.getBytes());
                // Signum 1 makes the digest a non-negative number, so the hex format prints no
                // minus sign.
                BigInteger number = new BigInteger(1, digest);
                result = String.format(Locale.CHINA, decode(3, 8, 7056), number);
            } catch (NoSuchAlgorithmException e) {
                Log.e(decode(8, 16, 3893), decode(16, 25, 3703), e);
            }
        }
        return result;
    }

    /**
     * MD5 of the bytes as 32 lowercase hex digits; "" for null or empty input.
     */
    public static String digestHex(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        try {
            // %032x left-pads with zeros because BigInteger drops leading zero bytes: a digest
            // starting with byte 0x00 would otherwise print only 30 digits.
            return String.format(Locale.CHINA, "%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            // Unlike the String overload, this failure is not logged.
            return "";
        }
    }

    public static String urlEncode(String text) {
        try {
            // The charset name is rebuilt from the table; an unknown charset lands in the catch
            // and yields "".
            return URLEncoder.encode(text, decode(25, 30, 6879));
        } catch (UnsupportedEncodingException e) {
            Log.e(decode(30, 38, 4724), decode(38, 53, 8118), e);
            return "";
        }
    }

    // Rebuilds a string by XOR-ing a slice of the table with the key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        // Output length is end - start; each char is one table entry XOR-ed with key.
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}
