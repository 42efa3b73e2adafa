/*
 * Remembers up to 100 recent message ids, persisted through PreferenceStore when a Context is
 * given, to detect repeats. Insertion order decides which id is evicted first.
 */
package api.client

import android.content.Context
import util.Logger
import util.PreferenceStore
import java.util.Collections
import java.util.LinkedHashSet

internal class EventDeDuplicator(private val context: Context?) {

    /**
     * With a Context, ids saved earlier are reloaded so that duplicate detection survives
     * restarts.
     */
    private val messageIds: MutableSet<String> = if (context != null) {
        val ids = PreferenceStore.get(context).loadMessageIds()
        Collections.synchronizedSet(if (ids != null) LinkedHashSet(ids) else LinkedHashSet())
    } else {
        Collections.synchronizedSet(LinkedHashSet())
    }

    /**
     * An empty id is never treated as a duplicate and is not stored. With 100 ids stored, a new id
     * evicts the oldest one, so the count stays at 100.
     */
    @Synchronized
    fun isDuplicate(messageId: String): Boolean {
        Logger.debug("[EventDeDuplicator] [Start] isProcessed() => mMessageIds(size: ${messageIds.size})")
        if (messageId.isEmpty()) return false
        var isEventProcessed = true
        if (!messageIds.contains(messageId)) {
            isEventProcessed = false
            //if storage is full, remove first messageId
            if (messageIds.size >= MAX_MESSAGE_IDS) {
                // A LinkedHashSet iterates in insertion order, so this is the oldest id.
                val firstMessageId = messageIds.iterator().next()
                if (messageIds.remove(firstMessageId)) {
                    Logger.debug("[EventDeDuplicator] isProcessed() => RemovedFirstMessageId: $firstMessageId")
                }
            }
            messageIds.add(messageId)
            Logger.debug("[EventDeDuplicator] isProcessed() => AddedMessageId: $messageId")
        }
        // Saves on every call, including for duplicates.
        context?.let {
            PreferenceStore.get(it).saveMessageIds(messageIds)
        }
        Logger.debug("[EventDeDuplicator] isProcessed() => $isEventProcessed")
        Logger.debug("[EventDeDuplicator] [End] isProcessed() => mMessageIds(size: ${messageIds.size})")
        return isEventProcessed
    }

    companion object {
        private const val MAX_MESSAGE_IDS = 100
    }
}
