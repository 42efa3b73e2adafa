/*
 * Detects changes to the device identity and to a keystore key pair, and reports them through the
 * inherited applyState. start runs performKeyCheck, which times evaluateKeyState: first the
 * current serial is compared with the one saved in KeyPreferences, then ensureKeyPair checks the
 * saved public key against the keystore entry under one alias, creating or replacing the pair when
 * needed. KeyPreferences holds the state shared across runs: the first serial seen and the public
 * key of the latest generated pair. Mismatches and failures are logged through addPrimaryPair
 * before the result is built.
 */
package app.integrity;

import common.EventDispatcher;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.UUID;

import javax.crypto.Cipher;

import crypto.util.CheckCallback;

public class DeviceKeyManager extends AbstractFlagHandler {

    /**
     * Same encoded text as the alias literals in ensureKeyPair, getPrivateKeyEntry and
     * generateKeyPair, so a change here must be matched there.
     */
    public static final String KEY_ALIAS = StringDecoder.decode("BC7AC2151F7C19C656B4DF6685");
    /**
     * Same encoded text as the keystore type loaded in ensureKeyPair and the provider given to the
     * key generator.
     */
    public static final String PROVIDER_NAME = StringDecoder.xorToText(
            StringDecoder.hexToBytes("A975CA1415763FE45DA9E57C8D802E"));
    /**
     * Same encoded text as the transformation both ciphers use in verifyRoundTrip.
     */
    public static final String CIPHER_TRANSFORMATION = StringDecoder.xorToText(
            StringDecoder.hexToBytes("BA48EF493F5C1980689BF55BD3A22ADA05E193A1"));

    public final KeyPreferences keyPrefs;
    public final SystemIdentity identity;

    public DeviceKeyManager(EventDispatcher host, CheckCallback store,
                            Context context, SystemIdentity identity) {
        super(host, store);
        // Each manager builds its own KeyPreferences from the context. The saved serial and public
        // key persist across runs in that storage.
        this.keyPrefs = new KeyPreferences(context);
        this.identity = identity;
    }

    @Override
    public void start(Context context) {
        performKeyCheck(context);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Runs the device id check and the keystore key check and reports the combined result.
     */
    public void performKeyCheck(Context context) {
        // timeAndRun wraps the evaluation, and the returned CheckResult goes through the inherited
        // applyState, which records it and updates the callback.
        applyState(timeAndRun(() -> evaluateKeyState(context)));
    }

    /**
     * Both checks run, the serial comparison first and the keystore check second. Their outcomes
     * become the three CheckResult arguments in that order.
     */
    private CheckResult evaluateKeyState(Context context) {
        // CheckResult's flags are true when a check passes; verifyDeviceId and KeyCheckResult's
        // fields are true when it fails, so each is negated.
        boolean identityMismatch = !verifyDeviceId();
        KeyCheckResult keyResult = ensureKeyPair(context);
        boolean keyCorrupted = !keyResult.keyValid;
        boolean aliasDeleted = !keyResult.keyPresent;

        return new CheckResult(identityMismatch, keyCorrupted, aliasDeleted);
    }

    // --- Security Checks ---

    public final KeyCheckResult ensureKeyPair(Context context) {
        // There are four outcomes. With no saved public key, a new pair is generated and (false,
        // false) is returned. With a saved key but no alias, the event is logged, the pair is
        // regenerated and (false, true) is returned. When the alias holds a private key entry, a
        // round trip with a fresh random string decides between (true, false), after logging, and
        // (false, false). When the alias exists without such an entry, the pair is regenerated and
        // (false, false) is returned. Any exception yields (false, false).
        try {
            KeyStore keyStore = KeyStore.getInstance(StringDecoder.decode("A975CA1415763FE45DA9E57C8D802E"));
            // The Android keystore must be loaded, with a null parameter, before aliases or
            // entries can be read.
            keyStore.load(null);

            // Null covers both a key that was never saved and one that fails to parse in
            // KeyPreferences. Both cases lead to fresh generation.
            PublicKey savedPublicKey = keyPrefs.loadPublicKey();

            if (savedPublicKey == null) {
                // No public key saved yet: create a fresh key pair
                generateKeyPair(keyStore, context);
                return new KeyCheckResult(false, false);
            }

            if (!keyStore.containsAlias(StringDecoder.xorToText(
                    StringDecoder.hexToBytes("BC7AC2151F7C19C656B4DF6685")))) {
                // A public key was saved before, but the keystore entry is gone
                addPrimaryPair(StringDecoder.xorToText(StringDecoder.hexToBytes("8C72CA2D1F6608DB57A2D34B8A9325D904")), StringDecoder.xorToText(StringDecoder.hexToBytes("8977C707093F35C04CF0D067979C2F")));
                generateKeyPair(keyStore, context);
                return new KeyCheckResult(false, true);
            }

            KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry(keyStore);
            if (entry != null) {
                if (!verifyRoundTrip(savedPublicKey, entry, UUID.randomUUID().toString())) {
                    // Entry present, but the encrypt/decrypt round-trip failed
                    addPrimaryPair(StringDecoder.xorToText(StringDecoder.hexToBytes("8C72CA2D1F6608DB57A2D34B8A9325D904")), StringDecoder.xorToText(StringDecoder.hexToBytes("837ED7161B76298F55B9C565838628D6")));
                    return new KeyCheckResult(true, false);
                }
                return new KeyCheckResult(false, false);
            }

            // Reached when the alias exists but getPrivateKeyEntry returned null, for example
            // because reading the entry threw. The pair is rebuilt and no failure is reported.
            generateKeyPair(keyStore, context);
            return new KeyCheckResult(false, false);

        } catch (Exception e) {
            return new KeyCheckResult(false, false);
        }
    }

    /**
     * Returns true only when a serial was stored earlier and the current one differs; the mismatch
     * is logged with both values. A null current serial returns false and saves nothing. The first
     * non-null serial is saved and returns false. A stored value is not overwritten by this
     * method, so a later changed serial is reported again on each run.
     */
    public final boolean verifyDeviceId() {
        String currentDeviceId = identity.getSerial();

        if (currentDeviceId == null) {
            return false;
        }

        if (keyPrefs.hasKey()) {
            String storedDeviceId = keyPrefs.loadKey();

            if (!currentDeviceId.equals(storedDeviceId)) {
                addPrimaryPair(StringDecoder.decode("8C72CA27147B29C051B4FF6CA19A2AD006ED"), StringDecoder.xorToText(StringDecoder.hexToBytes("A777CA5C5A")) + storedDeviceId + StringDecoder.xorToText(StringDecoder.hexToBytes("C43BC0030D257B")) + currentDeviceId);
                return true;
            }
        } else {
            keyPrefs.saveKey(currentDeviceId);
        }

        return false;
    }

    /**
     * Reads the entry under the alias with no protection parameter. Null is returned when the
     * entry is of another type or when reading throws.
     */
    public final KeyStore.PrivateKeyEntry getPrivateKeyEntry(KeyStore keyStore) {
        try {
            KeyStore.Entry entry = keyStore.getEntry(StringDecoder.decode("BC7AC2151F7C19C656B4DF6685"), null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return (KeyStore.PrivateKeyEntry) entry;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Deletes any entry under the alias first, so the new pair replaces it. The key is 2048 bits,
     * may encrypt and decrypt, and needs no user authentication. Exceptions are swallowed, so a
     * failed generation leaves the previously saved public key in KeyPreferences.
     */
    public final void generateKeyPair(KeyStore keyStore, Context context) {
        try {
            if (keyStore.containsAlias(StringDecoder.decode("BC7AC2151F7C19C656B4DF6685"))) {
                keyStore.deleteEntry(StringDecoder.xorToText(StringDecoder.hexToBytes("BC7AC2151F7C19C656B4DF6685")));
            }

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("BA48EF")),
                    StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1415763FE45DA9E57C8D802E")));

            keyPairGenerator.initialize(
                    new KeyGenParameterSpec.Builder(
                            StringDecoder.xorToText(StringDecoder.hexToBytes("BC7AC2151F7C19C656B4DF6685")),
                            KeyProperties.PURPOSE_DECRYPT |
                                    KeyProperties.PURPOSE_ENCRYPT)
                            .setKeySize(2048)
                            .setEncryptionPaddings(
                                    StringDecoder.xorToText(StringDecoder.hexToBytes("B850ED354B4F3ACB5CB9D86F")))
                            .setUserAuthenticationRequired(false)
                            .build()
            );

            PublicKey publicKey = keyPairGenerator.generateKeyPair().getPublic();

            // The public key is saved only when the alias now exists, which ties the stored copy
            // to a pair the keystore actually holds.
            if (keyStore.containsAlias(StringDecoder.xorToText(StringDecoder.hexToBytes("BC7AC2151F7C19C656B4DF6685")))) {
                keyPrefs.savePublicKey(publicKey);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Encrypts with the saved public key and decrypts with the keystore's private key. The strings
     * match only when both halves belong to the same pair. Any exception, including one raised
     * during decryption by mismatched keys, returns false.
     */
    public final boolean verifyRoundTrip(PublicKey publicKey,
                                         KeyStore.PrivateKeyEntry privateKeyEntry,
                                         String testData) {
        try {
            Cipher encryptCipher = Cipher.getInstance(
                    StringDecoder.decode("BA48EF493F5C1980689BF55BD3A22ADA05E193A1"));
            encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedBytes = encryptCipher.doFinal(testData.getBytes(StandardCharsets.UTF_8));

            Cipher decryptCipher = Cipher.getInstance(
                    StringDecoder.xorToText(
                            StringDecoder.hexToBytes("BA48EF493F5C1980689BF55BD3A22ADA05E193A1")));
            decryptCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            byte[] decryptedBytes = decryptCipher.doFinal(encryptedBytes);

            String decryptedData = new String(decryptedBytes, StandardCharsets.UTF_8);
            return testData.equals(decryptedData);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * keyValid and keyPresent are copied straight from the constructor arguments. evaluateKeyState
     * negates both before building its CheckResult.
     */
    public static class KeyCheckResult {
        public final boolean keyValid;
        public final boolean keyPresent;

        public KeyCheckResult(boolean keyValid, boolean keyPresent) {
            this.keyValid = keyValid;
            this.keyPresent = keyPresent;
        }
    }
}
