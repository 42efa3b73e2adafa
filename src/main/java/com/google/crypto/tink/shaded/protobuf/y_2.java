/*
 * Shared helpers for protobuf-style code, plus small interfaces for enum values and
 * primitive-typed lists. The helpers cover null checks, hash values for booleans, longs and byte
 * ranges, UTF-8 decoding and validation, and merging one message into another. Byte hashing seeds
 * the running value with the range length, then folds in each byte with multiplier 31.
 */
package com.google.crypto.tink.shaded.protobuf;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.RandomAccess;

public final class y_2 {
   static final Charset US_ASCII = Charset.forName("US-ASCII");
   static final Charset UTF_8 = Charset.forName("UTF-8");
   static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
   public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
   public static final ByteBuffer EMPTY_BYTE_BUFFER = ByteBuffer.wrap(EMPTY_BYTE_ARRAY);
   /**
    * Built from the shared empty array, so all three empty constants hold no bytes.
    */
   public static final ByteString EMPTY_BYTE_STRING = ByteString.copyFrom(EMPTY_BYTE_ARRAY);

   static <T> T checkNotNull(T instance) {
      if (instance == null) {
         throw new NullPointerException();
      } else {
         return instance;
      }
   }

   static <T> T checkNotNull(T instance, String message) {
      if (instance == null) {
         throw new NullPointerException(message);
      } else {
         return instance;
      }
   }

   public static int hashBoolean(boolean b) {
      // These are the same values Boolean.hashCode returns.
      return b ? 1231 : 1237;
   }

   public static int hashCode(byte[] input) {
      return hashCode(input, 0, input.length);
   }

   /**
    * The seed is the length, and a zero result is changed to 1. For example, an empty range gives
    * 0, which becomes 1. The single byte {1} gives 1*31+1 = 32.
    */
   static int hashCode(byte[] input, int offset, int length) {
      int h = partialHash(length, input, offset, length);
      return h == 0 ? 1 : h;
   }

   public static int hashLong(long v) {
      // Folds the high 32 bits into the low 32 bits with XOR, the same way Long.hashCode does. For
      // example, v = 1L<<32 gives 1.
      return (int)(v ^ v >>> 32);
   }

   /**
    * A hash can be carried across chunks by passing in the h returned for the previous chunk.
    * Bytes are signed, so 0xFF adds -1. Overflow wraps silently, as int arithmetic does in Java.
    */
   static int partialHash(int h, byte[] data, int offset, int length) {
      for(int i = offset; i < offset + length; ++i) {
         h = h * 31 + data[i];
      }

      return h;
   }

   public static String toStringUtf8(byte[] stringBytes) {
      return new String(stringBytes, UTF_8);
   }

   public static boolean isValidUtf8(byte[] utf8) {
      return Utf8.isValidUtf8(utf8);
   }

   static Object mergeMessage(Object destination, Object source) {
      // Both arguments must be MessageLite instances, or the casts throw ClassCastException.
      return ((MessageLite)destination).toBuilder().mergeFrom((MessageLite)source).buildPartial();
   }

   public interface EnumLite {
      int getNumber();
   }

   public interface EnumLiteMap<T extends y_2.EnumLite> {
      T findValueByNumber(int number);
   }

   public interface BooleanList extends ProtobufList<Boolean> {
   }

   public interface DoubleList extends ProtobufList<Double> {
   }

   public interface FloatList extends ProtobufList<Float> {
   }

   public interface EnumVerifier {
      boolean isInRange(int value);
   }

   public interface IntList extends ProtobufList<Integer> {
   }

   public interface LongList extends ProtobufList<Long> {
   }

   public interface ProtobufList<E> extends List<E>, RandomAccess {
      void makeImmutable();

      boolean isModifiable();

      ProtobufList<E> mutableCopyWithCapacity(int capacity);
   }
}
