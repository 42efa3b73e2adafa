/*
 * Fills byte arrays from one shared SecureRandom; a null array is ignored without error.
 */
package app.guard;

import java.security.SecureRandom;
import java.util.Random;

public final class RandomUtil {

    public static final Random random = new SecureRandom();

    public static void fillRandomBytes(byte[] bytes) {
        if (bytes != null) {
            random.nextBytes(bytes);
        }
    }
}
