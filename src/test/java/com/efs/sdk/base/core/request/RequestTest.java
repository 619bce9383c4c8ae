package com.efs.sdk.base.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.efs.sdk.EfsEnv;
import com.efs.sdk.base.core.util.crypto.CipherUtil;
import com.efs.sdk.base.core.util.crypto.Codec;
import com.efs.sdk.base.http.HttpResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestTest {

    @Before
    public void setUp() {
        EfsEnv.init();
    }

    /** A signed file upload to base + channel path; the reply's server time is adopted. */
    @Test
    public void uploadIsSignedAndServerTimeAdopted() throws Exception {
        try (EfsEnv.Server server = new EfsEnv.Server(false)) {
            long serverSeconds = System.currentTimeMillis() / 1000 + 3600;
            server.reply = new JSONObject().put(EfsEnv.codeKey(), EfsEnv.okCode())
                    .put(EfsEnv.timeKey(), serverSeconds).toString();
            File file = File.createTempFile("upload", ".log");
            Files.write(file.toPath(), "file body".getBytes());
            RequestParams params = RequestParams.create();
            params.channel = 2;
            params.type = "crash";
            String base = "http://127.0.0.1:" + server.port() + "/b";
            HttpResponse response = RequestSender.getInstance().uploadFile(base, params, file, true);
            assertTrue(response.succ);
            EfsEnv.Req req = server.take();
            assertEquals("/b" + RequestSender.buildUrl("", params), req.path);
            assertTrue(req.body.contains("file body"));
            assertTrue(req.headers.values().stream().anyMatch(v -> v.get(0).matches(".*[0-9a-f]{32}$")));
            assertTrue(response.extra.containsValue("crash"));
            assertTrue(Math.abs(RequestSender.getServerTime() - serverSeconds * 1000) < 60000);

            server.reply = new JSONObject().put(EfsEnv.codeKey(), "bad").toString();
            response = RequestSender.getInstance().uploadFile(base, params, file, true);
            assertFalse(response.succ);
            assertEquals("bad", response.getBizCode());
        }
    }

    private static String header(RequestParams params) throws Exception {
        return URLDecoder.decode(params.sign(), "UTF-8");
    }

    /** Signing: the digest is MD5 of the pairs without delimiters plus the secret. */
    @Test
    public void signatureDigestCoversEveryPairAndTheSecret() throws Exception {
        RequestParams params = RequestParams.create();
        long before = RequestSender.getServerTime() / 1000;
        String h = header(params);
        long after = RequestSender.getServerTime() / 1000;
        String digest = h.substring(h.length() - 32);
        String pairs = h.substring(0, h.length() - 37);
        String delim = pairs.substring(pairs.length() - 1);
        String joined = String.join("", pairs.split(Pattern.quote(delim)));
        assertEquals(Codec.digestHex(joined + EfsEnv.SECRET), digest);
        assertTrue(h.contains(Codec.digestHex(CipherUtil.encryptString("u1" + before, EfsEnv.SECRET)))
                || h.contains(Codec.digestHex(CipherUtil.encryptString("u1" + after, EfsEnv.SECRET))));
        int plain = pairs.split(Pattern.quote(delim)).length;
        params.token = "tk";
        params.channel = 1;
        params.type = "dk";
        String full = header(params);
        assertEquals(plain + 4, full.substring(0, full.length() - 37).split(Pattern.quote(delim)).length);
        params.secret = "fedcba9876543210";
        assertFalse(header(params).endsWith(digest));
    }
}
