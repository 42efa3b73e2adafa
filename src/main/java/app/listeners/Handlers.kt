/*
 * Gives the listener package short names for three handler types from handlers.
 */
package app.listeners

typealias CallListener = handlers.CallListener
typealias DialHandler = handlers.DialHandler
typealias PushTokenHandler = handlers.PushTokenHandler
