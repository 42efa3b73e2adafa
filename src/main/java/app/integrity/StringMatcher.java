/*
 * Tests whether a hex string decodes to the expected text through the same hexToBytes and
 * xorToText steps the constants use.
 */
package app.integrity;

public final class StringMatcher {

    public static boolean matchesEncoded(String encoded, String expected) {
        return expected.equals(StringDecoder.xorToText(
                StringDecoder.hexToBytes(encoded)));
    }
}
