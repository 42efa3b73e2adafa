/*
 * Builds the states for preparing and active peer connections of a DirectCall; both log changes to
 * local video settings, and only the active one acts on them.
 */
package app.calls

import app.util.Logger
import call.sdk.DirectCall

fun DirectCall.preparingPceState(
) = object : DirectCallState(this) {
    override fun onLocalVideoSettingsChanged() {
        Logger.verbose("$logPrefix[${stateName()}] onLocalVideoSettingsChanged()")
    }

    fun stateName() = "PREPARING_PCE"
}

fun DirectCall.activePceState(
) = object : DirectCallState(this) {
    override fun onLocalVideoSettingsChanged() {
        Logger.verbose("$logPrefix[${stateName()}] onLocalVideoSettingsChanged()")
        // Settings are only sent while in the active state.
        sendLocalVideoSettings()
    }

    fun stateName() = "ACTIVE_PCE"
}
