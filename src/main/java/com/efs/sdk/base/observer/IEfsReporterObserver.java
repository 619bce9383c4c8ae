/*
 * Callback with no arguments; observers sit in GlobalEnvStruct's copy-on-write list.
 */
package com.efs.sdk.base.observer;

public interface IEfsReporterObserver {
    void onConfigChange();
}
