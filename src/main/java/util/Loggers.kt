/*
 * Gives logging.Logger the alias util.Logger, so both names mean one type.
 */
package util

typealias Logger = logging.Logger
