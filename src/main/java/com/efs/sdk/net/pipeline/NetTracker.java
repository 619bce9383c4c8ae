/*
 * Receives the tracking events for each request and copies their details into the NetRecord that
 * NetRecordManager keeps under the request id. onRequestStart stamps the start time in the shared
 * StreamStats map and fills the content type, ip and request size. onResponse then sets the status
 * code and drops the start time. interceptStream hands the response body to StreamStats.intercept,
 * and nextId issues the ids that tie these callbacks to one record. Log tags and messages are
 * rebuilt by decode.
 */
package com.efs.sdk.net.pipeline;

import android.text.TextUtils;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.net.model.NetRecord;
import com.efs.sdk.net.model.NetRecordManager;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetTracker implements TrackListener {
    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static NetTracker instance;
    /**
     * Static and starting at 0, so ids keep rising for the life of the class.
     */
    private static AtomicInteger counter = new AtomicInteger(0);
    /**
     * Holds the start-time map that onRequestStart fills and onResponse empties.
     */
    private StreamStats stats = new StreamStats();

    /**
     * synchronized so two threads calling it first cannot each create an instance.
     */
    public static synchronized NetTracker getInstance() {
        if (instance == null) {
            instance = new NetTracker();
        }
        return instance;
    }

    private NetTracker() {
    }

    @Override
    public final void onStart() {
        Log.d(decode(45, 65, 4666), decode(65, 74, 8968));
    }

    @Override
    public final void onRequestStart(TrackListener.RequestInfo requestInfo) {
        String tag = decode(74, 94, 3996);
        Log.d(tag, decode(94, 114, 7507));
        // Any exception in this block, from requestInfo or from the record, is printed and
        // dropped, so this callback does not throw on those failures.
        try {
            String requestId = requestInfo.requestId();
            // Keyed by request id in milliseconds; only onResponse removes entries, so a request
            // that never gets a response leaves its entry behind.
            stats.startTimes.put(requestInfo.requestId(), Long.valueOf(System.currentTimeMillis()));
            Log.i(tag, decode(114, 126, 2324));
            NetRecord record = NetRecordManager.getInstance().getRecord(requestId);
            String contentType = requestInfo.contentType();
            // An empty or null content type leaves the record's earlier value untouched.
            if (!TextUtils.isEmpty(contentType)) {
                record.contentType = contentType;
            }
            record.ip = requestInfo.ip();
            // 0 when the request body is absent or cannot be read.
            record.size = StreamStats.getRequestSize(requestInfo);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public final void onResponse(TrackListener.ResponseInfo responseInfo) {
        String tag = decode(126, 146, 7707);
        Log.d(tag, decode(146, 171, 9697));
        Log.i(tag, decode(171, 184, 5050));
        String requestId = responseInfo.requestId();
        // This method has no try/catch, so a failure from responseInfo or getRecord reaches the
        // caller.
        if (stats.startTimes != null) {
            NetRecord record = NetRecordManager.getInstance().getRecord(requestId);
            // The record is found by the same id that onRequestStart used, so both callbacks fill
            // one record.
            record.statusCode = responseInfo.statusCode();
            stats.startTimes.remove(requestId);
        }
    }

    @Override
    public final InputStream interceptStream(String requestId, String encoding, String compression, InputStream inputStream) {
        Log.d(decode(0, 20, 3775), decode(20, 45, 3819));
        // Callers must read the returned stream instead of inputStream, because for matching
        // encodings StreamStats has already read the body from it.
        return StreamStats.intercept(requestId, encoding, compression, inputStream);
    }

    @Override
    public final String nextId() {
        Log.d(decode(184, 204, 7272), decode(204, 219, 2054));
        // getAndIncrement returns the old value, so the first id is "0" and the next "1"; past
        // Integer.MAX_VALUE the counter wraps to negative.
        return String.valueOf(counter.getAndIncrement());
    }

    private static short[] strings = {3825, 3802, 3787, 3819, 3789, 3806, 3804, 3802, 3730, 3830, 3793, 3787, 3802, 3789,
            3804, 3802, 3791, 3787, 3792, 3789, 3714, 3717, 3743, 3726, 3737, 3739, 3737, 3726, 3743, 3787, 3737, 3726,
            3736, 3739, 3716, 3717, 3736, 3726, 3787, 3736, 3743, 3737, 3726, 3722, 3718, 4724, 4703, 4686, 4718, 4680,
            4699, 4697, 4703, 4631, 4723, 4692, 4686, 4703, 4680, 4697, 4703, 4682, 4686, 4693, 4680, 9068, 9065, 9084,
            9065, 9000, 9083, 9069, 9062, 9084, 4050, 4089, 4072, 4040, 4078, 4093, 4095, 4089, 4017, 4053, 4082, 4072,
            4089, 4078, 4095, 4089, 4076, 4072, 4083, 4078, 7457, 7478, 7458, 7462, 7478, 7456, 7463, 7539, 7460, 7482,
            7487, 7487, 7539, 7473, 7478, 7539, 7456, 7478, 7485, 7463, 2407, 2421, 2402, 2417, 2356, 2406, 2417, 2405,
            2401, 2417, 2407, 2400, 7765, 7806, 7791, 7759, 7785, 7802, 7800, 7806, 7734, 7762, 7797, 7791, 7806, 7785,
            7800, 7806, 7787, 7791, 7796, 7785, 9619, 9604, 9618, 9617, 9614, 9615, 9618, 9604, 9665, 9609, 9604, 9600,
            9605, 9604, 9619, 9618, 9665, 9619, 9604, 9602, 9604, 9608, 9623, 9604, 9605, 5065, 5083, 5068, 5087, 5018,
            5064, 5087, 5065, 5066, 5077, 5076, 5065, 5087, 7206, 7181, 7196, 7228, 7194, 7177, 7179, 7181, 7237, 7201,
            7174, 7196, 7181, 7194, 7179, 7181, 7192, 7196, 7175, 7194, 2152, 2147, 2174, 2162, 2086, 2164, 2147, 2167,
            2163, 2147, 2165, 2162, 2086, 2159, 2146};

    // Rebuilds a string by XOR-ing a slice of the table with the key.
    private static String decode(int start, int end, int key) {
        // Builds end - start chars by XOR-ing each table entry from start with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}
