// Stands in for Flutter's PlatformViewsController (io.flutter.plugin.platform): holds the registry
// and creates a view when the Dart side asks for one (createView is that request).
package io.flutter.plugin.platform;

import android.content.Context;

public class PlatformViewsController {
  private final Context context;
  private final PlatformViewRegistry registry = new PlatformViewRegistry();

  public PlatformViewsController(Context context) {
    this.context = context;
  }

  public PlatformViewRegistry getRegistry() {
    return registry;
  }

  /** Creates the view of a registered type; null when no factory has that type. */
  public PlatformView createView(String viewType, int id, Object args) {
    PlatformViewFactory factory = registry.factories.get(viewType);
    return factory == null ? null : factory.create(context, id, args);
  }
}
