package com.efs.sdk.base.core.config.global;

/**
 * Holds the allocation name that upload quotas are also counted under; empty means none.
 */
public final class ConfigHolder {
    private static final ConfigHolder INSTANCE = new ConfigHolder();
    public volatile String alloc = "";

    private ConfigHolder() {
    }

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    public String getAlloc() {
        return alloc;
    }
}
