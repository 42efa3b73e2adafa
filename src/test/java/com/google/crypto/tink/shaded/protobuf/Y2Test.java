/*
 * Checks three y_2 helpers against fixed expectations: hash codes of byte arrays and primitives,
 * UTF-8 validation of raw bytes, and protobuf message merging.
 */
package com.google.crypto.tink.shaded.protobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.crypto.tink.proto.KeyData;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Y2Test {

  @Test
  public void hashesBytesAndLongs() {
    assertEquals(1, y_2.hashCode(new byte[0]));
    // The expected value starts from the length 2 and folds each byte as h*31+b: 2*31+1 = 63, then
    // 63*31+2 = 1955.
    assertEquals((2 * 31 + 1) * 31 + 2, y_2.hashCode(new byte[] {1, 2}));
    // 0x80 counts as the signed byte -128, so a start of 1 gives 31 - 128 = -97.
    assertEquals(31 * 1 - 128, y_2.hashCode(new byte[] {(byte) 0x80}));
    assertEquals(Long.hashCode(-5L), y_2.hashLong(-5L));
    assertEquals(Boolean.hashCode(true), y_2.hashBoolean(true));
  }

  @Test
  public void checksUtf8() {
    assertTrue(y_2.isValidUtf8("héllo €".getBytes(StandardCharsets.UTF_8)));
    // A truncated lead byte, an overlong encoding of NUL and an encoded surrogate U+D800 must each
    // be rejected.
    assertFalse(y_2.isValidUtf8(new byte[] {(byte) 0xC3}));
    assertFalse(y_2.isValidUtf8(new byte[] {(byte) 0xC0, (byte) 0x80}));
    assertFalse(y_2.isValidUtf8(new byte[] {(byte) 0xED, (byte) 0xA0, (byte) 0x80}));
  }

  @Test
  public void mergesMessages() {
    KeyData destination =
        KeyData.newBuilder().setTypeUrl("a").setValue(ByteString.copyFromUtf8("1")).build();
    KeyData source = KeyData.newBuilder().setValue(ByteString.copyFromUtf8("2")).build();
    // Fields set in the source win, the unset type URL is kept, and the destination itself stays
    // unchanged.
    KeyData merged = (KeyData) y_2.mergeMessage(destination, source);
    assertEquals("a", merged.getTypeUrl());
    assertEquals("2", merged.getValue().toStringUtf8());
    assertEquals("1", destination.getValue().toStringUtf8());
  }
}
