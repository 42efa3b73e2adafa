/*
 * Fans each command out to every registered listener, in the order they were added.
 */
package api.client

import signal.protocol.BaseCommand

class EventDispatcher {

    private val listeners = mutableListOf<(BaseCommand) -> Unit>()

    /**
     * Listeners run on the caller's thread while the lock is held, so an addListener from another
     * thread waits until they finish.
     */
    fun dispatch(command: BaseCommand) {
        synchronized(listeners) {
            listeners.forEach {
                it.invoke(command)
            }
        }
    }

    fun addListener(listener: (BaseCommand) -> Unit) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }
}
