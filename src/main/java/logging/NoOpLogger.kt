package logging

/**
 * Implementação NO-OP (não faz nada) - usada por padrão
 */
class NoOpLogger : LogBackend {
    private var prefix: String = ""

    /**
     * Every call is discarded. Message strings are still built at call sites before reaching here.
     */
    override fun error(tag: String, message: String) {
        // Não faz nada
    }

    override fun debug(tag: String, message: String) {
        // Não faz nada
    }

    override fun info(tag: String, message: String) {
        // Não faz nada
    }

    override fun setPrefix(prefix: String) {
        this.prefix = prefix
    }
}
