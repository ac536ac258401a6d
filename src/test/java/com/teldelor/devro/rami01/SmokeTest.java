package com.teldelor.devro.rami01;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void loads() throws Exception {
    assertEquals("Audio Playlists", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.teldelor.devro.rami01",0).versionName);
  }
}
