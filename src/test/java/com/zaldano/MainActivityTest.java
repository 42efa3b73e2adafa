/*
 * Tests MainActivity's channel methods, startup and native view on a fresh activity for each test.
 * call turns alternating key and value arguments into the call's map and records the reply as a
 * list: success plus result, error plus code, or notImplemented alone. Tests assert on that list
 * right after send returns, so they pass only when the reply arrives during send.
 */
package com.zaldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.ExifInterface;
import android.os.Looper;
import android.widget.TextView;

import call.sdk.CallSdk;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** MainActivity's channel methods, start and native view, driven as the engine stand-in drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class MainActivityTest {
  private static final String CHANNEL = "deeplink.app.example/channel";
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private MainActivity activity;
  private BinaryMessenger messenger;

  @Before
  public void start() {
    // Android log output is printed, so startup log lines show in the test run.
    ShadowLog.stream = System.out;
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    // Runs tasks posted during setup before any test sends a call.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private List<Object> call(String method, Object... keyValues) {
    Map<String, Object> args = new HashMap<>();
    // Keys sit at even positions and must be Strings; an odd count fails with an index error.
    for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
    List<Object> reply = new ArrayList<>();
    messenger.send(CHANNEL, new MethodCall(method, args), new MethodChannel.Result() {
      @Override public void success(Object result) { reply.add("success"); reply.add(result); }
      // Only the code is kept; the message is dropped.
      @Override public void error(String code, String message, Object details) { reply.add("error"); reply.add(code); }
      @Override public void notImplemented() { reply.add("notImplemented"); }
    });
    return reply;
  }

  @Test
  public void startConfiguresEngine() {
    assertEquals("YOUR_SENDBIRD_APP_ID", CallSdk.getApplicationId());
    assertTrue(messenger.hasHandler(CHANNEL));
    assertTrue(activity.getFlutterEngine().getPlatformViewsController()
        .createView("plugin/native_widget", 0, null) != null);
    // Startup must log this exact message under the NewRendererLog tag.
    assertTrue(ShadowLog.getLogsForTag("NewRendererLog").stream()
        .anyMatch(l -> l.msg.equals("The latest version of the renderer is used.")));
  }

  @Test
  public void getAppUrl() {
    assertEquals(List.of("success", "https://example.com/path"),
        call("getAppUrl", "url", "intent://example.com/path#Intent;scheme=https;package=com.example.app;end"));
    // Without the package and end parts, the URL gets notImplemented instead of a result.
    assertEquals(List.of("notImplemented"), call("getAppUrl", "url", "intent://example.com#Intent;scheme=https"));
  }

  @Test
  public void getMarketUrl() {
    // The market URL carries only the intent's package, here com.example.app.
    assertEquals(List.of("success", "market://details?id=com.example.app"),
        call("getMarketUrl", "url", "intent://scan/#Intent;scheme=zxing;package=com.example.app;end"));
  }

  @Test
  public void rotateImage() throws Exception {
    File jpeg = tmp.newFile("photo.jpg");
    // Builds a 40 by 20 JPEG tagged with EXIF orientation rotate-90.
    ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
    ExifInterface exif = new ExifInterface(jpeg.getPath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();

    assertEquals(List.of("success", jpeg.getPath()), call("rotateImage", "path", jpeg.getPath(), "save", true));
    BufferedImage rotated = ImageIO.read(jpeg);
    // Width and height swap, 40x20 becoming 20x40, so the pixels themselves were rotated in the
    // file.
    assertEquals(20, rotated.getWidth());
    assertEquals(40, rotated.getHeight());
    // With save true, exactly one insert reaches the content resolver and nothing is deleted.
    assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    assertTrue(shadowOf(activity.getContentResolver()).getDeleteStatements().isEmpty());
    // A missing file replies with error code "error".
    assertEquals(List.of("error", "error"), call("rotateImage", "path", tmp.getRoot() + "/none.jpg", "save", false));
  }

  @Test
  public void nativeView() {
    TextView view = (TextView) activity.getFlutterEngine().getPlatformViewsController()
        .createView("plugin/native_widget", 3, null).getView();
    // The view's text carries the id passed to createView.
    assertEquals("Rendered on a native Android view (id: 3)", view.getText().toString());
  }
}
