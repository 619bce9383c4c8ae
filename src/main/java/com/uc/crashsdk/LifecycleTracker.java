package com.uc.crashsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.uc.crashsdk.crypto.Logger;

import java.util.Iterator;
import java.util.Map;

final class LifecycleTracker
  implements Application.ActivityLifecycleCallbacks
{
  private boolean lastForeground = false;
  
  private boolean lastEmpty = false;
  
  @Override
  public final void onActivityCreated(Activity activity, Bundle bundle)
  {
    onStateChanged(activity, 2);
  }
  
  @Override
  public final void onActivityStarted(Activity activity)
  {
    onStateChanged(activity, 1);
  }
  
  @Override
  public final void onActivityResumed(Activity activity)
  {
    onStateChanged(activity, 1);
  }
  
  @Override
  public final void onActivityPaused(Activity activity)
  {
    onStateChanged(activity, 2);
  }
  
  @Override
  public final void onActivityStopped(Activity activity)
  {
    onStateChanged(activity, 2);
  }
  
  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
  
  @Override
  public final void onActivityDestroyed(Activity activity)
  {
    if (CrashSdk.isAutoDetectLifeCycle())
    {
      SdkStateManager.ensureInitialized();
      synchronized (SdkStateManager.activityStates)
      {
        SdkStateManager.activityStates.remove(activity);
        // Runs after the removal, so only the remaining activities decide the active and empty
        // flags.
        updateFlags(2);
      }
    }
  }
  
  private void onStateChanged(Activity activity, int state)
  {
    // State 1 (started or resumed) records this activity's short component name. Every other state
    // clears it.
    if (1 == state)
    {
      SdkStateManager.customData = activity.getComponentName().flattenToShortString();
    }
    else
    {
      SdkStateManager.customData = "";
    }
    // Called on every lifecycle change, before the map update and whether or not CrashSdk.isAutoDetectLifeCycle() holds.
    SdkStateManager.syncCustomData();
    if (CrashSdk.isAutoDetectLifeCycle())
    {
      SdkStateManager.ensureInitialized();
      synchronized (SdkStateManager.activityStates)
      {
        SdkStateManager.activityStates.put(activity, Integer.valueOf(state));
        updateFlags(state);
      }
    }
  }
  
  /**
   * Must run while holding SdkStateManager.activityStates's lock, since it reads the shared map. Both callers do so.
   */
  private void updateFlags(int state)
  {
    // When CrashHandler.isCrashing() holds, the flags are neither recomputed nor reported.
    if (CrashHandler.isCrashing())
    {
      Logger.d($(0, 8, 423), $(8, 54, 6115));
      return;
    }
    // true when the new state or any tracked activity's state is 1
    boolean anyActive = (1 == state);
    if (!anyActive)
    {
      Iterator<Map.Entry<Activity, Integer>> iterator = SdkStateManager.activityStates.entrySet().iterator();
      while (iterator.hasNext())
      {
        Integer value = iterator.next().getValue();
        if ((value != null) && (value.intValue() == 1))
        {
          anyActive = true;
          break;
        }
      }
    }
    // SdkStateManager.onForegroundChanged fires only when the flag changes. Since lastForeground starts false, the first report is always
    // true.
    if (lastForeground != anyActive)
    {
      SdkStateManager.onForegroundChanged(anyActive);
      lastForeground = anyActive;
    }
    boolean empty = SdkStateManager.activityStates.isEmpty();
    // SdkStateManager.pauseCrashHandling() fires only on the change to empty. Since lastEmpty starts false, an empty map on the first
    // check also triggers it.
    if (lastEmpty != empty)
    {
      if (empty)
      {
        SdkStateManager.pauseCrashHandling();
      }
      lastEmpty = empty;
    }
  }
  
  private static short[] $ = {452, 469, 454, 468, 463, 468, 451, 460, 6072, 6063, 6026, 6021, 6022, 6048, 6042, 6016, 6031, 6022, 6078, 6083, 6026, 6020, 6029, 6028, 6033, 6022, 6083, 6032, 6039, 6018, 6039, 6022, 6083, 6016, 6027, 6018, 6029, 6020, 6022, 6083, 6036, 6027, 6026, 6031, 6022, 6083, 6016, 6033, 6018, 6032, 6027, 6026, 6029, 6020 };
  
  // XOR-decodes the table entries from start (inclusive) to end (exclusive) with the given key
  private static String $(int start, int end, int key)
  {
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) chars[i] = ((char)($[(start + i)] ^ key));
    return new String(chars);
  }
}
