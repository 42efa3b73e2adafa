/*
 * Holds the guard's settings as final references built through ConfigBuilder. A caller creates the
 * builder with a package name and certificate hashes, chains optional setters, and calls build(),
 * which hands the builder to the Config constructor. The constructor checks the package name for
 * null and runs validateHashes() on the hashes, then copies every builder field across; no other
 * field is validated. The getters return the stored references directly, so arrays are shared with
 * the builder and with callers.
 */
package app.guard;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.integrity.StringCodec;

/**
 * Fields are public and final, so they cannot be reassigned after build(), but the arrays they
 * point to can still be changed in place.
 */
public class Config {

    @NonNull
    public final String packageName;
    @NonNull
    public final String[] certificateHashes;

    public final boolean killOnTamper;

    public final String[] deniedSignatures;

    public final String[] deniedPackages;

    @Nullable
    public final String[] storeNames;

    /**
     * An array of string arrays; neither this class nor its builder checks its shape, such as the
     * length of each inner array.
     */
    @Nullable
    public final String[][] keyPairs;

    @Nullable
    public final String watcherMail;

    @Nullable
    public final String[] watchedFiles;

    /**
     * The config requires a package name and at least one certificate hash; everything else is
     * optional.
     *
     * @param configBuilder builder
     */
    public Config(ConfigBuilder configBuilder) {
        // Checks run before any field is assigned, so a bad builder never yields a half-filled
        // Config.
        if (ConfigBuilder.packageName(configBuilder) == null) {
            throw new IllegalArgumentException(StringCodec.decode("AD63DE03196B3ECB68B1D56383952EF000E598E6B2B65A8ACB405352"));
        }
        // The hashes are read through the same accessor used for assignment below, so the array
        // that was checked is the one stored.
        Config.validateHashes(ConfigBuilder.certificateHashes(configBuilder));

        this.packageName = ConfigBuilder.packageName(configBuilder);
        this.certificateHashes = ConfigBuilder.certificateHashes(configBuilder);
        this.watcherMail = ConfigBuilder.watcherMail(configBuilder);
        this.storeNames = ConfigBuilder.storeNames(configBuilder);
        this.deniedPackages = ConfigBuilder.deniedPackages(configBuilder);
        this.deniedSignatures = ConfigBuilder.deniedSignatures(configBuilder);
        this.keyPairs = ConfigBuilder.keyPairs(configBuilder);
        this.watchedFiles = ConfigBuilder.watchedFiles(configBuilder);
        this.killOnTamper = ConfigBuilder.killOnTamper(configBuilder);
    }

    /**
     * Checks that there is at least one hash and that every hash is base64 of 32 bytes.
     */
    public static void validateHashes(@NonNull String[] strings) {
        // A null or empty array fails here, so every Config that is built holds at least one hash.
        if (strings == null || strings.length == 0) {
            throw new IllegalArgumentException(
                    StringCodec.decode("AD63DE03196B3ECB1883DF6F8C9B25D941CB98B4AFAC1C8DDD4D4B19E3772728807EDD461B6D3E8F56BFC22886972DD70FED99E6B2AB5AB0DF404C19A07C29358E72C9"));
        }
        for (final String hash : strings) {
            try {
                // NO_WRAP decodes a single unbroken line. A 32-byte value such as a SHA-256 digest
                // encodes to 44 base64 characters ending in one '=' and passes; a 20-byte value
                // decodes to 20 bytes and fails.
                byte[] decodedHash = Base64.decode(hash, Base64.NO_WRAP);
                //noinspection magicnumber
                if (decodedHash.length != 32) {
                    throw new IllegalArgumentException(
                            StringCodec.decode("AD63DE03196B3ECB1883DF6F8C9B25D941CB98B4AFAC1C8DDD4D4B19E3772728807EDD46197035DB59B9D8288B9C3DDF0DE199E6BEAB0E96C7021F39AD4B3422C827") +
                                    hash + StringCodec.xorToText(StringCodec.hexToBytes("D63BC7155A7134DB1883FE49CFC07E8841FA98B6A9A00981D0585E08AA50287B877D8E12127A7BDC51B7D8618C956BDD04FA89AFBDAC1985CA491F15AD1F043A9B7E985254")));
                }
            } catch (IllegalArgumentException e) {
                // This catch receives both Base64 errors for malformed input and the length error
                // thrown just above, and rethrows one exception with the offending hash in its
                // message and the original as cause; checking stops at the first bad hash.
                throw new IllegalArgumentException(
                        StringCodec.decode("AD63DE03196B3ECB1883DF6F8C9B25D941CB98B4AFAC1C8DDD4D4B19E3772728807EDD46197035DB59B9D8288B9C3DDF0DE199E6BEAB0E96C7021F39AD4B3422C827") +
                                hash + StringCodec.xorToText(StringCodec.hexToBytes("D63BC7155A7134DB18B9D828A09338DB57BCDDA0B4B717CA")),
                        e);
            }
        }
    }

    /**
     * Returns the stored array itself, so changes made through it are seen by every holder of this
     * Config and by the builder.
     */
    @Nullable
    public String[] getDeniedSignatures() {
        return deniedSignatures;
    }

    @Nullable
    public String[] getDeniedPackages() {
        return deniedPackages;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public String[] getCertificateHashes() {
        return certificateHashes;
    }

    @Nullable
    public String[] getStoreNames() {
        return storeNames;
    }

    @Nullable
    public String[][] getKeyPairs() {
        return keyPairs;
    }

    @Nullable
    public String getWatcherMail() {
        return watcherMail;
    }

    @Nullable
    public String[] getWatchedFiles() {
        return watchedFiles;
    }

    public boolean isKillOnTamper() {
        return killOnTamper;
    }

    /**
     * Config builder
     */
    public static class ConfigBuilder {
        /**
         * The optional fields are public, so they can be set directly as well as through the
         * chained setters; build() reads whatever they hold at that moment.
         */
        @Nullable
        public String watcherMail;
        @Nullable
        public String[] storeNames;
        @Nullable
        public String[] deniedPackages;
        @Nullable
        public String[] deniedSignatures;
        @Nullable
        public String[][] keyPairs;
        @Nullable
        public String[] watchedFiles;

        /**
         * Defaults to true, so tamper kill stays on unless setKillOnTamper(false) is called before
         * build().
         */
        public boolean killOnTamper = true;

        /**
         * Assigned only in the constructor without a null check; a null name is caught later by
         * the Config constructor.
         */
        @NonNull
        public final String packageName;
        @NonNull
        public final String[] certificateHashes;

        /**
         * Creates a builder.
         *
         * @param packageName the app package name
         * @param hashes      the hashes list
         */
        public ConfigBuilder(@NonNull String packageName, @NonNull String[] hashes) {
            this.packageName = packageName;
            // The array is kept by reference, and its contents are not checked until build().
            this.certificateHashes = hashes;
        }

        /**
         * These static accessors let Config read a builder's fields by taking the builder as an
         * argument; they return the fields exactly as stored.
         */
        @NonNull
        public static String packageName(ConfigBuilder configBuilder) {
            return configBuilder.packageName;
        }

        @NonNull
        public static String[] certificateHashes(ConfigBuilder configBuilder) {
            return configBuilder.certificateHashes;
        }

        @Nullable
        public static String watcherMail(ConfigBuilder configBuilder) {
            return configBuilder.watcherMail;
        }

        @Nullable
        public static String[] storeNames(ConfigBuilder configBuilder) {
            return configBuilder.storeNames;
        }

        @Nullable
        public static String[] deniedPackages(ConfigBuilder configBuilder) {
            return configBuilder.deniedPackages;
        }

        @Nullable
        public static String[] deniedSignatures(ConfigBuilder configBuilder) {
            return configBuilder.deniedSignatures;
        }

        @Nullable
        public static String[][] keyPairs(ConfigBuilder configBuilder) {
            return configBuilder.keyPairs;
        }

        @Nullable
        public static String[] watchedFiles(ConfigBuilder configBuilder) {
            return configBuilder.watchedFiles;
        }

        public static boolean killOnTamper(ConfigBuilder builder) {
            return builder.killOnTamper;
        }

        /**
         * Sets the deniedSignatures.
         *
         * @param deniedSignatures The deniedSignatures.
         * @return The builder.
         */
        public ConfigBuilder setDeniedSignatures(@Nullable String[] deniedSignatures) {
            // Passing null clears a value set earlier; each setter returns this builder so calls
            // can be chained.
            this.deniedSignatures = deniedSignatures;
            return this;
        }

        /**
         * Sets the deniedPackages.
         *
         * @param deniedPackages The deniedPackages.
         * @return The builder.
         */
        public ConfigBuilder setDeniedPackages(@Nullable String[] deniedPackages) {
            this.deniedPackages = deniedPackages;
            return this;
        }

        /**
         * Builds the config.
         *
         * @return The built config
         */
        public Config build() {
            // Each call creates a new Config from the builder's current fields and runs validation
            // again, so one builder can produce several configs.
            return new Config(this);
        }

        /**
         * Sets the killOnTamper flag, which is true by default.
         *
         * @param state the flag
         * @return this builder
         */
        public ConfigBuilder setKillOnTamper(boolean state) {
            killOnTamper = state;
            return this;
        }

        /**
         * Sets the storeNames.
         *
         * @param storeNames the storeNames
         * @return this builder
         */
        public ConfigBuilder setStoreNames(@Nullable String[] storeNames) {
            this.storeNames = storeNames;
            return this;
        }

        /**
         * Sets the keyPairs.
         *
         * @param keyPairs the keyPairs
         * @return this builder
         */
        public ConfigBuilder setKeyPairs(@Nullable String[][] keyPairs) {
            this.keyPairs = keyPairs;
            return this;
        }

        /**
         * Sets the watcherMail.
         *
         * @param mail the watcherMail
         * @return this builder
         */
        public ConfigBuilder setWatcherMail(@Nullable String mail) {
            this.watcherMail = mail;
            return this;
        }

        /**
         * Sets the watchedFiles.
         *
         * @param watchedFiles the watchedFiles
         * @return this builder
         */
        public ConfigBuilder setWatchedFiles(@Nullable String[] watchedFiles) {
            this.watchedFiles = watchedFiles;
            return this;
        }
    }
}
