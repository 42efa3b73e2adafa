package logging

/**
 * The SDK's logger: writes through [Log2] the messages its level lets through.
 */
object Logger {
    enum class Level { NONE, ERROR, WARNING, INFO }

    private const val TAG = "CallSdk"

    @Volatile
    private var level = Level.ERROR

    /** Any level but NONE turns on the Android backend of [Log2]. */
    @JvmStatic
    fun setLevel(level: Level) {
        this.level = level
        Log2.enableAndroidLogger(level != Level.NONE)
    }

    private fun allows(messageLevel: Level) = level != Level.NONE && messageLevel <= level

    @JvmStatic
    fun error(message: String) {
        if (allows(Level.ERROR)) Log2.error(TAG, message)
    }

    @JvmStatic
    fun warning(message: String) {
        if (allows(Level.WARNING)) Log2.info(TAG, message)
    }

    @JvmStatic
    fun info(message: String) {
        if (allows(Level.INFO)) Log2.info(TAG, message)
    }

    @JvmStatic
    fun debug(message: String) {
        if (allows(Level.INFO)) Log2.debug(TAG, message)
    }

    // The same calls under the names the SDK's parts use.
    fun verbose(message: String) = debug(message)
    fun log(message: String) = debug(message)
    fun logError(message: String) = error(message)
}
