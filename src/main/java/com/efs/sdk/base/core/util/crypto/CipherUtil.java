/*
 * Encrypts and decrypts byte arrays with a symmetric cipher. The algorithm and transformation
 * names are rebuilt at run time by decode from the strings table. Both encrypt and decrypt turn
 * the caller's key string into a key through buildKey and init the cipher with the same shared IV,
 * so bytes from encrypt come back through decrypt only with the same key string. encryptString
 * converts text to bytes and hands them to encrypt. Each public method logs cipher and charset
 * failures and returns null instead of throwing.
 */
package com.efs.sdk.base.core.util.crypto;

import com.efs.sdk.base.core.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtil {
    /**
     * Character table read only by decode; each slice, XOR-ed with its own key, yields one
     * algorithm, transformation or charset name, log tag or log message.
     */
    private static short[] strings = {1455, 1451, 1469, 1904, 1905, 1891, 1800, 1821, 1485, 1486, 1499, 1414, 1482, 1481,
            1499, 1485, 1236, 1238, 1223, 1265, 1226, 1223, 1238, 1216, 1171, 1238, 1217, 1217, 1244, 1217, 1287, 1283,
            1301, 1385, 1285, 1284, 1285, 1385, 1302, 1293, 1285, 1301, 1395, 1302, 1319, 1314, 1314, 1327, 1320, 1313,
            1833, 1834, 1855, 1890, 1838, 1837, 1855, 1833, 6812, 6808, 6798, 6877, 6809, 6808, 6814, 6799, 6788, 6797,
            6793, 6877, 6808, 6799, 6799, 6802, 6799, 1926, 1922, 1940, 2024, 1924, 1925, 1924, 2024, 1943, 1932, 1924,
            1940, 2034, 1943, 1958, 1955, 1955, 1966, 1961, 1952, 5741, 5742, 5755, 5670, 5738, 5737, 5755, 5741, 7913,
            7917, 7931, 7848, 7917, 7910, 7915, 7930, 7921, 7928, 7932, 7848, 7917, 7930, 7930, 7911, 7930};
    /**
     * Shared by encrypt and decrypt; if one side used another IV, decrypted output would not match
     * what was encrypted.
     */
    private static final IvParameterSpec iv = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

    public static byte[] decrypt(byte[] data, String key) {
        try {
            SecretKeySpec keySpec = buildKey(key);
            Cipher cipher = Cipher.getInstance(decode(30, 50, 1350));
            // The cipher checks the key length at init, so a key string of the wrong byte length
            // ends in the catch below.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            Log.e(decode(50, 58, 1868), decode(58, 75, 6909), e);
            // Callers must handle null, which covers setup failures as well as input of the wrong
            // length or with bad padding.
            return null;
        }
    }

    private static SecretKeySpec buildKey(String key) {
        // getBytes uses the platform default charset, so the key's byte length depends on its
        // characters; a null key throws NullPointerException, which encrypt and decrypt do not
        // catch.
        return new SecretKeySpec(key.getBytes(), decode(0, 3, 1518));
    }

    public static byte[] encrypt(byte[] data, String key) {
        try {
            SecretKeySpec keySpec = buildKey(key);
            Cipher cipher = Cipher.getInstance(decode(75, 95, 1991));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            Log.e(decode(95, 103, 5640), decode(103, 120, 7816), e);
            return null;
        }
    }

    public static byte[] encryptString(String text, String key) {
        try {
            // The charset name comes from the table; the result is whatever encrypt returns,
            // including null after a cipher failure.
            return encrypt(text.getBytes(decode(3, 8, 1829)), key);
        } catch (UnsupportedEncodingException e) {
            Log.e(decode(8, 16, 1448), decode(16, 30, 1203), e);
            return null;
        }
    }

    // Rebuilds a string by XOR-ing a slice of the table with the key.
    private static String decode(int start, int end, int key) {
        // Each output char is table entry start+i XOR key, with end exclusive: decode(0, 3, k)
        // reads entries 0, 1 and 2 and yields three chars.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}
