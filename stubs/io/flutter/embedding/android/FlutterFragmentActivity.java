// Stands in for Flutter's FlutterFragmentActivity (io.flutter.embedding.android): the Activity that
// hosts the Flutter engine. Here a plain Activity: on create it builds a FlutterEngine and calls
// configureFlutterEngine, as the real one does once its engine is attached.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    configureFlutterEngine(flutterEngine);
  }

  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {}

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
