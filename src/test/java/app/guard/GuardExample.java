/*
 * Shows the order a host app follows. It registers an ActionReceiver with a ThreatListener,
 * configures Guard with a name, and then starts Guard with a Config holding the package name and
 * the allowed certificate hashes. The receiver is registered first, so it is already in place for
 * anything start broadcasts.
 */
package app.guard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README example: mvn -q test -Dtest=GuardExample */
@RunWith(RobolectricTestRunner.class)
public class GuardExample {

  @Test
  public void configureStartAndListen() {
    Context context = RuntimeEnvironment.getApplication();
    signAsInstalled(context);

    Config config = new Config.ConfigBuilder(context.getPackageName(),
        new String[] {"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="}).build();
    new ActionReceiver(new ActionReceiver.ThreatListener() {
      public void onTamperDetected() { System.out.println("tamper"); }
      public void onRootDetected() { System.out.println("root"); }
      public void onPrivilegeEscalation() { System.out.println("privilege escalation"); }
      public void onEmulatorDetected() { System.out.println("emulator"); }
      public void onPassiveDetected() { System.out.println("passive"); }
      public void onDebuggerDetected() { System.out.println("debugger"); }
      public void onHookDetected() { System.out.println("hook"); }
      public void onSignatureChanged() { System.out.println("signature"); }
      public void onThreatsReported(List<Finding> threats) { System.out.println("threats " + threats); }
    }, null).register(context);
    Guard.configure(context, "example");
    Guard.start(context, config);

    shadowOf(Looper.getMainLooper()).idle(); // Robolectric: deliver the queued callbacks
  }

  /** Robolectric: give the app the signing certificate an installed app has. */
  static void signAsInstalled(Context context) {
    // Sets the same single signature in both the legacy signatures field and SigningInfo, so code
    // reading either one finds it.
    Signature[] signatures = {new Signature(new byte[] {1, 2, 3, 4})};
    PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
    info.signatures = signatures;
    info.signingInfo = new SigningInfo();
    shadowOf(info.signingInfo).setSignatures(signatures);
  }
}
