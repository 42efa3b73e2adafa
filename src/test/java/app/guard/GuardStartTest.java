package app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.Base64;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuardStartTest {

  private static List<String> startAndListen(Application app) {
    GuardExample.signAsInstalled(app);
    // A hash that is not the app's signing certificate's.
    Config config = new Config.ConfigBuilder(app.getPackageName(),
        new String[] {Base64.encodeToString(new byte[32], Base64.NO_WRAP)}).build();
    ActionReceiverTest.Recorder recorder = new ActionReceiverTest.Recorder();
    ActionReceiver receiver = new ActionReceiver(recorder, recorder);
    receiver.register(app);
    Guard.configure(app, "example");
    Guard.start(app, config);
    shadowOf(Looper.getMainLooper()).idle();
    receiver.unregister(app);
    return recorder.heard;
  }

  @Test
  public void rejectsANullContextAndANullConfigBeforeAnyStart() {
    GuardHolder.guard = null;
    Application app = RuntimeEnvironment.getApplication();
    assertThrows(IllegalArgumentException.class, () -> Guard.start(null, null));
    assertThrows(IllegalArgumentException.class, () -> Guard.start(app, null));
  }

  @Test
  public void reportsASigningCertificateThatDoesNotMatchTheConfiguredHash() {
    Application app = RuntimeEnvironment.getApplication();
    List<String> heard = startAndListen(app);
    // The signature check reports through the session command (onHookDetected), the environment
    // check through onSignatureChanged.
    assertTrue(heard.toString(), heard.contains("hook"));
    assertTrue(heard.toString(), heard.contains("signature"));
    assertEquals(heard.toString(), 1, Collections.frequency(heard, "root"));
  }

  @Test
  public void reportsADebuggableApp() {
    Application app = RuntimeEnvironment.getApplication();
    app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    List<String> heard = startAndListen(app);
    // One onRootDetected from the lock check (no secure lock screen here), one from the debug check.
    assertEquals(heard.toString(), 2, Collections.frequency(heard, "root"));
  }
}
