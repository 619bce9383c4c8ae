package com.efs.sdk.base.core.util.task;

import android.os.HandlerThread;

public final class BackgroundThread {
    public static HandlerThread thread;
    private static short[] encoded = {5035, 5032, 5053, 5091, 5036, 5039, 5053, 5035};
    
    static {
        // Created and started once when the class loads; priority 10 is Android's background
        // thread priority.
        thread = new HandlerThread(decode(0, 8, 5070), 10);
        thread.start();
    }
    
    private static String decode(int offset, int len, int key) {
        char[] array = new char[len - offset];
        for (int i = 0; i < len - offset; i++)
            array[i] = (char)(encoded[offset + i] ^ key);
        return new String(array);
    }
}
