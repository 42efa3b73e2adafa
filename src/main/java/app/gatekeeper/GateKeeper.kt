package app.gatekeeper

/**
 * 게이트키퍼 info
 */
data class GateKeeper(
    val name: String,
    val value: Boolean,
)
