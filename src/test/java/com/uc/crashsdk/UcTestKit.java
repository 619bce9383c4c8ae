/*
 * An instance runs a JDK HttpServer on a free loopback port, storing each request body and
 * answering with whatever code and reply the test last set. The static helpers are independent of
 * any server instance.
 */
package com.uc.crashsdk;

import com.sun.net.httpserver.HttpServer;
import com.uc.crashsdk.crypto.CrashCipher;
import com.uc.crashsdk.crypto.TaskScheduler;
import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared test setup: SDK init, a loopback server that records bodies, waiting for scheduler 1. */
public final class UcTestKit {
    /**
     * A thread-safe list because the server thread appends while the test thread reads.
     */
    public final List<byte[]> bodies = new CopyOnWriteArrayList<>();
    /**
     * code and reply are volatile so values set by the test are seen by the server's handler
     * thread.
     */
    public volatile int code = 200;
    public volatile String reply = "no";
    private final HttpServer server;

    public UcTestKit() throws Exception {
        // Port 0 takes a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            bodies.add(out.toByteArray());
            // An empty reply gives length 0, which HttpServer treats as a chunked body rather than
            // no body.
            byte[] answer = reply.getBytes();
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
    }

    public void stop() {
        server.stop(0);
    }

    public static CustomInfo init(CustomInfo info) {
        VersionInfo version = new VersionInfo();
        version.mVersion = "v";
        version.mBuildId = "b";
        CrashSdk.init(info, version);
        return info;
    }

    /** Key of the stats and enable-check uploads: the magic bytes and three placeholder parts. */
    public static byte[] uploadKey(int magicAt) {
        // magicAt must lie in 0 to 12, or arraycopy throws; the tests use 0 and 4.
        byte[] key = new byte[16];
        System.arraycopy(CrashCipher.getMagic(), 0, key, magicAt, 4);
        return key;
    }

    /** Waits until everything posted to scheduler 1 before now has run. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskScheduler.post(1, done::countDown);
        // The await result is ignored, so this returns after 5 seconds even if the task never ran.
        done.await(5, TimeUnit.SECONDS);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets a static field; a static final field would throw
        // IllegalAccessException instead.
        field.set(null, value);
    }
}
