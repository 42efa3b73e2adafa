package logging

/**
 * Logging agnóstico de plataforma para SDK
 *
 * Por padrão, NÃO faz logging algum (NoOp).
 * No Android você pode habilitar logging via android.util.Log chamando enableAndroidLogger()
 */
object Log2 {
    /**
     * Starts as NoOp, so nothing is logged until enableAndroidLogger(true) runs.
     */
    private var delegate: Logger2 = NoOpLogger()

    @JvmStatic
    fun setPrefix(prefix: String) {
        // Only the current delegate keeps the prefix, so a prefix set before enabling the Android
        // logger is lost.
        delegate.setPrefix(prefix)
    }

    @JvmStatic
    fun enableAndroidLogger(enabled: Boolean) {
        // Passing false keeps the current delegate and never switches back to NoOp.
        if (enabled) {
            delegate = AndroidLogger()
        }
    }

    @JvmStatic
    fun error(tag: String, exception: Exception) {
        error(tag, exception.messageOf())
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        delegate.error(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, exception: Exception) {
        debug(tag, exception.messageOf())
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        delegate.debug(tag, message)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        delegate.info(tag, message)
    }
}
