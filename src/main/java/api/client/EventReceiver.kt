package api.client

import android.content.Context
import util.Logger
import signal.protocol.CallEvent
import signal.protocol.Push

class EventReceiver(context: Context, private val eventDispatcher: EventDispatcher) {

    private val deduplicator = EventDeDuplicator(context)

    /**
     * A push is dropped if its messageId was seen before.
     */
    fun onPushCommandReceived(command: Push) {
        //skip if the message ID of the received push event has already been processed
        if (deduplicator.isDuplicate(command.messageId)) {
            Logger.debug("[EventReceiver] onPushCommandReceived() => Ignored")
            return
        }

        eventDispatcher.dispatch(command)
    }

    /**
     * Call events are never deduplicated.
     */
    fun dispatchCommand(command: CallEvent) {
        eventDispatcher.dispatch(command)
    }

}
