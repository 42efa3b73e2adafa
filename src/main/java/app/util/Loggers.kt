/*
 * Gives app.util short names for the logging package's Logger and LogUtils.
 */
package app.util

typealias Logger = logging.Logger
typealias LogUtils = logging.LogUtils
