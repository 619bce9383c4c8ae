package com.lantetia.skip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** HttpUtil.getHtml hands a page on to the main thread only when it is a link. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void getHtmlPassesOnlyALinkAnsweredWith200() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/link") ? "  " + base + "/next\n" : "no link here").getBytes("UTF-8");
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            List<String> results = new ArrayList<>();
            for (String path : new String[]{"/link", "/text", "/missing"}) {
                HttpUtil.getHtml(base + path, results::add);
            }
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(List.of(base + "/next"), results);
        } finally {
            server.stop(0);
        }
    }
}
