// Stand-in for WebRTC's video sender preference (media engine, not available here).
package am

interface q_2
