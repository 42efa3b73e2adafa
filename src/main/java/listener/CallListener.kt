/*
 * Exposes handlers.CallListener under this package as CallListener.
 */
package listener

typealias CallListener = handlers.CallListener
