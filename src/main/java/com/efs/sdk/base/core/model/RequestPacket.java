package com.efs.sdk.base.core.model;

import java.io.File;

/**
 * One upload: the bytes in data (send mode 0) or the file (send mode 1), with its header.
 */
public final class RequestPacket {
    public final Header header = new Header();
    public final Options options = new Options();
    public byte[] data;
    public File file;

    /** The size of the body in bytes; it is counted against the upload quota. */
    public final long getSize() {
        if (data != null) {
            return data.length;
        }
        return file == null ? 0 : file.length();
    }

    public static final class Header {
        /** Picks the upload path; 0 is the default one. */
        public byte format;
        public int encoding;
        public String subtype;
        public String type;
        public int sendMode;
    }

    public static final class Options {
        /** False keeps this upload out of the quota count. */
        public boolean countsToQuota = true;
    }
}
