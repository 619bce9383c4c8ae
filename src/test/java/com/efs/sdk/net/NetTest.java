package com.efs.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.efs.sdk.EfsEnv;
import com.efs.sdk.net.model.NetRecord;
import com.efs.sdk.net.model.NetRecordManager;
import com.efs.sdk.net.pipeline.NetTracker;
import com.efs.sdk.net.pipeline.StreamStats;
import com.efs.sdk.net.pipeline.TrackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetTest {

    /** A tracked request fills its record from the request, the response and the stream. */
    @Test
    public void trackedRequestFillsItsRecord() throws Exception {
        NetTracker tracker = NetTracker.getInstance();
        final String id = tracker.nextId();
        assertEquals(Integer.parseInt(id) + 1, Integer.parseInt(tracker.nextId()));
        tracker.onRequestStart(new TrackListener.RequestInfo() {
            public String requestId() { return id; }
            public String contentType() { return "text/plain"; }
            public String ip() { return "127.0.0.1"; }
            public byte[] body() { return new byte[12]; }
        });
        tracker.onResponse(new TrackListener.ResponseInfo() {
            public String requestId() { return id; }
            public int statusCode() { return 404; }
        });
        NetRecord record = NetRecordManager.getInstance().getRecord(id);
        assertEquals("text/plain", record.contentType);
        assertEquals("127.0.0.1", record.ip);
        assertEquals(12, record.size);
        assertEquals(404, record.statusCode);

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write("line one\nline two".getBytes());
        }
        String gzip = EfsEnv.hidden(StreamStats.class, "decode", 0, 4, 9461);
        String encoding = EfsEnv.hidden(StreamStats.class, "decode", 100, 104, 1468);
        InputStream out = tracker.interceptStream(id, encoding, gzip, new ByteArrayInputStream(zipped.toByteArray()));
        assertEquals(17, record.decodedSize);
        assertEquals(zipped.size(), out.readAllBytes().length);
        InputStream plain = new ByteArrayInputStream(new byte[3]);
        assertSame(plain, tracker.interceptStream(id, "other", null, plain));
        assertEquals(0, record.decodedSize);

        InputStream broken = new InputStream() {
            private int left = 5;

            @Override
            public int read() throws IOException {
                if (left-- > 0) {
                    return 'x';
                }
                throw new IOException("connection reset");
            }
        };
        InputStream cut = tracker.interceptStream(id, encoding, null, broken);
        assertThrows(IOException.class, cut::readAllBytes);
    }
}
