/*
 * Checks that GateKeeperStore keeps lists per app id and keeps only the later entry of two sharing
 * a first field. It also checks that the list it returns is a copy, and that an empty save reads
 * back as an empty list rather than null.
 */
package app.gatekeeper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GateKeeperStoreTest {

    @Test
    fun savesPerAppAndLaterDuplicateWins() {
        val store = GateKeeperStore()
        assertNull(store.listGateKeepers("app"))
        store.saveGateKeepers("app", listOf(GateKeeper("x", false), GateKeeper("x", true), GateKeeper("y", false)))
        val list = store.listGateKeepers("app")!!
        assertEquals(setOf(GateKeeper("x", true), GateKeeper("y", false)), list.toSet())
        list.clear()
        assertEquals(2, store.listGateKeepers("app")!!.size)
        store.saveGateKeepers("app", emptyList())
        assertEquals(0, store.listGateKeepers("app")!!.size)
        assertNull(store.listGateKeepers("other"))
    }
}
