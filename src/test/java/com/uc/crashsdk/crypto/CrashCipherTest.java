/*
 * Checks that CrashCipher round-trips data with a 16-byte key, and that its uploads work against a
 * UcTestKit loopback server, including how a 500 answer is reported.
 */
package com.uc.crashsdk.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.uc.crashsdk.UcTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashCipherTest {

    @Test
    public void encryptionRoundTripsWithAndWithoutHeader() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        byte[] data = "sixteen byte msg".getBytes();
        // Decrypting encrypt's output yields a 16-byte header plus the data, 16 + 16 = 32 bytes,
        // and the header's first byte holds the data length 16.
        byte[] withHeader = CrashCipher.crypt(CrashCipher.encrypt(data, key), key, false);
        assertEquals(data.length + 16, withHeader.length);
        assertEquals(data.length, withHeader[0]);
        assertArrayEquals(data, Arrays.copyOfRange(withHeader, 16, withHeader.length));
        assertArrayEquals(data, CrashCipher.crypt(CrashCipher.encryptWithoutHeader(data, key), key, false));
        // crypt with true encrypts and with false decrypts, so the pair gives the data back.
        assertArrayEquals(data, CrashCipher.crypt(CrashCipher.crypt(data, key, true), key, false));
    }

    @Test
    public void uploadsPostToTheGivenServer() throws Exception {
        UcTestKit server = new UcTestKit();
        try {
            server.reply = "fine";
            assertArrayEquals("fine".getBytes(), CrashCipher.uploadData(server.url(), "abc".getBytes(), false));
            File log = File.createTempFile("crash", ".log");
            FileUtils.writeText(log, "log body");
            assertTrue(CrashCipher.uploadFile(log, "crash1.log", server.url()));
            // Index 1, because body 0 came from the uploadData call.
            String sent = new String(server.bodies.get(1));
            assertTrue(sent.contains("log body") && sent.contains("crash1.log"));
            server.code = 500;
            assertFalse(CrashCipher.uploadFile(log, "crash1.log", server.url()));
            // The server records a body even when it answers 500, so this counts every POST so
            // far, including any sent by the failed upload.
            assertEquals(4, server.bodies.size());
            assertNull(CrashCipher.uploadData(server.url(), "abc".getBytes(), false));
        } finally {
            server.stop();
        }
    }
}
