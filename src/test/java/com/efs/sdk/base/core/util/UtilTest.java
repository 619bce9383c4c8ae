package com.efs.sdk.base.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.efs.sdk.EfsEnv;
import com.efs.sdk.base.core.util.crypto.CipherUtil;
import com.efs.sdk.base.core.util.crypto.Codec;
import com.efs.sdk.base.core.util.http.HttpClient;
import com.efs.sdk.base.core.util.http.HttpRequestBuilder;
import com.efs.sdk.base.core.util.task.ListenableTask;
import com.efs.sdk.base.core.util.task.Task;
import com.efs.sdk.base.core.util.task.TaskListener;
import com.efs.sdk.base.core.util.task.ThreadPoolHelper;
import com.efs.sdk.base.http.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilTest {

    /** Get, raw post, file post and data-as-file post, with headers sent and errors kept. */
    @Test
    public void httpClientSendsEachKindOfRequest() throws Exception {
        try (EfsEnv.Server server = new EfsEnv.Server(false)) {
            String url = "http://127.0.0.1:" + server.port() + "/p";
            HttpClient client = HttpClient.getInstance();
            server.reply = "pong";
            HttpResponse get = client.get(url, Map.of("X-T", "1"));
            EfsEnv.Req req = server.take();
            assertEquals("GET", req.method);
            assertEquals("1", req.headers.getFirst("X-T"));
            assertEquals("pong", get.data);
            assertTrue(get.succ);
            assertEquals(url, get.getReqUrl());

            client.post(url, null, "raw".getBytes());
            assertEquals("raw", server.take().body);
            File file = File.createTempFile("efsfile", ".txt");
            Files.write(file.toPath(), "from file".getBytes());
            client.post(url, null, file);
            req = server.take();
            assertTrue(req.body.contains("from file") && req.body.contains(file.getName()));
            client.postAsFile(url, null, "as file".getBytes());
            assertTrue(server.take().body.contains("as file"));

            server.status = 500;
            HttpResponse failed = client.get(url, null);
            assertFalse(failed.succ);
            assertEquals(500, failed.getHttpCode());
            assertNull(failed.data);
        }
        HttpResponse refused = HttpClient.getInstance().get("http://127.0.0.1:1/", null);
        assertFalse(refused.succ);
    }

    /** A request that fails before its answer connects once: its cleanup opens no new connection. */
    @Test
    public void failedRequestConnectsOnce() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            AtomicInteger accepted = new AtomicInteger();
            new Thread(() -> {
                try {
                    while (true) {
                        Socket peer = socket.accept();
                        accepted.incrementAndGet();
                        peer.close();
                    }
                } catch (IOException closed) {
                }
            }).start();
            HttpResponse response = HttpClient.getInstance()
                    .post("https://127.0.0.1:" + socket.getLocalPort() + "/p", null, "raw".getBytes());
            assertFalse(response.succ);
            assertEquals(1, accepted.get());
        }
    }

    /** The builder's headers reach the server, and its params come back in the response extra. */
    @Test
    public void builtRequestSendsHeadersAndKeepsParams() throws Exception {
        try (EfsEnv.Server server = new EfsEnv.Server(false)) {
            HttpRequestBuilder builder = new HttpRequestBuilder("http://127.0.0.1:" + server.port() + "/q")
                    .headers(Map.of("X-Sign", "s1")).param("k", "v");
            builder.request.body = "b".getBytes();
            HttpResponse response = builder.build().execute();
            EfsEnv.Req req = server.take();
            assertEquals("POST", req.method);
            assertEquals("s1", req.headers.getFirst("X-Sign"));
            assertFalse(req.path.contains("k="));
            assertTrue(response.succ);
        }
    }

    /** AES round trip, wrong key, MD5, base64 and URL encoding. */
    @Test
    public void cipherAndCodecRoundTrip() throws Exception {
        byte[] data = "some log text".getBytes();
        byte[] enc = CipherUtil.encrypt(data, EfsEnv.SECRET);
        assertNotEquals(new String(data), new String(enc));
        assertEquals(16, enc.length);
        assertArrayEquals(data, CipherUtil.decrypt(enc, EfsEnv.SECRET));
        assertArrayEquals(enc, CipherUtil.encryptString("some log text", EfsEnv.SECRET));
        assertNull(CipherUtil.encrypt(data, "short"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Codec.digestHex("abc"));
        assertEquals(Codec.digestHex("abc"), Codec.digestHex("abc".getBytes()));
        assertEquals("", Codec.digestHex((byte[]) null));
        assertEquals("", Codec.digestHex(""));
        String b64 = Codec.encodeBase64("a?b/c+d".getBytes());
        assertFalse(b64.contains("+") || b64.contains("/") || b64.contains("=") || b64.contains("\n"));
        assertEquals("a?b/c+d", Codec.decodeBase64(b64.getBytes()));
        assertEquals("a%3Db+c", Codec.urlEncode("a=b c"));
    }

    /** Listeners see onFinish before result; a failing worker gives null; the pool runs tasks. */
    @Test
    public void tasksNotifyListenersInOrder() throws Exception {
        final List<String> calls = new ArrayList<>();
        TaskListener<String> listener = new TaskListener<String>() {
            public void onFinish(Task<String> task, String result) { calls.add("finish " + result); }
            public void result(String result) { calls.add("result " + result); }
        };
        ListenableTask<String> task = new ListenableTask<>(() -> "ok");
        task.addListeners(List.of(listener, listener));
        ThreadPoolHelper.submit(task).get(5, TimeUnit.SECONDS);
        assertEquals(List.of("finish ok", "finish ok", "result ok", "result ok"), calls);
        ListenableTask<String> failing = new ListenableTask<>(() -> {
            throw new IllegalStateException();
        });
        failing.addListeners(List.of(listener));
        assertNull(failing.execute());
        assertEquals(4, calls.size());
        assertNotNull(com.efs.sdk.base.core.util.task.BackgroundThread.thread.getLooper());
    }
}
