package com.zaldano;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Stands in for the device's image decoder where Robolectric's legacy graphics shadow has none:
 * decoding a file by descriptor and length (SDK 34+), which MediaStore.Images.Media.insertImage
 * uses. The file is read as a stream, as the legacy shadow reads other sources.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
  @Implementation(minSdk = 34)
  protected static ImageDecoder nCreate(
      FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
    return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
  }
}
