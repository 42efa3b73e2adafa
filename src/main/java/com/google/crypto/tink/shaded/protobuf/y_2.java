package com.google.crypto.tink.shaded.protobuf;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.RandomAccess;

public final class y_2 {
   static final Charset a = Charset.forName("US-ASCII");
   static final Charset b = Charset.forName("UTF-8");
   static final Charset c = Charset.forName("ISO-8859-1");
   public static final byte[] d = new byte[0];
   public static final ByteBuffer e = ByteBuffer.wrap(d);
   public static final ByteString f = ByteString.copyFrom(d);

   static <T> T a(T instance) {
      if (instance == null) {
         throw new NullPointerException();
      } else {
         return instance;
      }
   }

   static <T> T b(T instance, String message) {
      if (instance == null) {
         throw new NullPointerException(message);
      } else {
         return instance;
      }
   }

   public static int c(boolean b) {
      // 1231 and 1237 are the same values java.lang.Boolean.hashCode returns, so hashes built here
      // match the boxed type.
      return b ? 1231 : 1237;
   }

   public static int d(byte[] input) {
      return e(input, 0, input.length);
   }

   static int e(byte[] input, int offset, int length) {
      // The hash is seeded with the length and is never 0; a zero result becomes 1. For example,
      // an empty array gives 0, which is returned as 1.
      int h = i(length, input, offset, length);
      return h == 0 ? 1 : h;
   }

   public static int f(long v) {
      // Folds the high 32 bits into the low 32 bits, the same as Long.hashCode.
      return (int)(v ^ v >>> 32);
   }

   static int i(int h, byte[] data, int offset, int length) {
      for(int i = offset; i < offset + length; ++i) {
         // Polynomial hash over signed bytes. Seed 0 with bytes {1, 2} gives (0*31+1)*31+2 = 33. A
         // byte 0x80 adds -128, not 128.
         h = h * 31 + data[i];
      }

      return h;
   }

   public static String j(byte[] stringBytes) {
      return new String(stringBytes, b);
   }

   public static boolean g(byte[] utf8) {
      return Utf8.isValidUtf8(utf8);
   }

   static Object h(Object destination, Object source) {
      // Both arguments must be MessageLite instances, or the casts throw ClassCastException.
      return ((MessageLite)destination).toBuilder().mergeFrom((MessageLite)source).buildPartial();
   }

   public interface c_2 {
      int f();
   }

   public interface d_2<T extends y_2.c_2> {
      T a(int number);
   }

   public interface a_2 extends i_2<Boolean> {
   }

   public interface b_2 extends i_2<Double> {
   }

   public interface f_2 extends i_2<Float> {
   }

   public interface e_2 {
      boolean a(int value);
   }

   public interface g_2 extends i_2<Integer> {
   }

   public interface h_2 extends i_2<Long> {
   }

   public interface i_2<E> extends List<E>, RandomAccess {
      void m();

      boolean v();

      i_2<E> n(int capacity);
   }
}
