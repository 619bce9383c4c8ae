/*
 * Helpers shared by the SDK tests under Robolectric: init fills the global environment, hidden and
 * its wrappers fetch key strings by calling the SDK classes' private decode methods through
 * reflection, configJson and pointAt build a remote config and feed it to ConfigManager, and
 * Server is a loopback HTTP or HTTPS endpoint that queues each request for the test to take.
 * waitFor and awaitLock poll until a background step is observed.
 */
package com.efs.sdk;

import com.efs.sdk.base.core.config.GlobalEnvStruct;
import com.efs.sdk.base.core.config.refresh.ConfigJsonParser;
import com.efs.sdk.base.core.config.refresh.ConfigManager;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.dispatch.LogFileLock;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Test environment: SDK settings, the code's own hidden names (read at run time), a loopback server. */
public final class EfsEnv {
    /**
     * Handed to the SDK as its secret by init.
     */
    public static final String SECRET = "0123456789abcdef";

    public static void init() {
        GlobalEnvStruct env = ControllerCenter.getGlobalEnvStruct();
        // An application context that is already set is kept; the other three values are
        // overwritten on each call.
        if (env.mAppContext == null) {
            env.mAppContext = RuntimeEnvironment.getApplication();
        }
        env.mAppid = "testapp";
        env.mSecret = SECRET;
        env.mUid = "u1";
    }

    /** Calls the class's own decode method, so tests use the names the code uses. */
    public static String hidden(Class<?> c, String method, int from, int to, int key) {
        try {
            // The target must be a static method taking three ints and returning a String; any
            // lookup or call failure becomes an AssertionError that fails the test.
            Method m = c.getDeclaredMethod(method, int.class, int.class, int.class);
            m.setAccessible(true);
            return (String) m.invoke(null, from, to, key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String codeKey() {
        return hidden(com.efs.sdk.base.core.request.RequestSender.class, "decode", 61, 65, 5353);
    }

    public static String okCode() {
        return hidden(com.efs.sdk.base.core.request.RequestSender.class, "decode", 67, 68, 1671);
    }

    public static String timeKey() {
        return hidden(com.efs.sdk.base.core.request.RequestSender.class, "decode", 68, 71, 3236);
    }

    /** A remote config text: version plus standard params given as key, value pairs. */
    public static String configJson(int version, String... kv) throws Exception {
        JSONObject params = new JSONObject();
        // Pairs are read two at a time, so an odd count ends in an ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        // The params object is nested one level inside another object, next to the version and the
        // success code pair.
        return new JSONObject()
                .put(hidden(ConfigJsonParser.class, "decodeString", 69, 73, 5675), version)
                .put(hidden(ConfigJsonParser.class, "decodeString", 63, 69, 4139), new JSONObject()
                        .put(hidden(ConfigJsonParser.class, "decodeString", 73, 79, 5713), params))
                .put(codeKey(), okCode()).toString();
    }

    public static String settingKey(int from, int to, int key) {
        return hidden(com.efs.sdk.base.core.config.refresh.ConfigSettings.class, "decode", from, to, key);
    }

    /** Points the SDK at 127.0.0.1:port through the remote config's domain (plain http uploads). */
    public static void pointAt(int port, String... more) throws Exception {
        // The two fixed pairs come first, so a key repeated in more replaces them in the params
        // object.
        String[] kv = new String[4 + more.length];
        kv[0] = settingKey(71, 79, 4328);
        kv[1] = "127.0.0.1:" + port;
        kv[2] = settingKey(79, 93, 9241);
        kv[3] = "false";
        System.arraycopy(more, 0, kv, 4, more.length);
        ConfigManager cm = ConfigManager.getInstance();
        // Uses the live config's version plus one, so a current version of 3 sends 4.
        cm.applyRemoteConfig(configJson(cm.config.version + 1, kv));
    }

    public static void awaitLock() {
        waitFor(() -> LogFileLock.Holder.getInstance().isLocked());
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 seconds; the condition runs on the calling thread.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static final class Req {
        public String method;
        public String path;
        public Headers headers;
        public String body;
    }

    /** Loopback HTTP(S) server recording each request and answering status and reply. */
    public static final class Server implements AutoCloseable {
        public final BlockingQueue<Req> requests = new LinkedBlockingQueue<>();
        /**
         * Volatile because the handler runs on the server's own thread while tests set these
         * values.
         */
        public volatile int status = 200;
        public volatile String reply = "";
        private final HttpServer http;

        public Server(boolean tls) throws Exception {
            // Port 0 lets the system choose a free port; port() reports the one chosen.
            InetSocketAddress addr = new InetSocketAddress("127.0.0.1", 0);
            if (tls) {
                HttpsServer https = HttpsServer.create(addr, 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
                http = https;
            } else {
                http = HttpServer.create(addr, 0);
            }
            http.createContext("/", ex -> {
                Req r = new Req();
                r.method = ex.getRequestMethod();
                r.path = ex.getRequestURI().toString();
                r.headers = ex.getRequestHeaders();
                // ISO-8859-1 maps every byte to one char, so a binary body survives the conversion
                // byte for byte.
                r.body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
                requests.add(r);
                byte[] out = reply.getBytes("UTF-8");
                // -1 tells the server there is no body; an empty reply would otherwise need length
                // 0, which this API treats as chunked.
                ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                ex.getResponseBody().write(out);
                ex.close();
            });
            http.start();
        }

        public int port() {
            return http.getAddress().getPort();
        }

        public Req take() throws InterruptedException {
            // Waits up to 10 seconds for the next request in arrival order and fails the test if
            // none comes.
            Req r = requests.poll(10, TimeUnit.SECONDS);
            if (r == null) {
                throw new AssertionError("no request");
            }
            return r;
        }

        @Override
        public void close() {
            http.stop(0);
        }
    }

    /** A self-signed key for 127.0.0.1 made by the JDK's keytool, trusted by this process. */
    private static SSLContext tlsContext() throws Exception {
        File ks = File.createTempFile("efs", ".p12");
        // Removes the empty temp file so keytool creates the keystore instead of trying to load an
        // empty one; only the unique path is kept.
        ks.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg",
                "RSA", "-alias", "s", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        // Draining the merged output before waitFor keeps keytool from blocking on a full pipe.
        p.getInputStream().readAllBytes();
        p.waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so the self-signed certificate is trusted.
        tmf.init(store);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Applies to the whole process: every later HttpsURLConnection in this JVM that does not
        // set its own factory uses this context.
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        return ctx;
    }
}
