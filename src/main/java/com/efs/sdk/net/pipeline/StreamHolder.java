/*
 * Pairs a TrackListener and a tag with an optional buffer and recorder that callers set through
 * the public fields. requireBuffer lets buffered work fail fast when no buffer has been set.
 */
package com.efs.sdk.net.pipeline;

import java.io.ByteArrayOutputStream;

public final class StreamHolder {
    public ByteArrayOutputStream buffer;
    public RequestRecorder recorder;
    public final TrackListener source;
    private final String tag;

    public StreamHolder(TrackListener source, String tag) {
        this.source = source;
        this.tag = tag;
    }

    public final boolean hasBuffer() {
        return this.buffer != null;
    }

    /**
     * Returns quietly when buffer is set; otherwise throws IllegalStateException with a message
     * from the table.
     */
    public final void requireBuffer() {
        if (hasBuffer()) {
            return;
        }
        throw new IllegalStateException(decode(0, 46, 1700));
    }

    private static short[] strings = {1770, 1739, 1668, 1734, 1739, 1728, 1757, 1668, 1730, 1739, 1745, 1738, 1728, 1695,
            1668, 1740, 1733, 1751, 1668, 1735, 1750, 1729, 1733, 1744, 1729, 1766, 1739, 1728, 1757, 1783, 1741, 1738,
            1743, 1668, 1734, 1729, 1729, 1738, 1668, 1735, 1733, 1736, 1736, 1729, 1728, 1691};

    // Rebuilds a string by XOR-ing a slice of the table with the key.
    private static String decode(int start, int end, int key) {
        // Table entries start to end - 1, each XOR-ed with key, form the string.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}
