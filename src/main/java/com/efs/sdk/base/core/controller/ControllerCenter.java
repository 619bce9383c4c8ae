package com.efs.sdk.base.core.controller;

import com.efs.sdk.base.core.config.GlobalEnvStruct;

/**
 * Holds the one environment that every part of the SDK reads.
 */
public final class ControllerCenter {
    private static final GlobalEnvStruct globalEnvStruct = new GlobalEnvStruct();

    private ControllerCenter() {
    }

    public static GlobalEnvStruct getGlobalEnvStruct() {
        return globalEnvStruct;
    }
}
