// Stands in for Flutter's DartExecutor (io.flutter.embedding.engine.dart): runs no Dart, only holds
// the binary messenger between the app and the Dart side.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
  private final BinaryMessenger binaryMessenger = new BinaryMessenger();

  public BinaryMessenger getBinaryMessenger() {
    return binaryMessenger;
  }
}
