package com.hysjjwlkj;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class) @org.robolectric.annotation.Config(application = android.app.Application.class)
public class SmokeTest {
  @Test public void ctx() { assertNotNull(org.robolectric.RuntimeEnvironment.getApplication().getString(com.hysjjwlkj.btsjsapp.R.string.app_name)); }
}
