/*
 * Holds a named rule with an optional string array, and toString prints the array's contents
 * rather than its reference.
 */
package app.integrity

import java.util.Arrays

data class PathRule(
        val name: String,
        val value: Array<String>?
) {
    override fun toString(): String {
        return StringDecoder.decode("B869C1161F6D2FD610BED76587CF") + name +
                StringDecoder.xorToText(StringDecoder.hexToBytes("C43BD807166A3E92")) + Arrays.toString(value) + ")"
    }
}
