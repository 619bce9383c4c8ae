package com.efs.sdk.base.core.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.efs.sdk.EfsEnv;
import com.efs.sdk.base.core.config.GlobalEnvStruct;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.model.RequestPacket;
import com.efs.sdk.base.core.util.AppFileLocator;
import com.efs.sdk.base.http.HttpResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DispatchTest {
    private static final long MIB = 1048576L;

    @Before
    public void setUp() {
        EfsEnv.init();
    }

    /** A saved log file is uploaded to the configured domain and removed after success. */
    @Test
    public void savedLogIsUploadedAndRemoved() throws Exception {
        try (EfsEnv.Server server = new EfsEnv.Server(false)) {
            EfsEnv.pointAt(server.port());
            EfsEnv.awaitLock();
            GlobalEnvStruct env = ControllerCenter.getGlobalEnvStruct();
            File dir = AppFileLocator.getLogDir(env.mAppContext, env.getAppid());
            dir.mkdirs();
            File log = new File(dir, "perf_1");
            Files.write(log.toPath(), "hello log".getBytes());
            LogSendHandler.getInstance().sendEmptyMessage(0);
            EfsEnv.waitFor(() -> !log.exists());
            assertTrue(server.requests.stream().anyMatch(r -> r.body.contains("hello log") && r.method.equals("POST")));
        }
    }

    /** DefaultRequestSender: in-memory bytes go up; the file goes only after a success. */
    @Test
    public void packetFileIsKeptWhenTheServerFails() throws Exception {
        try (EfsEnv.Server server = new EfsEnv.Server(false)) {
            EfsEnv.pointAt(server.port());
            File file = File.createTempFile("pkt", ".log");
            RequestPacket packet = new RequestPacket();
            packet.header.type = "t";
            packet.data = "payload".getBytes();
            packet.file = file;
            server.status = 500;
            HttpResponse failed = new DefaultRequestSender().send(packet, true);
            assertFalse(failed.succ);
            assertTrue(server.take().body.contains("payload"));
            assertTrue(file.exists());
            server.status = 200;
            assertTrue(new DefaultRequestSender().send(packet, true).succ);
            assertFalse(file.exists());
            packet.header.sendMode = 7;
            assertFalse(new DefaultRequestSender().send(packet, false).succ);
        }
    }

    /** The lock is taken by this process and then reported held. */
    @Test
    public void processTakesTheSendLock() {
        EfsEnv.awaitLock();
        assertEquals(2, LogFileLock.Holder.getInstance().state);
        assertTrue(AppFileLocator.getRootDir(ControllerCenter.getGlobalEnvStruct().mAppContext).list().length > 0);
    }

    private static void post(ThrottleHandler th, int what, Object obj, int arg1) throws Exception {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        th.sendMessage(msg);
        CountDownLatch done = new CountDownLatch(1);
        th.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @SuppressWarnings("unchecked")
    private static List<String> periods() throws Exception {
        Field f = ThrottleHandler.class.getDeclaredField("intervals");
        f.setAccessible(true);
        return new ArrayList<>(((Map<String, Long>) f.get(null)).keySet());
    }

    /** Usage adds up per period, windows reset once elapsed, limits can be set. */
    @Test
    public void throttleCountsUsageAgainstEveryPeriod() throws Exception {
        ThrottleHandler th = ThrottleHandler.getInstance();
        for (String period : periods()) {
            post(th, 1, period, 0);
        }
        assertTrue(th.canSend("d", MIB));
        assertFalse(th.canSend("d", MIB + 1));
        post(th, 0, "d", 1000);
        assertFalse(th.canSend("d", MIB));
        assertTrue(th.canSend("d", MIB - 1000));
        assertFalse(th.canSend("other", MIB));
        String period = periods().get(0);
        post(th, 1, period, 86400000);
        assertFalse(th.canSend("d", MIB));
        for (String p : periods()) {
            post(th, 1, p, 0);
        }
        assertTrue(th.canSend("d", MIB));
        String sep = EfsEnv.hidden(ThrottleHandler.class, "decode", 26, 27, 8921);
        List<String> kv = new ArrayList<>();
        for (String p : periods()) {
            kv.addAll(List.of(p, String.valueOf(10 * MIB), p + sep + "d", String.valueOf(10 * MIB)));
        }
        EfsEnv.pointAt(1, kv.toArray(new String[0]));
        assertTrue(th.canSend("d", 5 * MIB));
        kv.set(1, "10");
        EfsEnv.pointAt(1, kv.toArray(new String[0]));
        assertFalse(th.canSend("d", 11));
        kv.set(1, "oops");
        EfsEnv.pointAt(1, kv.toArray(new String[0]));
        assertTrue(th.canSend("d", MIB));
        assertFalse(th.canSend("d", MIB + 1));
    }
}
