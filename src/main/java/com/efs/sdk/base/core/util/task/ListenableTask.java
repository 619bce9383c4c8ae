/*
 * Wraps a Task as a Runnable so an executor can run it, and reports its result to the registered
 * TaskListener objects.
 */
package com.efs.sdk.base.core.util.task;

import com.efs.sdk.base.core.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ListenableTask<T> implements Runnable {
    private List<TaskListener<T>> listeners;
    private Task<T> worker;
    private static short[] encoded = {7406, 7405, 7416, 7333, 7422, 7423, 7394, 7399, 7333, 7400, 7396, 7397, 7400, 7422,
            7417, 7417, 7406, 7397, 7423};

    public ListenableTask(Task<T> task) {
        this.listeners = new ArrayList(5);
        worker = task;
    }

    /**
     * Appends to the list, so a listener added twice is notified twice.
     */
    public final void addListeners(List<TaskListener<T>> added) {
        listeners.addAll(added);
    }

    public void run() {
        execute();
    }

    /**
     * Calls onFinish on every listener before calling result on any of them. A Throwable from the
     * worker or from a listener is logged and stops all later notifications. The method then
     * returns null if the worker failed, or the worker's result if a listener failed.
     */
    public final T execute() {
        T result = null;
        try {
            result = worker.run();
            for (TaskListener<T> listener : listeners) {
                listener.onFinish(worker, result);
            }
            for (TaskListener<T> listener : listeners) {
                listener.result(result);
            }
        } catch (Throwable th) {
            Log.w(decode(0, 19, 7307), th);
        }
        return result;
    }
    
    private static String decode(int start, int end, int key) {
        char[] array = new char[end - start];
        for (int i = 0; i < end - start; i++)
            array[i] = (char)(encoded[start + i] ^ key);
        return new String(array);
    }
}
