/*
 * Exposes a native root check as a static method for Java callers.
 */
package app.integrity

import com.aheaditec.talsec_security.security.Natives

object NativeChecks {

    @JvmStatic
    fun isRooted(): Boolean = Natives.a.k()
}
