/*
 * Runs submitted tasks on one shared pool created when the class loads. submit returns the task's
 * Future, or null after logging if submission throws.
 */
package com.efs.sdk.base.core.util.task;

import com.efs.sdk.base.core.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolHelper {
    private static ThreadPoolExecutor executor;
    private static short[] encoded = {757, 758, 739, 702, 741, 740, 761, 764, 702, 755, 767, 766, 755, 741, 738, 738, 757,
            766, 740, 2376, 2382, 2393, 2390, 2386, 2383, 2331, 2383, 2394, 2376, 2384, 2331, 2398, 2377, 2377, 2388,
            2377, 2330};

    static {
        // Core and maximum sizes are both 2, so further tasks wait in the queue. Because the
        // queue's capacity is Integer.MAX_VALUE, DiscardOldestPolicy drops a queued task only once
        // that many are waiting.
        executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.MINUTES, new LinkedBlockingQueue(Integer.MAX_VALUE), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static Future<?> submit(Runnable task) {
        try {
            return executor.submit(task);
        } catch (Throwable tr) {
            Log.e(decode(0, 19, 656), decode(19, 37, 2363), tr);
            return null;
        }
    }
    
    private static String decode(int start, int end, int key) {
        char[] array = new char[end - start];
        for (int i = 0; i < end - start; i++)
            array[i] = (char)(encoded[start + i] ^ key);
        return new String(array);
    }
}
