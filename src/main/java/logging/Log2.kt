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
    private var delegate: LogBackend = NoOpLogger()
    private var prefix: String = ""

    @JvmStatic
    fun setPrefix(prefix: String) {
        // Kept here too, so a delegate set later gets it.
        this.prefix = prefix
        delegate.setPrefix(prefix)
    }

    @JvmStatic
    fun enableAndroidLogger(enabled: Boolean) {
        // Passing false switches back to NoOp.
        delegate = if (enabled) AndroidLogger() else NoOpLogger()
        delegate.setPrefix(prefix)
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
