/*
 * Exposes logging.Logger under this package as Logger.
 */
package kf

typealias Logger = logging.Logger
