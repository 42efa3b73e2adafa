/*
 * Holds an optional Timer; stop cancels it and clears the reference.
 */
package app.calls

import call.sdk.CallEventType
import java.util.Timer

class StatsTimer {
    private var timer: Timer? = null
    private var qualityEvent = CallEventType.CONNECTION_QUALITY_CHANGE

    fun stop() {
        timer?.cancel()
        timer = null
    }
}
