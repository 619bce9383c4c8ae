/*
 * Exercises CrashCounterStore on its two files under a freshly initialised SDK. Counts added for a
 * key add up in the counter file, reporting moves them into the crash counter file and zeroes the
 * source, and migration zeroes the crash counters and returns how many it changed. A second test
 * checks that handleTask picks its action from the task type.
 */
package com.uc.crashsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.uc.crashsdk.crypto.FileUtils;
import com.uc.crashsdk.export.CustomInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashCounterStoreTest {

    @Test
    public void countsAddUpAndMoveThroughReportAndMigration() {
        UcTestKit.init(new CustomInfo());
        File counter = new File(SdkStateManager.getCounterFilePath());
        File crash = new File(SdkStateManager.getCrashCounterFilePath());
        // Both files are removed first, so the counts start from nothing and the first write fixes
        // the text that the later asserts compare against.
        counter.delete();
        crash.delete();
        CrashCounterStore.addValue(7, 2);
        String first = FileUtils.readText(counter);
        CrashCounterStore.increment(7);
        CrashCounterStore.addValue(7, 2);
        CrashCounterStore.addValue(7, 0);
        CrashCounterStore.addValue(999, 1);
        // Key 7 gets 2, then +1 from increment, +2 and +0, so 5; key 999 leaves the text
        // unchanged. The replace calls assume '2' appears in the first text only as that count.
        assertEquals(first.replace('2', '5'), FileUtils.readText(counter));
        // reporting zeroes the counter and keeps the count in the crash counter file
        assertTrue(CrashCounterStore.reportCounterFile(counter.getPath(), false));
        assertEquals(first.replace('2', '0'), FileUtils.readText(counter));
        String merged = FileUtils.readText(crash);
        assertTrue(merged.contains("5"));
        // The first migration changes the one count of 5 left by the report; a second finds
        // nothing to change and returns 0.
        assertEquals(1, CrashCounterStore.migrateCrashCounters(true));
        assertEquals(merged.replace('5', '0'), FileUtils.readText(crash));
        assertEquals(0, CrashCounterStore.migrateCrashCounters(true));
    }

    @Test
    public void tasksAreRoutedByType() {
        UcTestKit.init(new CustomInfo());
        CrashCounterStore.addValue(8, 1);
        String path = SdkStateManager.getCounterFilePath();
        assertTrue(CrashCounterStore.handleTask(753, new Object[]{path}));
        assertFalse(new File(path).exists());
        // The first task 753 deleted the file, so repeating it on the same path gives false, as
        // does type 750 with no arguments.
        assertFalse(CrashCounterStore.handleTask(753, new Object[]{path}));
        assertFalse(CrashCounterStore.handleTask(750, null));
    }
}
