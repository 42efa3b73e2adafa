// Stands in for Flutter's PlatformViewFactory (io.flutter.plugin.platform): creates a platform view
// for a view id; arguments arrive as objects, so the codec goes unused.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {
  public PlatformViewFactory(StandardMessageCodec createArgsCodec) {}

  public abstract PlatformView create(Context context, int viewId, Object args);
}
