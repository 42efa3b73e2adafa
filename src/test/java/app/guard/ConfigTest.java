/*
 * Checks that ConfigBuilder.build accepts and keeps a certificate hash that decodes from Base64 to
 * 32 bytes. It must throw IllegalArgumentException for a 20-byte hash or for text that is not
 * Base64.
 */
package app.guard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

  @Test
  public void acceptsA32ByteBase64HashAndRefusesAMalformedOne() {
    // NO_WRAP keeps the encoded hash on one line with no trailing newline.
    String valid = Base64.encodeToString(new byte[32], Base64.NO_WRAP);
    Config config = new Config.ConfigBuilder("com.example", new String[] {valid}).build();
    assertArrayEquals(new String[] {valid}, config.getCertificateHashes());

    String shortHash = Base64.encodeToString(new byte[20], Base64.NO_WRAP);
    assertThrows(IllegalArgumentException.class,
        () -> new Config.ConfigBuilder("com.example", new String[] {shortHash}).build());
    assertThrows(IllegalArgumentException.class,
        () -> new Config.ConfigBuilder("com.example", new String[] {"not*base64!"}).build());
  }
}
