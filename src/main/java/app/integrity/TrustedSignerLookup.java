/*
 * A PrefsFileStore opened with a fixed file key and the KNOWN_SIGNERS list, offering one lookup of
 * a stored signer value. Every name here is kept encoded and turned into text through
 * StringDecoder, either at class load or on each call. resolveSigner checks for the signer key
 * before reading, so an absent value comes back as null rather than as the result of a read.
 */
package app.integrity;

import android.content.Context;

public class TrustedSignerLookup extends PrefsFileStore {

    /**
     * PACKAGE_KEY and SIGNER_KEY hold the same encoded text as the literals passed in the
     * constructor and in resolveSigner. Changing one without the other makes them refer to
     * different keys.
     */
    public static final String PACKAGE_KEY = StringDecoder.decode("BC7AC2151F7C04EA40A4D37A8C9327");
    public static final String SIGNER_KEY = StringDecoder.xorToText(
            StringDecoder.hexToBytes("8D63DA0308713AC367B9D2"));
    /**
     * Thirty-seven entries: one lone value, then four groups of nine that share a final byte. In
     * each group the last value is listed twice, so the array holds 33 distinct encoded strings.
     * It is handed to the PrefsFileStore constructor as it stands.
     */
    public static final String[] KNOWN_SIGNERS = new String[]{
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BFA53")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("846BDA50")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A46BDA50")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("844BDA50")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BDA50")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("846BFA50")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A46BFA50")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("844BFA50")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BFA50")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BFA50")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("846BDA51")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A46BDA51")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("844BDA51")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BDA51")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("846BFA51")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A46BFA51")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("844BFA51")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BFA51")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BFA51")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("846BDA5E")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A46BDA5E")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("844BDA5E")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BDA5E")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("846BFA5E")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A46BFA5E")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("844BFA5E")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BFA5E")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BFA5E")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("846BDA5F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A46BDA5F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("844BDA5F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BDA5F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("846BFA5F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A46BFA5F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("844BFA5F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BFA5F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A44BFA5F")),
    };

    /**
     * Every instance passes the same file key and signer list to PrefsFileStore; only the context
     * differs.
     */
    public TrustedSignerLookup(Context context) {
        super(context, StringDecoder.decode("BC7AC2151F7C04EA40A4D37A8C9327"), KNOWN_SIGNERS);
    }

    /**
     * Returns the stored signer string when present and null otherwise. Nothing is written here.
     */
    public String resolveSigner() {
        if (contains(StringDecoder.decode("8D63DA0308713AC367B9D2"))) {
            return getString(StringDecoder.xorToText(
                    StringDecoder.hexToBytes("8D63DA0308713AC367B9D2")));
        }
        return null;
    }
}
