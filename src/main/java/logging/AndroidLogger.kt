/*
 * Forwards each log level to the matching android.util.Log call, with the stored prefix placed
 * directly before the tag, so prefix "App/" and tag "Net" log under "App/Net".
 */
package logging

import android.util.Log

/**
 * Implementação de logging usando android.util.Log (API padrão do Android)
 */
class AndroidLogger : LogBackend {
    private var prefix: String = ""

    override fun error(tag: String, message: String) {
        Log.e("$prefix$tag", message)
    }

    override fun debug(tag: String, message: String) {
        Log.d("$prefix$tag", message)
    }

    override fun info(tag: String, message: String) {
        Log.i("$prefix$tag", message)
    }

    override fun setPrefix(prefix: String) {
        this.prefix = prefix
    }
}
