package call.sdk

/**
 * A failed SDK operation: its error code and the message ErrorMessages gives for it.
 */
class CallResult(val code: Int, message: String?) : Exception(message) {
    override fun toString() = "CallResult(code: $code, message: $message)"

    companion object {
        @JvmStatic
        fun create(code: Int, message: String?) = CallResult(code, message)

        @JvmStatic
        fun errorWithCode(code: Int) = CallResult(code, ErrorMessages.getMessage(code))

        @JvmStatic
        fun fromErrorCode(code: Int) = errorWithCode(code)

        /** 1800300: [name] is missing or invalid. */
        @JvmStatic
        fun errorInvalidParamWithArg(name: String) = CallResult(1800300, ErrorMessages.buildMessage(1800300, name))
    }
}

typealias CallError = CallResult
typealias CallException = CallResult
