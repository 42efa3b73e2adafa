/*
 * Releases Identified commands in increasing priority order starting from 0. Early ones are held
 * until the gap before them fills, and priority -1 bypasses ordering. Calls are synchronized, so
 * releases happen one at a time.
 */
package api.client

import util.Logger
import signal.protocol.Identified
import java.util.concurrent.ConcurrentHashMap

internal class SequenceManager {

    private val pendingCommands: ConcurrentHashMap<Int, Identified> = ConcurrentHashMap()
    /**
     * Last priority released; -1 means priority 0 is next.
     */
    private var lastSeq = -1
    var sequenceListener: ((Identified) -> Unit)? = null

    @Synchronized
    fun insert(sequential: Identified) {
        Logger.debug("[SequenceManager] id: ${sequential.name}, insert: ${sequential::class.java.simpleName}, seq: ${sequential.priority}, lastSeq: $lastSeq")
        // Priority -1 is delivered at once and leaves lastSeq unchanged.
        if (sequential.priority == -1) {
            sequenceListener?.invoke(sequential)
            return
        }
        pendingCommands[sequential.priority] = sequential
        flush()
    }

    private fun flush() {
        var next: Identified?
        do {
            next = nextPending()
            if (next != null) {
                Logger.debug("[SequenceManager] flush() next: ${next::class.java.simpleName}, seq: ${next.priority}")
                sequenceListener?.invoke(next)
            }
        } while (next != null)
    }

    /**
     * With lastSeq 1, this returns the command stored at 2 and keeps lastSeq at 2; if 2 is
     * missing, lastSeq goes back to 1 and null ends flush.
     */
    @Synchronized private fun nextPending(): Identified? {
        val key = ++lastSeq
        return if (pendingCommands.containsKey(key)) {
            pendingCommands[lastSeq]
        } else {
            --lastSeq
            null
        }
    }
}
