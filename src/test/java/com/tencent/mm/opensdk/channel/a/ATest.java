/*
 * Pins the results expected from the overloads of a.a in this package and from its nested a.a
 * type. It covers a byte result from a string, int and string, bundle reads with fallbacks,
 * parsing a string by a numeric kind code, sending a broadcast, and fetching a URL from a local
 * server. One test goes through the public factory and checks that registering an app id sends a
 * broadcast whose byte-array extra matches a.a on the content string, the SDK int and the package
 * name.
 */
package com.tencent.mm.opensdk.channel.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ATest {

    @Test
    public void signatureHashesTheSecondToNinthCharacters() {
        assertEquals("25d55ad283aa400af464c76d713c07ad", new String(a.a("x12345678yz", 1, "p")));
        // The two inputs match only at indexes 1 to 8, and their int and string arguments differ,
        // yet the bytes are equal. So only those eight characters affect the result.
        assertArrayEquals(a.a("x12345678yz", 1, "p"), a.a("_12345678", 7, "q"));
    }

    @Test
    public void bundleReadsFallBackOnMissingKeyOrBundle() {
        Bundle b = new Bundle();
        b.putString("s", "v");
        b.putInt("i", 4);
        assertEquals("v", a.a(b, "s"));
        // A missing key and a null bundle both give null. The int overload returns the default 9
        // in both of those cases.
        assertNull(a.a(b, "x"));
        assertNull(a.a(null, "s"));
        assertEquals(4, a.a(b, "i", 9));
        assertEquals(9, a.a(b, "x", 9));
        assertEquals(9, a.a(null, "i", 9));
    }

    @Test
    public void typedValuesParseByKind() {
        // Kind codes 1 to 6 give int, long, string, boolean, float and double. Code 7, and text
        // that won't parse as an int, give null.
        assertEquals(5, a.a(1, "5"));
        assertEquals(5L, a.a(2, "5"));
        assertEquals("x", a.a(3, "x"));
        assertEquals(true, a.a(4, "true"));
        assertEquals(1.5f, a.a(5, "1.5"));
        assertEquals(2.5, a.a(6, "2.5"));
        assertNull(a.a(7, "5"));
        assertNull(a.a(1, "five"));
    }

    @Test
    public void registerAppSendsSignedBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(WXAPIFactory.createWXAPI(app, "wx1", false).registerApp("wx1"));
        // The registration is expected to be the first broadcast the application sends.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        List<Object> values = new ArrayList<>();
        byte[] sig = null;
        // Extra keys aren't named here, so the byte[] extra is taken as the signature and every
        // other value is collected.
        for (String k : sent.getExtras().keySet()) {
            Object v = sent.getExtras().get(k);
            if (v instanceof byte[]) sig = (byte[]) v; else values.add(v);
        }
        String content = "weixin://registerapp?appid=wx1";
        assertArrayEquals(a.a(content, Build.SDK_INT, app.getPackageName()), sig);
        assertTrue(values.containsAll(Arrays.asList(Build.SDK_INT, app.getPackageName(), content)));
    }

    @Test
    public void broadcastCarriesExtrasAndRefusesNoAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a.a is the jar's a$a, which javac takes for an inner class of this a: made by reflection
        a.a p = (a.a) Class.forName(a.class.getName() + "$a").getConstructor().newInstance();
        // Without an action set, the call returns false, and a null context also gives false.
        assertFalse(a.a(app, p));
        assertFalse(a.a(null, p));
        p.b = "act";
        p.d = 42L;
        p.e = new Bundle();
        p.e.putString("k", "v");
        assertTrue(a.a(app, p));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("act", sent.getAction());
        assertEquals("v", sent.getStringExtra("k"));
        // The 42 is searched for among all extras as a Long, since its key isn't named here.
        assertTrue(sent.getExtras().keySet().stream().anyMatch(k -> Long.valueOf(42L).equals(sent.getExtras().get(k))));
    }

    @Test
    public void httpGetReturnsBodyAndNullOnErrorStatus() throws Exception {
        // Binding to port 0 on loopback gives a free port for this test only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", ex -> {
            byte[] body = "hello".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("hello", new String(a.a(base + "/ok", 5000)));
            // An unmapped path, which returns 404, and an empty URL both give null rather than an
            // exception.
            assertNull(a.a(base + "/missing", 5000));
            assertNull(a.a("", 5000));
        } finally {
            server.stop(0);
        }
    }
}
