/*
 * Decides per file whether it is left out; true means exclude.
 */
package com.efs.sdk.base.core.storage;

import java.io.File;

public interface LogFileFilter {
    boolean isExcluded(File file);
}
