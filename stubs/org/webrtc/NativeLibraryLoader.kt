// Stand-in for WebRTC's native library loader interface (media engine, not available here).
package org.webrtc

interface NativeLibraryLoader {
    /** Returns true when the library named is loaded. */
    fun load(name: String): Boolean
}
