// Stand-in for WebRTC's native library loader interface (media engine, not available here).
package am

interface j_2 {
    /** load: true when the library named is loaded. */
    fun a(name: String): Boolean
}
