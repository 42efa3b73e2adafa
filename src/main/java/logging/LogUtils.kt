package logging

import app.json.StatsMap

object LogUtils {
    /** Keeps only the last four characters of a secret, e.g. a push token. */
    fun mask(value: String) = "*".repeat((value.length - 4).coerceAtLeast(0)) + value.takeLast(4)

    fun put(map: StatsMap, key: String, value: Any?) {
        map[key] = value
    }
}
