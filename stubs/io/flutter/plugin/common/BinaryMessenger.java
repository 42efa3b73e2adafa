// Stands in for Flutter's BinaryMessenger (io.flutter.plugin.common): the link between the platform
// and Dart. Messages pass as MethodCall objects instead of encoded bytes; channel handlers are kept
// by channel name. send() is the Dart side calling into a channel; calls toward Dart go to the
// DartListener (the script runner plays the Dart side).
package io.flutter.plugin.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  public interface DartListener {
    void onInvokeMethod(String channel, MethodCall call);
  }

  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  private DartListener dartListener;

  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  public boolean hasHandler(String channel) {
    return handlers.containsKey(channel);
  }

  public void setDartListener(DartListener dartListener) {
    this.dartListener = dartListener;
  }

  /** A call from Dart into a channel; with no handler on it the reply is notImplemented. */
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
      return;
    }
    try {
      handler.onMethodCall(call, result);
    } catch (RuntimeException e) {
      // As the engine does, an exception in the handler is logged and becomes an error reply.
      Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
      result.error("error", e.getMessage(), null);
    }
  }

  void invokeMethod(String channel, MethodCall call) {
    if (dartListener != null) {
      dartListener.onInvokeMethod(channel, call);
    }
  }
}
