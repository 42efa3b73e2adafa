// Stand-in for ReLinker, the native library loader (native code, not available here): the stand-in
// engine has no native library, so loading does nothing.
package com.getkeepsafe.relinker

import android.content.Context

object ReLinker {
    fun loadLibrary(context: Context, library: String) {}
}
