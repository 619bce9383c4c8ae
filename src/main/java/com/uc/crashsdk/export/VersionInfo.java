package com.uc.crashsdk.export;

/**
 * Version strings of the host app; empty ones fall back to the package's own values.
 */
public class VersionInfo {
    public String mVersion = null;
    public String mSubVersion = null;
    public String mBuildId = null;

    public VersionInfo() {
    }

    public VersionInfo(VersionInfo other) {
        mVersion = other.mVersion;
        mSubVersion = other.mSubVersion;
        mBuildId = other.mBuildId;
    }
}
