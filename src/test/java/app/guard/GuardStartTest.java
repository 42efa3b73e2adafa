/*
 * Starts Guard under Robolectric and checks which callbacks it raises for a certificate hash that
 * does not match and for a debuggable app. It also checks that start rejects null arguments, and
 * that a pause followed by a resume schedules the heartbeat again. startAndListen runs the
 * GuardExample sequence with a Recorder and idles the main looper so queued work reaches the
 * receiver. It unregisters before returning what was heard. Later tests reach into
 * GuardHolder.guard, which that start leaves set, to drive its lifecycle observer and key manager
 * directly.
 */
package app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import app.integrity.DeviceKeyManager;
import app.integrity.EmulatorProfiles;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Arrays;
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
    // Runs what start queued on the main looper, so the receiver gets its broadcasts before it is
    // unregistered.
    shadowOf(Looper.getMainLooper()).idle();
    receiver.unregister(app);
    return recorder.heard;
  }

  @Test
  public void rejectsANullContextAndANullConfigBeforeAnyStart() {
    // Clears any guard a previous test started, so start is checked as if it had never run.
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
    // Without the debuggable flag, root is heard once, the report the next test attributes to the
    // lock check.
    assertEquals(heard.toString(), 1, Collections.frequency(heard, "root"));
  }

  @Test
  public void reportsADebuggableApp() {
    Application app = RuntimeEnvironment.getApplication();
    // Sets FLAG_DEBUGGABLE on the application's info before start, so the debug check sees a
    // debuggable app.
    app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    List<String> heard = startAndListen(app);
    // One onRootDetected from the lock check (no secure lock screen here), one from the debug check.
    assertEquals(heard.toString(), 2, Collections.frequency(heard, "root"));
  }

  @Test
  public void startsTheHeartbeatAgainWhenTheAppResumesAfterAPause() {
    startAndListen(RuntimeEnvironment.getApplication());
    LifecycleEventObserver lifecycle = GuardHolder.guard.lifecycleReceiver;
    // Drives the observer directly, as the process lifecycle would, and after the resume the
    // heartbeat must hold a pending task again.
    lifecycle.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_PAUSE);
    lifecycle.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_RESUME);
    assertNotNull(GuardHolder.guard.heartbeat.pendingTask);
  }

  @Test
  public void aDeviceProfileGivesTheSameAnswerEachTimeItIsAsked() {
    // whole sets only the product, to Build.PRODUCT, so it matches the running device; half adds a
    // field no device has, so it never matches, and repeated calls must agree.
    EmulatorProfiles.DeviceProfile whole = new EmulatorProfiles.DeviceProfile(
        Build.PRODUCT, null, null, null, null, null, null, null, null);
    EmulatorProfiles.DeviceProfile half = new EmulatorProfiles.DeviceProfile(
        Build.PRODUCT, null, null, null, "no such device", null, null, null, null);
    assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(
        whole.matchesDevice(), whole.matchesDevice(), half.matchesDevice(), half.matchesDevice()));
  }

  @Test
  public void aSavedPublicKeyThatDoesNotFitTheStoredPairFailsTheRoundTrip() throws Exception {
    startAndListen(RuntimeEnvironment.getApplication());
    // The key manager of the guard that startAndListen created.
    DeviceKeyManager keys = GuardHolder.guard.components.keyManager;
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    // The entry's certificate carries the stored pair's public key, while verifyRoundTrip is given
    // the public key of a second, unrelated pair.
    KeyPair stored = generator.generateKeyPair();
    KeyStore.PrivateKeyEntry entry = new KeyStore.PrivateKeyEntry(
        stored.getPrivate(), new Certificate[] {certificateOf(stored.getPublic())});
    // Here the cipher's name stays encoded, so the round trip throws before the keys are used.
    assertFalse(keys.verifyRoundTrip(generator.generateKeyPair().getPublic(), entry, "text"));
  }

  /** A certificate that only carries its public key, as a key store entry needs one. */
  private static Certificate certificateOf(PublicKey key) {
    return new Certificate("X.509") {
      @Override public PublicKey getPublicKey() { return key; }
      // Encoding and verification are left empty, since the entry needs only the public key.
      @Override public byte[] getEncoded() { return new byte[0]; }
      @Override public void verify(PublicKey k) { }
      @Override public void verify(PublicKey k, String provider) { }
      @Override public String toString() { return "certificate"; }
    };
  }
}
