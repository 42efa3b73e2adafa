/*
 * Gives the callbacks package short names for four handler types from handlers.
 */
package callbacks

typealias AuthenticateHandler = handlers.AuthenticateHandler
typealias CallListener = handlers.CallListener
typealias DialHandler = handlers.DialHandler
typealias PushTokenHandler = handlers.PushTokenHandler
