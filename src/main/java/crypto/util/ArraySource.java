/*
 * Supplies the configured certificate hashes, package names and store names.
 */
package crypto.util;

public interface ArraySource {
    String[] getCertificateHashes();

    String[] getPackageNames();

    String[] getStoreNames();
}
