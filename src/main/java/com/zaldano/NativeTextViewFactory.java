/*
 * Builds the native text views that Dart requests under the view type registered in MainActivity.
 * Creation arguments arrive decoded by StandardMessageCodec. Each create call makes a fresh view
 * tied to the id Flutter assigns.
 */
package com.zaldano;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

class NativeTextViewFactory extends PlatformViewFactory {

    NativeTextViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public PlatformView create(@NonNull Context context, int viewId, @Nullable Object args) {
        // A null args stays a null map. Any value that is not a Map fails this cast.
        final Map<String, Object> creationParams = (Map<String, Object>) args;
        return new NativeTextPlatformView(context, viewId, creationParams);
    }
}
