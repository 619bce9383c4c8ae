/*
 * Encrypts and decrypts byte arrays with a caller-supplied key, can put a 16-byte length header in
 * front of the data before encrypting, and sends bytes to a URL over HTTP. uploadData sends a body
 * as given and returns the response bytes. uploadFile reads a whole file and sends it between an
 * encoded prefix that contains the name and an encoded tail, trying twice. The cipher names,
 * request methods, header names and values and log texts all come from decodeString reading slices
 * of the shared STRING_DATA table, so every call site's bounds depend on that table's layout.
 * Network and file failures go to FileUtils.handleException and come back as null or false, not as
 * exceptions; only the cipher methods throw.
 */
package com.uc.crashsdk.crypto;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CrashCipher {
    /**
     * Always adds the length header before encrypting; decrypting the result with crypt(...,
     * false) gives back the header followed by the data.
     */
    public static byte[] encrypt(byte[] input, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return doCrypt(input, key, true, false);
    }

    /**
     * Works on input exactly as given in both directions, with no header added.
     */
    public static byte[] crypt(byte[] input, byte[] key, boolean encrypt) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return doCrypt(input, key, encrypt, true);
    }

    /**
     * Gives the same result as crypt(input, key, true).
     */
    public static byte[] encryptWithoutHeader(byte[] input, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return doCrypt(input, key, true, true);
    }

    // When encrypting without "raw", the input is first prefixed with a 16-byte length header.
    private static byte[] doCrypt(byte[] input, byte[] key, boolean encrypt, boolean raw) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The IV is fixed at sixteen zero bytes for both directions, so the same key and input
        // always give the same output, and decryption needs no IV from the caller.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // The key bytes are used as given; a length the decoded algorithm does not accept makes
        // init throw InvalidKeyException to the caller.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, decodeString(466, 469, 1685));
        // If the decoded transformation is not available, getInstance throws
        // NoSuchAlgorithmException or NoSuchPaddingException, and the exception propagates out of
        // all three public methods.
        Cipher cipher = Cipher.getInstance(decodeString(469, 489, 7257));
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        if (encrypt) {
            if (!raw) {
                input = addLengthHeader(input);
            }
            return cipher.doFinal(input);
        }
        // Decryption returns the doFinal output unchanged; any length header written by encrypt
        // stays at the front for the caller to read.
        return cipher.doFinal(input);
    }

    // Prepends 16 bytes: the little-endian data length followed by zero padding.
    private static byte[] addLengthHeader(byte[] data) {
        // The result is always 16 bytes longer than data; an empty input gives a 16-byte array
        // that holds only the header.
        byte[] result = new byte[(data.length + 16)];
        int length = data.length;
        // Only the low 32 bits of the length are stored, least significant byte first; a 300-byte
        // input gives bytes 44, 1, 0, 0, because 300 = 1*256 + 44.
        result[0] = (byte) ((length >> 0) & 255);
        result[1] = (byte) ((length >> 8) & 255);
        result[2] = (byte) ((length >> 16) & 255);
        result[3] = (byte) ((length >> 24) & 255);
        for (int i = 4; i < 16; i++) {
            result[i] = 0;
        }
        // The data starts at offset 16, right after the four length bytes and twelve zero bytes.
        System.arraycopy(data, 0, result, 16, data.length);
        return result;
    }

    public static byte[] getMagic() {
        // A new array is built on each call, so a caller can change it without affecting later
        // calls.
        return new byte[]{48, 25, 6, 55};
    }

    /**
     * Returns the full response body on status 200, or null on any other status or any failure.
     * reportError chooses whether a failure is also passed to FileUtils.handleException.
     */
    public static byte[] uploadData(String urlStr, byte[] data, boolean reportError) {
        HttpURLConnection httpUrlConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            httpUrlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            // Connect and read each time out after 5 seconds; the timeout exception is caught
            // below and turned into null.
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setReadTimeout(5000);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestMethod(decodeString(403, 407, 9753));
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestProperty(decodeString(407, 419, 4551), decodeString(419, 452, 4740));
            // This header carries data.length in decimal, so the bytes written next must be
            // exactly data.
            httpUrlConnection.setRequestProperty(decodeString(452, 466, 5240), String.valueOf(data.length));
            outputStream = httpUrlConnection.getOutputStream();
            outputStream.write(data);
            // Any status other than 200 returns null without reading the body; the finally block
            // still closes the streams and disconnects.
            if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            inputStream = httpUrlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            // available() only sizes the first buffer; the loop keeps reading until end of stream
            // whatever it returned.
            byteArrayOutputStream = new ByteArrayOutputStream(inputStream.available());
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable th) {
            if (reportError) {
                FileUtils.handleException(th);
            }
            return null;
        } finally {
            // Runs on all three return paths: success, status other than 200, and exception.
            FileUtils.closeQuietly(outputStream);
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(byteArrayOutputStream);
            if (httpUrlConnection != null) {
                try {
                    // Errors from disconnect are ignored so that cleanup cannot replace the
                    // method's return value.
                    httpUrlConnection.disconnect();
                } catch (Throwable th) {
                }
            }
        }
    }

    public static void copyFourBytes(byte[] dest, int offset, byte[] src) {
        // assertionsDisabled is true, so this check never runs and no AssertionError is thrown;
        // only src[0..3] are read.
        if (!assertionsDisabled && src.length != 4) {
            throw new AssertionError();
        } else {
            for (int i = 0; i < 4; i++) {
                // Copies src[0..3] into dest[offset..offset+3]. dest needs room up to offset+4,
                // and src needs at least four elements, or ArrayIndexOutOfBoundsException reaches
                // the caller.
                dest[offset + i] = src[i];
            }
        }
    }

    // On a read error the buffer read so far is returned.
    private static byte[] readFile(File file) {
        // Missing paths and directories return null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        byte[] content = null;
        try {
            // file.length() is narrowed to int. A length that wraps to a negative value makes the
            // allocation below throw; the exception is caught and content stays null.
            int length = (int) file.length();
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            // If the file shrinks after its length is taken, the loop stops at end of stream and
            // the unread tail stays zero-filled.
            content = new byte[length];
            int i = 0;
            while (i < length) {
                // read may return fewer bytes than asked, so i moves forward by the actual count
                // until length bytes are in or the stream ends.
                int read = bufferedInputStream.read(content, i, length - i);
                if (-1 == read) {
                    break;
                }
                i += read;
            }
        } catch (Exception e) {
            FileUtils.handleException(e);
        } finally {
            FileUtils.closeQuietly(bufferedInputStream);
            FileUtils.closeQuietly(fileInputStream);
        }
        return content;
    }

    public static boolean uploadFile(File file, String name, String url) {
        // Makes two attempts at most. The log line runs after each failed attempt, the second
        // included, before false is returned.
        for (int i = 0; i < 2; i++) {
            if (tryUploadFile(file, name, url)) {
                return true;
            }
            Logger.d(decodeString(18, 26, 981), decodeString(0, 18, 2634) + name);
        }
        return false;
    }

    private static boolean tryUploadFile(File file, String name, String url) {
        try {
            byte[] content = readFile(file);
            // A missing, unreadable or empty file counts as a failed attempt, so uploadFile tries
            // it a second time before giving up.
            if (content == null || content.length == 0) {
                return false;
            }
            return uploadBytes(content, name, url);
        } catch (Exception e) {
            FileUtils.handleException(e);
            return false;
        }
    }

    private static boolean uploadBytes(byte[] data, String name, String url) {
        // The decoded tag is reused for both log lines below about the response.
        String logTag = decodeString(26, 34, 2045);
        Logger.log(decodeString(34, 47, 2487) + url);
        OutputStream outputStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // Connect times out after 10 seconds and read after 60 seconds, longer than in
            // uploadData.
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod(decodeString(47, 51, 6245));
            httpURLConnection.setUseCaches(false);
            // The body is sent in three parts: this prefix, then the file bytes, then bodyTail.
            // The prefix joins fixed decoded pieces, with name placed after the third piece.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(decodeString(51, 87, 8525));
            stringBuilder.append(decodeString(87, 131, 8110));
            stringBuilder.append(decodeString(131, 142, 4097));
            stringBuilder.append(name);
            stringBuilder.append(decodeString(142, 145, 6821));
            stringBuilder.append(decodeString(145, 185, 308));
            stringBuilder.append(decodeString(185, 187, 6813));
            String bodyTail = decodeString(187, 227, 4964);
            // 40 is the length of bodyTail
            int length = (stringBuilder.length() + 40) + data.length;
            httpURLConnection.setRequestProperty(decodeString(227, 239, 2936), decodeString(239, 301, 6162));
            // The name is sent twice: once in this header, after a decoded prefix value, and once
            // inside the body prefix.
            httpURLConnection.setRequestProperty(decodeString(301, 320, 5050), decodeString(320, 353, 9240) + name);
            httpURLConnection.setRequestProperty(decodeString(353, 367, 8367), String.valueOf(length));
            outputStream = httpURLConnection.getOutputStream();
            // The three writes must follow the order used to compute length, because the header
            // announces their total.
            outputStream.write(stringBuilder.toString().getBytes());
            outputStream.write(data);
            outputStream.write(bodyTail.getBytes());
            int responseCode = httpURLConnection.getResponseCode();
            // The status is logged before it is checked, so failed uploads also leave a log line.
            Logger.d(logTag, decodeString(367, 382, 8247) + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // From here on, success needs status 200 and a body that can be read to the end; the
            // content of the body is only logged.
            inputStream = httpURLConnection.getInputStream();
            byte[] buffer = new byte[1024];
            byteArrayOutputStream = new ByteArrayOutputStream(inputStream.available());
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byte[] response = byteArrayOutputStream.toByteArray();
            if (response == null) {
                return false;
            }
            // The whole response body is logged after decoding it with the default charset.
            Logger.d(logTag, decodeString(382, 403, 8316) + new String(response));
            return true;
        } catch (Throwable th) {
            // Unlike uploadData, every failure here is reported to FileUtils.handleException
            // before false is returned.
            FileUtils.handleException(th);
            return false;
        } finally {
            FileUtils.closeQuietly(outputStream);
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(byteArrayOutputStream);
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Throwable th) {
                }
            }
        }
    }

    // XOR-decodes the slice [start, end) of STRING_DATA with the given key.
    private static String decodeString(int start, int end, int xorKey) {
        // Requires 0 <= start <= end <= STRING_DATA.length; for example, start 18 and end 26 give
        // an 8-char string.
        char[] result = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            // Each stored short is XORed with xorKey and cast to char, so only the low 16 bits of
            // the result are kept.
            result[i] = (char) (xorKey ^ STRING_DATA[start + i]);
        }
        return new String(result);
    }

    private static String defaultString = "";
    /**
     * Holds the encoded characters for every decodeString call, in slices picked out by position.
     * Inserting or removing a value shifts every later slice, and each call site's bounds and key
     * would then decode different text.
     */
    private static short[] STRING_DATA = new short[]{(short) 2623, (short) 2618, (short) 2598, (short) 2597, (short) 2603, (short) 2606, (short) 2666, (short) 2622, (short) 2616, (short) 2611, (short) 2666, (short) 2603, (short) 2605, (short) 2603, (short) 2595, (short) 2596, (short) 2672, (short) 2666, (short) 950, (short) 935, (short) 948, (short) 934, (short) 957, (short) 934, (short) 945, (short) 958, (short) 1950, (short) 1935, (short) 1948, (short) 1934, (short) 1941, (short) 1934, (short) 1945, (short) 1942, (short) 2530, (short) 2503, (short) 2523, (short) 2520, (short) 2518, (short) 2515, (short) 2526, (short) 2521, (short) 2512, (short) 2455, (short) 2499, (short) 2520, (short) 2455, (short) 6197, (short) 6186, (short) 6198, (short) 6193, (short) 8544, (short) 8544, (short) 8544, (short) 8544, (short) 8544, (short) 8544, (short) 8544, (short) 8544, (short) 8544, (short) 8544, (short) 8544, (short) 8544, (short) 8484, (short) 8503, (short) 8476, (short) 8575, (short) 8564, (short) 8573, (short) 8486, (short) 8453, (short) 8485, (short) 8571, (short) 8490, (short) 8574, (short) 8468, (short) 8483, (short) 8575, (short) 8452, (short) 8488, (short) 8500, (short) 8455, (short) 8462, (short) 8482, (short) 8494, (short) 8512, (short) 8519, (short) 8173, (short) 8129, (short) 8128, (short) 8154, (short) 8139, (short) 8128, (short) 8154, (short) 8067, (short) 8170, (short) 8135, (short) 8157, (short) 8158, (short) 8129, (short) 8157, (short) 8135, (short) 8154, (short) 8135, (short) 8129, (short) 8128, (short) 8084, (short) 8078, (short) 8136, (short) 8129, (short) 8156, (short) 8131, (short) 8067, (short) 8138, (short) 8143, (short) 8154, (short) 8143, (short) 8085, (short) 8078, (short) 8128, (short) 8143, (short) 8131, (short) 8139, (short) 8083, (short) 8076, (short) 8136, (short) 8135, (short) 8130, (short) 8139, (short) 8076, (short) 8085, (short) 4129, (short) 4199, (short) 4200, (short) 4205, (short) 4196, (short) 4207, (short) 4192, (short) 4204, (short) 4196, (short) 4156, (short) 4131, (short) 6791, (short) 6824, (short) 6831, (short) 375, (short) 347, (short) 346, (short) 320, (short) 337, (short) 346, (short) 320, (short) 281, (short) 352, (short) 333, (short) 324, (short) 337, (short) 270, (short) 276, (short) 341, (short) 324, (short) 324, (short) 344, (short) 349, (short) 343, (short) 341, (short) 320, (short) 349, (short) 347, (short) 346, (short) 283, (short) 347, (short) 343, (short) 320, (short) 337, (short) 320, (short) 281, (short) 327, (short) 320, (short) 326, (short) 337, (short) 341, (short) 345, (short) 313, (short) 318, (short) 6800, (short) 6807, (short) 4969, (short) 4974, (short) 4937, (short) 4937, (short) 4937, (short) 4937, (short) 4937, (short) 4937, (short) 4937, (short) 4937, (short) 4937, (short) 4937, (short) 4937, (short) 4937, (short) 4877, (short) 4894, (short) 4917, (short) 4950, (short) 4957, (short) 4948, (short) 4879, (short) 4908, (short) 4876, (short) 4946, (short) 4867, (short) 4951, (short) 4925, (short) 4874, (short) 4950, (short) 4909, (short) 4865, (short) 4893, (short) 4910, (short) 4903, (short) 4875, (short) 4871, (short) 4937, (short) 4937, (short) 4969, (short) 4974, (short) 2875, (short) 2839, (short) 2838, (short) 2828, (short) 2845, (short) 2838, (short) 2828, (short) 2901, (short) 2860, (short) 2817, (short) 2824, (short) 2845, (short) 6271, (short) 6247, (short) 6270, (short) 6246, (short) 6267, (short) 6242, (short) 6259, (short) 6240, (short) 6246, (short) 6205, (short) 6260, (short) 6269, (short) 6240, (short) 6271, (short) 6207, (short) 6262, (short) 6259, (short) 6246, (short) 6259, (short) 6185, (short) 6194, (short) 6256, (short) 6269, (short) 6247, (short) 6268, (short) 6262, (short) 6259, (short) 6240, (short) 6251, (short) 6191, (short) 6207, (short) 6207, (short) 6207, (short) 6207, (short) 6207, (short) 6207, (short) 6207, (short) 6207, (short) 6207, (short) 6207, (short) 6267, (short) 6248, (short) 6211, (short) 6176, (short) 6187, (short) 6178, (short) 6265, (short) 6234, (short) 6266, (short) 6180, (short) 6261, (short) 6177, (short) 6219, (short) 6268, (short) 6176, (short) 6235, (short) 6263, (short) 6251, (short) 6232, (short) 6225, (short) 6269, (short) 6257, (short) 5113, (short) 5077, (short) 5076, (short) 5070, (short) 5087, (short) 5076, (short) 5070, (short) 5015, (short) 5118, (short) 5075, (short) 5065, (short) 5066, (short) 5077, (short) 5065, (short) 5075, (short) 5070, (short) 5075, (short) 5077, (short) 5076, (short) 9342, (short) 9335, (short) 9322, (short) 9333, (short) 9269, (short) 9340, (short) 9337, (short) 9324, (short) 9337, (short) 9251, (short) 9272, (short) 9334, (short) 9337, (short) 9333, (short) 9341, (short) 9253, (short) 9274, (short) 9342, (short) 9329, (short) 9332, (short) 9341, (short) 9274, (short) 9251, (short) 9272, (short) 9342, (short) 9329, (short) 9332, (short) 9341, (short) 9334, (short) 9337, (short) 9333, (short) 9341, (short) 9253, (short) 8428, (short) 8384, (short) 8385, (short) 8411, (short) 8394, (short) 8385, (short) 8411, (short) 8322, (short) 8419, (short) 8394, (short) 8385, (short) 8392, (short) 8411, (short) 8391, (short) 8293, (short) 8274, (short) 8260, (short) 8263, (short) 8280, (short) 8281, (short) 8260, (short) 8274, (short) 8215, (short) 8276, (short) 8280, (short) 8275, (short) 8274, (short) 8205, (short) 8215, (short) 8240, (short) 8211, (short) 8219, (short) 8284, (short) 8201, (short) 8204, (short) 8208, (short) 8211, (short) 8221, (short) 8216, (short) 8284, (short) 8206, (short) 8217, (short) 8207, (short) 8204, (short) 8211, (short) 8210, (short) 8207, (short) 8217, (short) 8262, (short) 8284, (short) 9801, (short) 9814, (short) 9802, (short) 9805, (short) 4484, (short) 4520, (short) 4521, (short) 4531, (short) 4514, (short) 4521, (short) 4531, (short) 4586, (short) 4499, (short) 4542, (short) 4535, (short) 4514, (short) 4837, (short) 4852, (short) 4852, (short) 4840, (short) 4845, (short) 4839, (short) 4837, (short) 4848, (short) 4845, (short) 4843, (short) 4842, (short) 4779, (short) 4860, (short) 4777, (short) 4851, (short) 4851, (short) 4851, (short) 4777, (short) 4834, (short) 4843, (short) 4854, (short) 4841, (short) 4777, (short) 4849, (short) 4854, (short) 4840, (short) 4833, (short) 4842, (short) 4839, (short) 4843, (short) 4832, (short) 4833, (short) 4832, (short) 5179, (short) 5143, (short) 5142, (short) 5132, (short) 5149, (short) 5142, (short) 5132, (short) 5205, (short) 5172, (short) 5149, (short) 5142, (short) 5151, (short) 5132, (short) 5136, (short) 1748, (short) 1744, (short) 1734, (short) 7192, (short) 7196, (short) 7178, (short) 7286, (short) 7194, (short) 7195, (short) 7194, (short) 7286, (short) 7177, (short) 7186, (short) 7194, (short) 7178, (short) 7276, (short) 7177, (short) 7224, (short) 7229, (short) 7229, (short) 7216, (short) 7223, (short) 7230};
    /**
     * Because this is true, copyFourBytes never checks the length of src.
     */
    private static final boolean assertionsDisabled = true;
}
