/*
 * Checks that recorded stats are uploaded, encrypted, to the saved stats URL. They are sent again
 * on the next save while the server has not accepted them.
 */
package com.uc.crashsdk.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.uc.crashsdk.UcTestKit;
import com.uc.crashsdk.export.CustomInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsManagerTest {

    @Test
    public void statsGoToTheSavedServerAndAreKeptUntilAccepted() throws Exception {
        UcTestKit server = new UcTestKit();
        try {
            CustomInfo info = new CustomInfo();
            info.mEnableStatReport = true;
            UcTestKit.init(info);
            StatsManager.saveStatsUrl(server.url());
            StatsManager.recordStat("dirA", 7, 42);
            StatsManager.scheduleSave(false);
            // No settle is used: scheduleSave(false) is expected to have sent the body by the time
            // it returns.
            assertEquals(1, server.bodies.size());
            // the server's answer lacks the success marker, so the next save sends them again
            StatsManager.scheduleSave(false);
            assertEquals(2, server.bodies.size());
            for (byte[] body : server.bodies) {
                // Both bodies decrypt with the magic bytes at offset 0 and still hold the recorded
                // directory and the value 42.
                String sent = new String(CrashCipher.crypt(body, UcTestKit.uploadKey(0), false));
                assertTrue(sent.contains("dirA") && sent.contains("42"));
            }
        } finally {
            server.stop();
        }
    }
}
