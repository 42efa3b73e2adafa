/*
 * Lets a String hand itself to Utils.processSdp together with a callback, and aliases Logger.
 */
package call.util

import util.Utils

typealias Logger = logging.Logger

fun String.processSdp(block: (String?) -> Unit) = Utils.processSdp(this, block)
