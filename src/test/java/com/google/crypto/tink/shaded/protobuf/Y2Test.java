package com.google.crypto.tink.shaded.protobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class Y2Test {

  /** A message of string fields; merging copies the other's fields over this one's. */
  static final class Message implements n0_2 {
    final Map<String, String> fields = new HashMap<>();

    @Override
    public n0_2.a_2 b() {
      Message built = new Message();
      built.fields.putAll(fields);
      return new n0_2.a_2() {
        @Override
        public n0_2.a_2 N(n0_2 other) {
          built.fields.putAll(((Message) other).fields);
          return this;
        }

        @Override
        public n0_2 p() {
          return built;
        }
      };
    }
  }

  @Test
  public void hashesBytesAndLongs() {
    assertEquals(1, y_2.d(new byte[0]));
    assertEquals((2 * 31 + 1) * 31 + 2, y_2.d(new byte[] {1, 2}));
    assertEquals(31 * 1 - 128, y_2.d(new byte[] {(byte) 0x80}));
    assertEquals(Long.hashCode(-5L), y_2.f(-5L));
    assertEquals(Boolean.hashCode(true), y_2.c(true));
  }

  @Test
  public void checksUtf8() {
    assertTrue(y_2.g("héllo €".getBytes(StandardCharsets.UTF_8)));
    assertFalse(y_2.g(new byte[] {(byte) 0xC3}));
    assertFalse(y_2.g(new byte[] {(byte) 0xC0, (byte) 0x80}));
    assertFalse(y_2.g(new byte[] {(byte) 0xED, (byte) 0xA0, (byte) 0x80}));
  }

  @Test
  public void mergesMessages() {
    Message destination = new Message();
    destination.fields.put("a", "1");
    destination.fields.put("b", "1");
    Message source = new Message();
    source.fields.put("b", "2");
    Message merged = (Message) y_2.h(destination, source);
    assertEquals("1", merged.fields.get("a"));
    assertEquals("2", merged.fields.get("b"));
    assertEquals("1", destination.fields.get("b"));
  }
}
