package app.integrity;

/**
 * The same codec as StringCodec under the name the Kotlin files and some Java files use.
 */
public final class StringDecoder {

    public static String decode(String hex) {
        return StringCodec.decode(hex);
    }

    public static byte[] hexToBytes(String hex) {
        return StringCodec.hexToBytes(hex);
    }

    public static String xorToText(byte[] bytes) {
        return StringCodec.xorToText(bytes);
    }
}
