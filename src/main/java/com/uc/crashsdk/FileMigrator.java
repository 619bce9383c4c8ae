package com.uc.crashsdk;

import com.uc.crashsdk.crypto.StatsManager;

/**
 * Moves counts left in the crash counter files into the stats records before a restart.
 */
class FileMigrator {
    /** Key that closes a migration: the moved counts are saved at once. */
    static final int END_OF_MIGRATION = 1000000;

    static int migrate(boolean currentOnly) {
        return CrashCounterStore.migrateCrashCounters(currentOnly);
    }

    static void recordCount(String statDir, int key, int value) {
        if (key == END_OF_MIGRATION) {
            StatsManager.scheduleSave(true);
        } else {
            StatsManager.recordStat(statDir, key, value);
        }
    }
}
