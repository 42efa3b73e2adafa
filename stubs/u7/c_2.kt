// Stand-in for the native library loader (native code, not available here): the stand-in engine
// has no native library, so loading only records the name.
package u7

import android.content.Context

object c_2 {
    private val loaded = HashSet<String>()

    /** loadLibrary */
    @Synchronized
    fun a(context: Context, library: String) {
        loaded.add(library)
    }
}
