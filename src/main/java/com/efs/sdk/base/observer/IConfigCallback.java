package com.efs.sdk.base.observer;

import java.util.Map;

/**
 * Receives the registered config keys that the new config holds.
 */
public interface IConfigCallback {
    void onChange(Map<String, String> params);
}
