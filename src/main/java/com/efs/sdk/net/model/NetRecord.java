/*
 * Holds what the tracking pipeline learns about one request and prints it with toString.
 * NetTracker and StreamStats fill the public fields on the record that NetRecordManager returns
 * for a request id. url and startTime are package-private, so only this package can set them.
 * Being Serializable, a record can be passed or stored as a whole.
 */
package com.efs.sdk.net.model;

import java.io.Serializable;

public final class NetRecord implements Serializable {
    public String contentType;
    public String ip;
    /**
     * Request body length set by NetTracker through StreamStats.getRequestSize, 0 when the body is
     * absent or unreadable.
     */
    public long size;
    public int statusCode;
    public String traceId;
    String url;
    /**
     * Set by StreamStats.intercept for each intercepted response, null when the response has none.
     */
    public String encoding = null;
    /**
     * Filled only when StreamStats buffers a matching encoded body; intercept resets it to 0 for
     * other encodings.
     */
    public long decodedSize = 0;
    long startTime = 0;

    @Override
    public final String toString() {
        // Labels come from the table. A null string field is appended as "null", and size and
        // decodedSize are not part of the output.
        StringBuilder sb = new StringBuilder(decode(0, 35, 18061));
        sb.append(this.url);
        sb.append('\'');
        sb.append(decode(35, 43, 29070));
        sb.append(this.contentType);
        sb.append('\'');
        sb.append(decode(43, 54, 21689));
        sb.append(this.ip);
        sb.append('\'');
        sb.append(decode(54, 64, 19497));
        sb.append(this.statusCode);
        sb.append(decode(64, 80, 22808));
        sb.append(this.encoding);
        sb.append('\'');
        sb.append(decode(80, 94, 17433));
        sb.append(this.startTime);
        sb.append(decode(94, 103, 23846));
        sb.append(this.traceId);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    private static short[] strings = {18114, 18150, 18117, 18169, 18169, 18173, 18116, 18147, 18169, 18152, 18175, 18158,
            18152, 18173, 18169, 18146, 18175, 18112, 18146, 18153, 18145, 18152, 18166, 18144, 18143, 18152, 18172,
            18168, 18152, 18174, 18169, 18116, 18153, 18096, 18090, 29090, 29102, 29155, 29147, 29180, 29154, 29107,
            29097, 21653, 21657, 21716, 21748, 21724, 21709, 21713, 21718, 21725, 21636, 21662, 19461, 19465, 19524,
            19578, 19549, 19528, 19549, 19548, 19546, 19476, 22836, 22840, 22901, 22875, 22903, 22902, 22892, 22909,
            22902, 22892, 22860, 22881, 22888, 22909, 22821, 22847, 17461, 17465, 17524, 17498, 17515, 17532, 17528,
            17517, 17532, 17485, 17520, 17524, 17532, 17444, 23818, 23814, 23883, 23909, 23923, 23924, 23914, 23835,
            23809};

    // Rebuilds a string by XOR-ing a slice of the table with the key.
    private static String decode(int start, int end, int key) {
        // Each of the end - start chars is a table entry XOR-ed with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}
