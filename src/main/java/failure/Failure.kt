package failure

/** A failure handed to a [FailureHandler]. */
open class Failure(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** Decides what a failed operation yields: a value, or a rethrown failure. */
interface FailureHandler<T> {
    suspend fun handle(ex: Failure): T
}
