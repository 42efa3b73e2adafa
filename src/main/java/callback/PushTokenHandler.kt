/*
 * Gives the callback package a short name for handlers.PushTokenHandler.
 */
package callback

typealias PushTokenHandler = handlers.PushTokenHandler
