/*
 * Drives SdkStateManager through activity lifecycle events and through foreground, background and
 * pause changes. It also covers crash-file state codes, restart alarms, file locks and the
 * TaskScheduler queues. The tests call UcTestKit.settle before reading or deleting files, relying
 * on state writes going through scheduler 1. Private static flags are reset by reflection so a
 * state code is worked out as on a fresh start.
 */
package com.uc.crashsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;

import com.uc.crashsdk.crypto.DispatchTask;
import com.uc.crashsdk.crypto.TaskScheduler;
import com.uc.crashsdk.export.CustomInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStateManagerTest {

    @Test
    public void activityLifecycleDrivesForegroundAndPause() {
        CustomInfo info = new CustomInfo();
        info.mAutoDetectLifeCycle = true;
        UcTestKit.init(info);
        assertTrue(SdkStateManager.registerLifecycle(RuntimeEnvironment.getApplication()));
        // setup() takes the activity through create, start and resume. After that, the custom data
        // holds the activity's short component name.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(SdkStateManager.isForegroundActive());
        assertEquals(controller.get().getComponentName().flattenToShortString(), SdkStateManager.getCustomData());
        // After destroy the manager must report background and paused, and the custom data must be
        // an empty string.
        controller.pause().stop().destroy();
        assertFalse(SdkStateManager.isForegroundActive());
        assertTrue(SdkStateManager.isPaused());
        assertEquals("", SdkStateManager.getCustomData());
    }

    @Test
    public void foregroundBackgroundAndPauseWriteDistinctStates() throws Exception {
        UcTestKit.init(new CustomInfo());
        String[] states = new String[3];
        // i = 0 goes to foreground, i = 1 to background and i = 2 pauses. Each write is one
        // character and all three differ, and a later foreground write gives back the first
        // character.
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                SdkStateManager.pauseCrashHandling();
            } else {
                SdkStateManager.onForegroundChanged(i == 0);
            }
            UcTestKit.settle();
            states[i] = SdkStateManager.readStateFile();
            assertEquals(1, states[i].length());
        }
        assertNotEquals(states[0], states[1]);
        assertNotEquals(states[1], states[2]);
        assertNotEquals(states[0], states[2]);
        SdkStateManager.onForegroundChanged(true);
        UcTestKit.settle();
        assertEquals(states[0], SdkStateManager.readStateFile());
    }

    @Test
    public void stateCodeFollowsCrashFilesAndClearing() throws Exception {
        UcTestKit.init(new CustomInfo());
        // Settling before deleting keeps writes queued by init from recreating tag files
        // afterwards.
        UcTestKit.settle();
        deleteTagFiles();
        // With both flags reset and no tag files, the state code is expected to be 1.
        UcTestKit.setStatic(SdkStateManager.class, "cleared", false);
        UcTestKit.setStatic(SdkStateManager.class, "initialized", false);
        assertEquals(1, SdkStateManager.getStateCode());
        assertEquals(1, SdkStateManager.getDetailedStateCode());
        UcTestKit.settle();
        deleteTagFiles();
        // A crash file alone turns the code into 4; clearCrashState brings it back to 1.
        assertTrue(new File(SdkStateManager.getCrashFilePath()).createNewFile());
        UcTestKit.setStatic(SdkStateManager.class, "initialized", false);
        assertEquals(4, SdkStateManager.getStateCode());
        SdkStateManager.clearCrashState();
        assertEquals(1, SdkStateManager.getStateCode());
    }

    /**
     * Assumes the tag files directory exists, since listFiles returns null for a missing
     * directory.
     */
    private static void deleteTagFiles() {
        for (File file : new File(CrashSdk.getTagFilesPath()).listFiles()) {
            file.delete();
        }
    }

    @Test
    public void crashRestartSetsOneAlarmPerInterval() {
        CustomInfo info = new CustomInfo();
        info.mCrashRestartInterval = 3600;
        UcTestKit.init(info);
        SdkStateManager.scheduleRestart();
        Application app = RuntimeEnvironment.getApplication();
        // Two checks in a row leave a single alarm, so the second check schedules nothing new
        // within the 3600-second interval.
        SdkStateManager.checkRestartTime(app);
        SdkStateManager.checkRestartTime(app);
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // Android 12+ refuses a PendingIntent with neither mutability flag; Robolectric only records it.
        assertTrue(shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0).operation).isImmutable());
    }

    @Test
    public void tasksRunOnSchedulersAndUnderFileLocks() throws Exception {
        UcTestKit.init(new CustomInfo());
        String lockPath = CrashSdk.getTagFilesPath() + "lock.test";
        // Task 753 runs under the lock and deletes the file it is given, here the lock path
        // itself, so nothing is left behind. A DispatchTask of type 1 makes runWithLock return
        // false.
        assertTrue(SdkStateManager.runWithLock(new Object(), lockPath, new DispatchTask(753, new Object[]{lockPath})));
        assertFalse(new File(lockPath).exists());
        assertFalse(SdkStateManager.runWithLock(new Object(), lockPath, new DispatchTask(1)));
        Runnable later = () -> { };
        TaskScheduler.postDelayed(1, later, 60000L);
        assertTrue(TaskScheduler.isPending(later));
        TaskScheduler.cancel(later);
        assertFalse(TaskScheduler.isPending(later));
        CountDownLatch ran = new CountDownLatch(1);
        TaskScheduler.post(0, ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelRemovesTaskPostedToWorkerScheduler() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // This task holds scheduler 3 for up to 5 seconds, so queued is still waiting when it is
        // cancelled.
        TaskScheduler.post(3, () -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        boolean[] ran = new boolean[1];
        Runnable queued = () -> ran[0] = true;
        TaskScheduler.post(3, queued);
        TaskScheduler.cancel(queued);
        release.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // done is posted after queued, so had queued not been removed, it would have run before
        // done. This relies on scheduler 3 running tasks one at a time in posting order.
        TaskScheduler.post(3, done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(ran[0]);
    }
}
