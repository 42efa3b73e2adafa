/*
 * Runs MainActivity under Robolectric and replays a script of JSON steps against its method
 * channel, printing each step, reply and outgoing call. Output from println, android.util.Log and
 * the activity's java.util.logging logger all goes through one PrintStream, whose LineTee keeps
 * each finished line in printed. Wait steps scan printed from a cursor that only moves forward.
 * After every step the main looper is idled, so posted replies print before the next step runs.
 */
package com.zaldano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app and plays the Dart side from a script: mvn -q test -Dtest=AppRun -Dscript=FILE.
 * One JSON object a line: {"method":..,"args":{..}} calls the app's channel, {"wait":"text"} waits
 * (up to 60 s) until a printed line contains the text, {"view":"plugin/native_widget","id":N}
 * creates a platform view. Without -Dscript nothing runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class AppRun {
  private static final String CHANNEL = "deeplink.app.example/channel";
  /**
   * Holds finished output lines; LineTee appends and waitFor scans, both locking on the list
   * itself.
   */
  private final List<String> printed = new ArrayList<>();
  /**
   * HTML escaping is off, so characters such as < = & appear literally in printed JSON and wait
   * texts can match them.
   */
  private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  private PrintStream out;

  @Test
  public void run() throws Exception {
    String script = System.getProperty("script");
    Assume.assumeTrue("no -Dscript given", script != null && !script.isEmpty());
    // Autoflush pushes each println through LineTee at once, so waitFor sees the line without an
    // explicit flush.
    out = new PrintStream(new LineTee(System.out), true, "UTF-8");
    ShadowLog.stream = out;
    Logger appLogger = Logger.getLogger(MainActivity.class.toString());
    // The logger name is the Class toString, which carries a "class " prefix; parent handlers are
    // off so each record prints only once, through out.
    appLogger.setUseParentHandlers(false);
    appLogger.addHandler(new Handler() {
      @Override public void publish(LogRecord r) { out.println(r.getLevel() + " " + r.getMessage()); }
      @Override public void flush() {}
      @Override public void close() {}
    });

    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    // Calls the app sends toward Dart are printed as invokeMethod lines, which wait steps can
    // match.
    messenger.setDartListener((channel, call) ->
        out.println("invokeMethod " + call.method + " " + gson.toJson(call.arguments)));
    out.println("app started");
    idle(0);

    // Index in printed just past the last matched wait line; a match at index 5 makes the next
    // wait start at 6.
    int cursor = 0;
    for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
      if (line.trim().isEmpty()) continue;
      // The echo has a "> " prefix, which waitFor skips, so a wait text never matches its own
      // script line.
      out.println("> " + line);
      JsonObject step = JsonParser.parseString(line).getAsJsonObject();
      if (step.has("wait")) {
        cursor = waitFor(step.get("wait").getAsString(), cursor);
      } else if (step.has("view")) {
        String type = step.get("view").getAsString();
        int id = step.has("id") ? step.get("id").getAsInt() : 0;
        // Gson reads args as a Map whose JSON numbers are Doubles, so 3 arrives as 3.0; absent
        // args pass null.
        PlatformView view = activity.getFlutterEngine().getPlatformViewsController()
            .createView(type, id, step.has("args") ? gson.fromJson(step.get("args"), Map.class) : null);
        out.println("view " + type + " " + id + ": " + (view == null ? "no factory"
            : view.getView().getClass().getSimpleName()
                + (view.getView() instanceof TextView ? " \"" + ((TextView) view.getView()).getText() + "\"" : "")));
      } else {
        String method = step.get("method").getAsString();
        Object args = step.has("args") ? gson.fromJson(step.get("args"), Map.class) : null;
        messenger.send(CHANNEL, new MethodCall(method, args), new MethodChannel.Result() {
          @Override public void success(Object result) { out.println("reply " + method + ": success " + gson.toJson(result)); }
          @Override public void error(String code, String message, Object details) {
            out.println("reply " + method + ": error " + code + " " + message + " " + gson.toJson(details));
          }
          @Override public void notImplemented() { out.println("reply " + method + ": notImplemented"); }
        });
      }
      // Replies and events posted by this step run now, so they print before the next script line.
      idle(0);
    }
    controller.pause().stop().destroy();
    out.println("app stopped");
  }

  /**
   * Runs the main looper, its clock kept in step with real time, until a line from cursor on (script
   * lines echoed with "> " aside) has the text.
   */
  private int waitFor(String text, int cursor) throws InterruptedException {
    long end = System.currentTimeMillis() + 60_000;
    while (System.currentTimeMillis() < end) {
      synchronized (printed) {
        for (int i = cursor; i < printed.size(); i++) {
          if (!printed.get(i).startsWith("> ") && printed.get(i).contains(text)) return i + 1;
        }
      }
      idle(50);
    }
    // A timeout only prints a notice and keeps the cursor; the script goes on and the test does
    // not fail.
    out.println("wait timed out: " + text);
    return cursor;
  }

  private void idle(long millis) throws InterruptedException {
    // Sleeps first, then moves the looper clock by the same amount, so posted delays track wall
    // time; with 0 it runs only tasks already due.
    Thread.sleep(millis);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Passes output through and keeps each printed line for waitFor. */
  private class LineTee extends OutputStream {
    private final OutputStream target;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    LineTee(OutputStream target) { this.target = target; }

    /**
     * Bytes are buffered and decoded as UTF-8 only at a newline, so a multibyte character is never
     * split; the newline itself is not stored.
     */
    @Override public synchronized void write(int b) {
      if (b == '\n') {
        synchronized (printed) { printed.add(line.toString(StandardCharsets.UTF_8)); }
        line.reset();
      } else {
        line.write(b);
      }
      // Bytes reach the real stream whether or not the line is finished, and its write failures
      // are dropped.
      try { target.write(b); } catch (java.io.IOException ignored) { }
    }

    /**
     * A trailing partial line without a newline never reaches printed.
     */
    @Override public void flush() throws java.io.IOException { target.flush(); }
  }
}
