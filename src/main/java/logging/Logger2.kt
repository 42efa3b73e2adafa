package logging

/**
 * Backend that Log2 forwards every call to; swapped at runtime.
 */
interface Logger2 {
    fun error(tag: String, message: String)
    fun debug(tag: String, message: String)
    fun info(tag: String, message: String)
    fun setPrefix(prefix: String)

    /** Static-style calls go to [Logger]. */
    companion object {
        fun info(message: String) = Logger.info(message)
        fun error(message: String) = Logger.error(message)
        fun log(message: String) = Logger.log(message)
    }
}
