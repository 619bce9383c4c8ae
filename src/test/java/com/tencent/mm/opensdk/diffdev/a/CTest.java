/*
 * Runs the task with a ticket and a listener that stores the code passed to onAuthFinish, then
 * checks that code for an empty ticket and for the ticket t1.
 */
package com.tencent.mm.opensdk.diffdev.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CTest {

    private OAuthErrCode poll(String ticket) throws Exception {
        // One-element array so the anonymous listener can hand its result back to poll; it stays
        // null if onAuthFinish never runs.
        final OAuthErrCode[] got = new OAuthErrCode[1];
        c task = new c(ticket, new OAuthListener() {
            public void onAuthGotQrcode(String s, byte[] b) {}
            public void onQrcodeScanned() {}
            public void onAuthFinish(OAuthErrCode e, String code) { got[0] = e; }
        });
        // get throws TimeoutException after 90 seconds instead of hanging the test when the
        // background work never ends.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get(90, TimeUnit.SECONDS);
        // get only waits for the background work; anything posted to Robolectric's paused main
        // looper runs only once it is idled here, so got[0] is read after that.
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    @Test
    public void emptyTicketFailsWithoutRequest() throws Exception {
        assertEquals(OAuthErrCode.WechatAuth_Err_NormalErr, poll(""));
    }

    @Test
    public void unreachableServerEndsWithNetworkErr() throws Exception {
        assertEquals(OAuthErrCode.WechatAuth_Err_NetworkErr, poll("t1"));
    }
}
