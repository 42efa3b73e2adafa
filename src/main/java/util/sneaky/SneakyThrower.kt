package util.sneaky

import failure.Failure
import failure.FailureHandler

/**
 * Handler that never recovers: the failure is always rethrown to the caller.
 */
class SneakyThrower<T : Any?> : FailureHandler<T> {

  /**
   * T is never produced; every call ends by rethrowing ex.
   */
  override suspend fun handle(ex: Failure): T {
    throw ex
  }
}
