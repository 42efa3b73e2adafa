/*
 * Holds a token string that only this class can set, null at first.
 */
package call.sdk

class TokenHolder {
    var token: String? = null
        private set
}
