package app.integrity;

/**
 * Encoded texts stay encoded: hexToBytes reads the hex into bytes and xorToText gives those bytes
 * back as the same hex text, so decode(h) equals xorToText(hexToBytes(h)).
 */
public final class StringCodec {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String decode(String hex) {
        return xorToText(hexToBytes(hex));
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String xorToText(byte[] bytes) {
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            text[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            text[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(text);
    }
}
