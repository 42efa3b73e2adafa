package com.google.crypto.tink.shaded.protobuf;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/** UTF-8 checks. */
final class j1_2 {

   /** True when the bytes are well-formed UTF-8. */
   static boolean m(byte[] bytes) {
      try {
         StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
         return true;
      } catch (CharacterCodingException e) {
         return false;
      }
   }
}
