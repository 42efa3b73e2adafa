/*
 * Forwards signature, package and store checks to native code, and @JvmStatic lets Java call them
 * without the object instance.
 */
package app.integrity

import android.content.Context
import android.util.Pair
import com.aheaditec.talsec_security.security.Natives
import java.security.cert.X509Certificate

object NativeSecurityChecks {
    /**
     * Returns a nullable pair that may hold a string and a certificate.
     */
    @JvmStatic
    fun getSignatureInfo(context: Context, appHashes: Array<String>): Pair<String?, X509Certificate?>? =
            Natives.a.a(context, appHashes)

    @JvmStatic
    fun checkAllowedPackages(context: Context, allowedPkgNames: Array<String>): String? =
            Natives.a.d(context, allowedPkgNames)

    @JvmStatic
    fun checkAllowedStores(context: Context, allowedStores: Array<String>): String? =
            Natives.a.e(context, allowedStores)
}
