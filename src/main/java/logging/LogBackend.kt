/*
 * The contract each logging backend implements; Log2 forwards every call to one.
 */
package logging

interface LogBackend {
    fun error(tag: String, message: String)
    fun debug(tag: String, message: String)
    fun info(tag: String, message: String)
    fun setPrefix(prefix: String)
}
