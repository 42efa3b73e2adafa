/*
 * Checks that Log2 writes nothing to android.util.Log until enabled, then tags entries as prefix
 * plus tag and logs a throwable's message.
 */
package logging

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class Log2Test {

    @Test
    fun logsNothingUntilAndroidLoggerIsEnabled() {
        Log2.error("Tag", "before")
        assertTrue(ShadowLog.getLogsForTag("Tag").isEmpty())

        Log2.enableAndroidLogger(true)
        Log2.setPrefix("Sdk:")
        Log2.error("Room", IllegalStateException("boom"))
        // A throwable without a message is logged as "Unknown Exception".
        Log2.debug("Room", Exception())
        val logs = ShadowLog.getLogsForTag("Sdk:Room")
        assertEquals(listOf(Log.ERROR to "boom", Log.DEBUG to "Unknown Exception"), logs.map { it.type to it.msg })
    }
}
