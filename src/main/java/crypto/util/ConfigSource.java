/*
 * Groups the configuration parts: flags, endpoints, integer levels, seed and salt.
 */
package crypto.util;

public interface ConfigSource {
    TextSource getFlags();

    ArraySource getEndpoints();

    IntSource levels();

    String getSeed();

    String getSalt();
}
