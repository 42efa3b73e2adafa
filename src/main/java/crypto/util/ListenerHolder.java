/*
 * Pairs a DeviceInfo with a Callback; Callback.onSelected is what
 * AbstractEventLogger.notifyListener invokes, and Notifier.onComplete is what LifecycleReceiver
 * calls on resume.
 */
package crypto.util;

import app.integrity.DeviceInfo;

public class ListenerHolder {
  public final Callback listener;
  public final DeviceInfo client;

  public ListenerHolder(DeviceInfo client, Callback listener) {
      this.client = client;
      this.listener = listener;
  }

  public DeviceInfo getClient() {
      return client;
  }

  public Callback getListener() {
      return listener;
  }

  public interface Callback {
    String getValueName();
    String getKeyName();
    void onSelected(int value);
  }

  public interface Notifier {
    void onComplete();
  }
}
