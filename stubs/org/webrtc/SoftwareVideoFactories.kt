// Stand-in for WebRTC's software video codec factories (media engine, not available here): they code nothing.
package org.webrtc

class SoftwareVideoDecoderFactory : VideoDecoderFactory

class SoftwareVideoEncoderFactory : VideoEncoderFactory
