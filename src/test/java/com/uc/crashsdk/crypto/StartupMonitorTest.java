/*
 * Checks that StartupMonitor sends one encrypted enable check per process to the server URL saved
 * under the dump directory path. It also checks that reading the saved result makes no request.
 */
package com.uc.crashsdk.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.uc.crashsdk.CrashRecordStore;
import com.uc.crashsdk.SdkStateManager;
import com.uc.crashsdk.UcTestKit;
import com.uc.crashsdk.export.CustomInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartupMonitorTest {

    @Test
    public void enableCheckAsksTheSavedServerOncePerProcess() throws Exception {
        UcTestKit server = new UcTestKit();
        try {
            CustomInfo info = new CustomInfo();
            info.mAppId = "chk";
            UcTestKit.init(info);
            // a saved pid of 0 would count as this process
            ShadowProcess.setPid(4242);
            // Saves the loopback URL as the server the check will use.
            CrashLog.writeText(SdkStateManager.getDumpDirPath(), server.url() + "\n");
            StartupMonitor.clearCheckUrl();
            // the forced check only reads the saved result
            assertTrue(StartupMonitor.isEnabled());
            assertEquals(0, server.bodies.size());
            StartupMonitor.runCheck(500);
            assertEquals(1, server.bodies.size());
            // The body decrypts with the magic bytes at offset 4 and carries the app id and the
            // package name.
            String sent = new String(CrashCipher.crypt(server.bodies.get(0), UcTestKit.uploadKey(4), false));
            assertTrue(sent.contains("chk") && sent.contains(CrashRecordStore.packageName));
            // A second check in the same process sends nothing, and the answer "no" with code 200
            // still leaves the monitor enabled.
            StartupMonitor.runCheck(500);
            assertEquals(1, server.bodies.size());
            assertTrue(StartupMonitor.isEnabled());
        } finally {
            server.stop();
        }
    }
}
