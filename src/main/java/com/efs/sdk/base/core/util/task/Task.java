/*
 * A unit of work whose run returns its result directly to the caller.
 */
package com.efs.sdk.base.core.util.task;

public interface Task<T> {
    T run();
}
