// Stands in for the maps SDK's MapsInitializer: no map renderer exists here. initialize picks the
// requested renderer (LEGACY when none is asked for) and reports it to the callback on the main
// thread, as the SDK does once it has loaded.
package maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MapsInitializer {
  public enum Renderer {
    LATEST,
    LEGACY
  }

  private MapsInitializer() {}

  public static synchronized int initialize(
      Context context, Renderer preferredRenderer, MapsSdkInitializedCallback callback) {
    Renderer renderer = preferredRenderer != null ? preferredRenderer : Renderer.LEGACY;
    if (callback != null) {
      new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(renderer));
    }
    return 0;
  }
}
