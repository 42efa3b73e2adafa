// Stand-in for the native library loader (native code, not available here): the stand-in engine
// has no native library, so loading does nothing.
package u7

import android.content.Context

object c_2 {
    /** loadLibrary */
    fun a(context: Context, library: String) {}
}
