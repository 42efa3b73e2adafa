// Stands in for the maps SDK's MapsSdkInitializedCallback: told which renderer the SDK uses.
package maps;

public interface MapsSdkInitializedCallback {
  void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
