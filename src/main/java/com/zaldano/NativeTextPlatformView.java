/*
 * Native Android text label shown inside Flutter as a platform view. It builds a single TextView
 * at construction, with large text on a white background that names its Flutter view id. Flutter
 * gets that view through getView.
 */
package com.zaldano;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

class NativeTextPlatformView implements PlatformView {
    @NonNull private final TextView textView;

    NativeTextPlatformView(@NonNull Context context, int id, @Nullable Map<String, Object> creationParams) {
        textView = new TextView(context);
        // TextView.setTextSize takes scaled pixels, so the text grows with the user's font scale.
        textView.setTextSize(72);
        textView.setBackgroundColor(Color.rgb(255, 255, 255));
        textView.setText("Rendered on a native Android view (id: " + id + ")");
    }

    @NonNull
    @Override
    public View getView() {
        return textView;
    }

    /**
     * The view holds nothing beyond its TextView, so there is nothing to release here.
     */
    @Override
    public void dispose() {}
}
