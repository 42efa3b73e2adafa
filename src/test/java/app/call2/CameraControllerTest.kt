package app.call2

import android.Manifest
import call.sdk.CallResult
import call.sdk.VideoDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CameraControllerTest {
    @Test
    fun createsCapturerAndSwitchesCamera() {
        val context = RuntimeEnvironment.getApplication()
        val controller = CameraController(context)
        val results = mutableListOf<CallResult?>()

        controller.switchCamera { results.add(it) }
        assertEquals(1800401, results.single()?.code)

        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        assertNotNull(controller.createVideoCapturer(context, true))
        assertEquals(VideoDevice.Facing.FRONT, controller.getCurrentDevice()?.facing)

        controller.switchCamera { results.add(it) }
        assertNull(results.last())
        assertEquals(VideoDevice.Facing.BACK, controller.getCurrentDevice()?.facing)
        assertEquals(false, controller.isFrontCamera())
    }
}
