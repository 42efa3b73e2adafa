// Stands in for Flutter's FlutterEngine (io.flutter.embedding.engine): no Dart VM or renderer, only
// the Dart executor's message link and the platform-view registry that the app uses.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final PlatformViewsController platformViewsController;

  public FlutterEngine(Context context) {
    platformViewsController = new PlatformViewsController(context);
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public PlatformViewsController getPlatformViewsController() {
    return platformViewsController;
  }
}
