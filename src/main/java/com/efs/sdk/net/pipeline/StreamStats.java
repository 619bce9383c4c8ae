/*
 * Measures request and response bodies for the tracking pipeline. intercept records a response's
 * encoding on its NetRecord. If the encoding contains either of two names from the table, it reads
 * the whole body into memory, records the decoded size and returns a stream that replays the
 * bytes; otherwise it passes the stream through with decodedSize 0. getRequestSize reports the
 * request body length, and NetTracker fills and empties the startTimes map.
 */
package com.efs.sdk.net.pipeline;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.net.model.NetRecord;
import com.efs.sdk.net.model.NetRecordManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class StreamStats {
    /**
     * Request id to start time in ms; ConcurrentHashMap rejects null keys, so a null id throws on
     * put.
     */
    Map<String, Long> startTimes = new ConcurrentHashMap<>();

    static long getRequestSize(TrackListener.RequestInfo requestInfo) {
        try {
            byte[] body = requestInfo.body();
            if (body != null) {
                return body.length;
            }
            return 0L;
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static InputStream intercept(String requestId, String encoding, String compression, InputStream inputStream) {
        String tag = decode(50, 70, 3461);
        Log.i(tag, decode(70, 100, 8791));
        // encoding is stored before the check, so every intercepted response records its value,
        // even null.
        NetRecord record = NetRecordManager.getInstance().getRecord(requestId);
        record.encoding = encoding;
        // contains rather than equals, so a value listing several encodings matches if either name
        // appears anywhere; a null encoding skips buffering.
        if (encoding != null && (encoding.contains(decode(100, 104, 1468)) || encoding.contains(decode(104, 108, 3143)))) {
            // The whole body is read before the app sees any byte, so memory use grows with the
            // body size.
            ByteArrayOutputStream buffered = readAndDecompress(inputStream, record, compression);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffered.toByteArray());
            try {
                // Closing a ByteArrayOutputStream has no effect, so the copied bytes stay valid;
                // the catch only logs.
                buffered.close();
            } catch (IOException e) {
                Log.e(tag, decode(108, 145, 3332).concat(String.valueOf(e)));
            }
            // The original stream follows the buffered bytes: at its end it adds nothing, and after
            // a read that failed midway the app reads on from it and sees the failure.
            return new SequenceInputStream(byteArrayInputStream, inputStream);
        }
        // Bodies that pass through unbuffered report 0 decoded bytes.
        record.decodedSize = 0L;
        return inputStream;
    }

    // Buffers the whole stream and records the size of its decoded bytes.
    private static ByteArrayOutputStream readAndDecompress(InputStream inputStream, NetRecord netRecord, String compression) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // One 1024-byte chunk serves both the raw copy and the decoded count.
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int read = inputStream.read(buffer);
                // Only a negative count ends the loop; a read of 0 writes nothing and the loop
                // goes on.
                if (read < 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.flush();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            InputStream decoded;
            // Only an exact match with the table's name unwraps the bytes through GZIPInputStream.
            // For any other compression, null included, the raw bytes are counted, so 3000
            // buffered bytes give decodedSize 3000.
            if (decode(0, 4, 9461).equals(compression)) {
                decoded = new GZIPInputStream(byteArrayInputStream);
            } else {
                decoded = byteArrayInputStream;
            }
            long size = 0;
            try {
                while (true) {
                    int read = decoded.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    size += read;
                }
            } finally {
                decoded.close();
            }
            // Reached only when both loops finish, so after an IOException decodedSize keeps its
            // earlier value.
            netRecord.decodedSize = size;
            return byteArrayOutputStream;
        } catch (IOException e) {
            // The bytes copied before the failure are still returned for the caller to replay.
            Log.e(decode(30, 50, 6628), decode(4, 30, 8553).concat(String.valueOf(e)));
        }
        return byteArrayOutputStream;
    }

    private static short[] strings = {9362, 9359, 9372, 9349, 8473, 8456, 8475, 8474, 8460, 8521, 8456, 8455, 8461, 8521,
            8474, 8456, 8479, 8460, 8521, 8459, 8454, 8461, 8464, 8517, 8521, 8460, 8521, 8448, 8474, 8521, 6570, 6529,
            6544, 6576, 6550, 6533, 6535, 6529, 6601, 6573, 6538, 6544, 6529, 6550, 6535, 6529, 6548, 6544, 6539, 6550,
            3531, 3552, 3569, 3537, 3575, 3556, 3558, 3552, 3496, 3532, 3563, 3569, 3552, 3575, 3558, 3552, 3573, 3569,
            3562, 3575, 8740, 8758, 8737, 8754, 8823, 8766, 8761, 8739, 8754, 8741, 8743, 8741, 8754, 8739, 8823, 8741,
            8754, 8740, 8743, 8760, 8761, 8740, 8754, 8823, 8740, 8739, 8741, 8754, 8758, 8762, 1480, 1497, 1476, 1480,
            3117, 3124, 3112, 3113, 3447, 3429, 3442, 3425, 3364, 3437, 3434, 3440, 3425, 3446, 3444, 3446, 3425, 3440,
            3364, 3446, 3425, 3447, 3444, 3435, 3434, 3447, 3425, 3364, 3447, 3440, 3446, 3425, 3429, 3433, 3368, 3364,
            3425, 3364, 3437, 3447, 3364};

    // Rebuilds a string by XOR-ing a slice of the table with the key.
    private static String decode(int start, int end, int key) {
        // end - start chars, each the table entry at start+i XOR-ed with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}
