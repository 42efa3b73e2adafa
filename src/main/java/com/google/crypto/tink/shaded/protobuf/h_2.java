package com.google.crypto.tink.shaded.protobuf;

/** An immutable sequence of bytes. */
public final class h_2 {
   private final byte[] bytes;

   private h_2(byte[] bytes) {
      this.bytes = bytes;
   }

   public static h_2 h(byte[] bytes) {
      return new h_2(bytes.clone());
   }
}
