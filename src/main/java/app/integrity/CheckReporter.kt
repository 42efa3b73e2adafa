/*
 * Reports an integrity check result. It records the result under a decoded tag and flushes when
 * any flag is set. It hands the findings to the reaction callback only when the result is marked
 * safe.
 */
package app.integrity

import common.EventDispatcher
import app.guard.Finding
import crypto.util.AbstractEventLogger
import crypto.util.CheckCallback

abstract class CheckReporter(logger: EventDispatcher, val reaction: CheckCallback) : AbstractEventLogger(logger) {
    companion object {
        @JvmField
        val TAG: String = StringDecoder.decode("857AC2111B6D3E")
    }

    /**
     * Returns false for every instance of this class.
     */
    override fun isEnabled(): Boolean {
        return false
    }

    fun reportResult(result: CheckResult, findings: ArrayList<Finding>) {
        recordResult(StringDecoder.xorToText(StringDecoder.hexToBytes("857AC2111B6D3E")), result)
        if (result.hasAnyFlag()) {
            flushDefault(StringDecoder.xorToText(StringDecoder.hexToBytes("857AC2111B6D3E")), 1)
        }
        if (result.isSafe) {
            reaction.handleFindings(StringDecoder.xorToText(StringDecoder.hexToBytes("857AC2111B6D3E")), findings)
        }
    }
}
