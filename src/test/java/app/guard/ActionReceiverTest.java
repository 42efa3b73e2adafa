/*
 * Checks that ActionReceiver turns each command carried in an ACTION_COMMAND intent into its
 * listener callback, in the order received. The test keeps the commands encoded, and StringCodec
 * turns them into text before they go into the EXTRA_COMMAND extra. Recorder implements both
 * listener interfaces and logs each callback under a short name. One list comparison then checks
 * every dispatch at once, including that an unknown command and an intent with no command add
 * nothing.
 */
package app.guard;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import app.integrity.StringCodec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionReceiverTest {

  /** Every callback, recorded by name. */
  static final class Recorder implements ActionReceiver.ThreatListener, ActionReceiver.StatusListener {
    final List<String> heard = new ArrayList<>();
    public void onTamperDetected() { heard.add("tamper"); }
    public void onRootDetected() { heard.add("root"); }
    public void onPrivilegeEscalation() { heard.add("privilege"); }
    public void onEmulatorDetected() { heard.add("emulator"); }
    public void onPassiveDetected() { heard.add("passive"); }
    public void onDebuggerDetected() { heard.add("debugger"); }
    public void onHookDetected() { heard.add("hook"); }
    public void onSignatureChanged() { heard.add("signature"); }
    public void onThreatsReported(List<Finding> threats) { heard.add("threats:" + threats); }
    public void onStatusRefresh() { heard.add("refresh"); }
    public void onListenerReset() { heard.add("reset"); }
    public void onStatusPaused() { heard.add("paused"); }
    public void onKillRequested() { heard.add("kill"); }
  }

  private static Intent command(String encoded) {
    return new Intent(ActionReceiver.ACTION_COMMAND)
        .putExtra(ActionReceiver.EXTRA_COMMAND, StringCodec.decode(encoded));
  }

  @Test
  public void turnsEachKnownCommandIntoItsCallbackAndIgnoresAnUnknownOne() {
    Context context = RuntimeEnvironment.getApplication();
    Recorder recorder = new Recorder();
    ActionReceiver receiver = new ActionReceiver(recorder, recorder);

    // Each row pairs an encoded command with the name Recorder logs for the callback it should
    // trigger, and expected grows in the same order as the intents are delivered.
    String[][] commands = {
        {"9A74C112", "signature"},
        {"8C7ECC131D", "root"},
        {"8D76DB0A1B6B34DD", "privilege"},
        {"9C7AC3161F6D", "emulator"},
        {"9D75DA140F6C2FCA5C99D87B969327D200FC94A9B5961591CC4F5A", "hook"},
        {"8074C10D09", "debugger"},
        {"8C7ED80F197A19C656B4DF6685", "passive"},
        {"8779C813097C3ADB51BFD84191813EDB12", "tamper"},
        {"987ADD1519703FCA67A3D37C", "kill"},
        {"A04CF1041B7C30CA5C8FDD6D9B813FD113ED", "refresh"},
        {"8C7ED82B157B3E", "paused"},
        {"9B62DD121F720DFF76", "reset"},
    };
    List<String> expected = new ArrayList<>();
    for (String[] c : commands) {
      receiver.onReceive(context, command(c[0]));
      expected.add(c[1]);
    }
    // This command carries its findings as a parcelable list under an extra name built by
    // StringCodec; Finding("a", "b") prints as a=b in the expected entry.
    ArrayList<Finding> findings = new ArrayList<>(Arrays.asList(new Finding("a", "b")));
    receiver.onReceive(context, command("857AC2111B6D3E").putParcelableArrayListExtra(
        StringCodec.xorToText(StringCodec.hexToBytes("A55AE2313B4D1EF0719EF047")), findings));
    expected.add("threats:[a=b]");

    // An unrecognized command and an intent with no command extra must both leave recorder.heard
    // unchanged.
    receiver.onReceive(context, command("0102"));
    receiver.onReceive(context, new Intent(ActionReceiver.ACTION_COMMAND));

    assertEquals(expected, recorder.heard);
  }
}
