/*
 * Exposes logging.Logger under this package as SdkLogger.
 */
package log

typealias SdkLogger = logging.Logger
