/*
 * Keeps one process-wide HandlerThread at background priority. It is created and started when the
 * class loads, so its looper already exists by the time any caller reads the public thread field.
 */
package com.efs.sdk.base.core.util.task;

import android.os.HandlerThread;
import android.os.Process;

public final class BackgroundThread {
    public static HandlerThread thread;
    private static short[] encoded = {5035, 5032, 5053, 5091, 5036, 5039, 5053, 5035};
    
    static {
        // Created and started once when the class loads.
        thread = new HandlerThread(decode(0, 8, 5070), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
    }
    
    private static String decode(int start, int end, int key) {
        char[] array = new char[end - start];
        for (int i = 0; i < end - start; i++)
            array[i] = (char)(encoded[start + i] ^ key);
        return new String(array);
    }
}
