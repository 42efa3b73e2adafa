// Stands in for Flutter's MethodChannel (io.flutter.plugin.common): a named channel on the binary
// messenger with a method-call handler, replies through Result and calls toward Dart.
package io.flutter.plugin.common;

public class MethodChannel {
  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }

  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMethodCallHandler(name, handler);
  }

  public void invokeMethod(String method, Object arguments) {
    messenger.invokeMethod(name, new MethodCall(method, arguments));
  }
}
