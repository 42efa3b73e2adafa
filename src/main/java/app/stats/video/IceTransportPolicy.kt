/*
 * Which ICE candidates a connection may use: all of them, or relays only.
 */
package app.stats.video

enum class IceTransportPolicy { ALL, RELAY }
