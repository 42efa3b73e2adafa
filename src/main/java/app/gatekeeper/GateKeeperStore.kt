package app.gatekeeper

import java.util.concurrent.ConcurrentHashMap

/**
 * 게이트키퍼 store
 */
class GateKeeperStore {

    // Thread safe structure
    private val store = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    /**
     * Returns the gate keepers saved for [appId], or null if none were saved.
     */
    fun listGateKeepers(appId: String): MutableList<GateKeeper>? {
        // Copies into a new list, so callers may change it without touching the store; order
        // follows map iteration, not save order.
        return store[appId]?.let {
            ArrayList<GateKeeper>(it.size).apply {
                it.entries.forEach { entry -> add(entry.value) }
            }
        }
    }

    /**
     * Replaces the gate keepers saved for [appId], keyed by name.
     */
    internal fun saveGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        // The map is filled before it is stored, so readers never see a partial set; a later
        // duplicate name replaces the earlier one.
        val map = ConcurrentHashMap<String, GateKeeper>().apply {
            gateKeeperList.forEach { put(it.name, it) }
        }

        // An empty list still stores an empty map, so listGateKeepers then returns an empty list,
        // not null.
        store[appId] = map
    }

}
