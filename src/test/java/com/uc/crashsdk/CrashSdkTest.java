/*
 * Checks how CrashSdk takes its settings. CustomInfo and VersionInfo are filled from a Bundle by
 * field name, and init copies the values, so later edits to the passed objects do not reach the
 * getters. updateCustomInfo returns the number of settings it changed, and the sync methods push
 * values into JNIBridge.values.
 */
package com.uc.crashsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashSdkTest {

    @Test
    public void settingsFromBundleAreCopiedAtInit() {
        Bundle bundle = new Bundle();
        bundle.putString("mAppId", "app1");
        bundle.putInt("mCrashRestartInterval", 30);
        // A key with no matching field is expected to be ignored rather than rejected.
        bundle.putString("noSuchField", "x");
        // Given null, the method supplies its own CustomInfo to fill.
        CustomInfo info = CrashSdk.createCustomInfo(null, bundle);
        assertEquals(30, info.mCrashRestartInterval);
        CrashSdk.checkFolderNames(info);
        VersionInfo version = new VersionInfo();
        version.mVersion = "2.1";
        version.mSubVersion = "beta";
        CrashSdk.init(info, version);
        // Editing the objects after init must not change what the getters return, which shows init
        // kept its own copies.
        info.mAppId = "changed later";
        version.mVersion = "9";
        assertEquals("app1", CrashSdk.getAppId());
        assertEquals("2.1", CrashSdk.getVersion());
        assertEquals("beta", CrashSdk.getSubVersion());
        // init is expected to create the tag files directory.
        assertTrue(new File(CrashSdk.getTagFilesPath()).isDirectory());
        // keys missing from the bundle keep the current values
        VersionInfo next = CrashSdk.createVersionInfo(new Bundle());
        assertEquals("2.1", next.mVersion);
        next.mSubVersion = "rc";
        CrashSdk.updateVersionInfo(next);
        assertEquals("rc", CrashSdk.getSubVersion());
    }

    @Test
    public void wrongBundleTypeAndEqualFolderNamesAreRejected() {
        Bundle bundle = new Bundle();
        // A long put under an int field is refused, and the message names the field.
        bundle.putLong("mCrashRestartInterval", 5L);
        try {
            CrashSdk.createCustomInfo(new CustomInfo(), bundle);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("mCrashRestartInterval"));
        }
        CustomInfo same = new CustomInfo();
        // The same folder name for crash logs and tag files is refused.
        same.mCrashLogsFolderName = same.mTagFilesFolderName;
        try {
            CrashSdk.checkFolderNames(same);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void updateCountsChangedSettingsAndKeepsTheOverrides() {
        UcTestKit.init(new CustomInfo());
        CustomInfo next = new CustomInfo();
        next.mAppId = "a2";
        next.mMaxCustomLogFilesCount = 99;
        // mAppId and mMaxCustomLogFilesCount differ from the init values, so 2. The same object
        // again changes nothing, and null counts as no change.
        assertEquals(2, CrashSdk.updateCustomInfo(next));
        assertEquals(0, CrashSdk.updateCustomInfo(next));
        assertEquals(0, CrashSdk.updateCustomInfo(null));
        // omitting Java crashes also turns the default handler off: two changes
        next.mOmitJavaCrash = true;
        assertEquals(2, CrashSdk.updateCustomInfo(next));
        assertFalse(next.mCallJavaDefaultHandler);
        assertFalse(CrashSdk.isCallJavaDefaultHandler());
        // Cleared first, so the assert shows that turning mZipLog off is what sets it.
        CrashSdk.zipLogError = null;
        next.mZipLog = false;
        assertEquals(1, CrashSdk.updateCustomInfo(next));
        assertNotNull(CrashSdk.zipLogError);
    }

    @Test
    public void settingsAreHandedToTheNativeSide() {
        CustomInfo info = new CustomInfo();
        info.mAppId = "nat";
        info.mCrashRestartInterval = 12;
        UcTestKit.init(info);
        CrashSdk.syncBasicInfoToNative();
        CrashSdk.syncLogConfigToNative();
        CrashSdk.syncRuntimeStateToNative();
        // The keys 102, 13 and 18 are the entries the sync and update calls write. The interval
        // arrives boxed as a Long.
        assertEquals("nat", JNIBridge.values.get(102));
        assertEquals(12L, JNIBridge.values.get(13));
        assertTrue(SdkStateManager.sdkReady);
        // useNative is static and would carry into later tests in the same JVM, hence the reset in
        // finally. While it is on, updateCustomInfo also forwards the changed mDebug flag.
        SdkStateManager.useNative = true;
        try {
            info.mDebug = true;
            assertEquals(1, CrashSdk.updateCustomInfo(info));
            assertEquals(true, JNIBridge.values.get(18));
        } finally {
            SdkStateManager.useNative = false;
        }
    }
}
