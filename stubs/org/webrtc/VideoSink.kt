// Stand-in for WebRTC's video sink (renderer, not available here): no frames are produced.
package org.webrtc

interface VideoSink
