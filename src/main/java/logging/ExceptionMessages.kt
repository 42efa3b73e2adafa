/*
 * Returns the localized message, or a fixed text when either is null.
 */
package logging

fun Exception?.messageOf(): String {
    return this?.localizedMessage ?: "Unknown Exception"
}
