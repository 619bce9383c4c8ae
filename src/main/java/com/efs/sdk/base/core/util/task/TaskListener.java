package com.efs.sdk.base.core.util.task;

/**
 * ListenableTask calls every onFinish before any result.
 */
public interface TaskListener<T> {
    void onFinish(Task<T> task, T result);

    void result(T result);
}
