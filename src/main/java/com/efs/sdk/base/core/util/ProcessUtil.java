package com.efs.sdk.base.core.util;

import android.app.Application;
import android.os.Process;

public final class ProcessUtil {
    private ProcessUtil() {
    }

    /** This process's id and name, for logs. */
    public static String getProcessInfo() {
        return Process.myPid() + " " + Application.getProcessName();
    }
}
