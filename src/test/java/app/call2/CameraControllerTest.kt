/*
 * Checks CameraController under Robolectric at SDK 35. The first test shows that a switch before
 * any capturer exists fails with a result. It also shows that a front capturer sets the current
 * device, and that a later switch moves it to the back camera. The second test gives the
 * controller's capturer to a PeerConnectionClient and starts capture until the camera reports
 * OPENED. It then closes the client and checks that every thread started in between has ended.
 */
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
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import org.webrtc.audio.JavaAudioDeviceModule
import org.webrtc.EglBase
import service.await

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CameraControllerTest {
    @Test
    fun createsCapturerAndSwitchesCamera() {
        val context = RuntimeEnvironment.getApplication()
        val controller = CameraController(context)
        val results = mutableListOf<CallResult?>()

        // With no capturer yet, the callback gets a result with code 1800401, and it arrives
        // before switchCamera returns because single() is read right away.
        controller.switchCamera { results.add(it) }
        assertEquals(1800401, results.single()?.code)

        // Granted through the application's shadow before createVideoCapturer, which needs the
        // camera permission.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        assertNotNull(controller.createVideoCapturer(context, true))
        assertEquals(VideoDevice.Facing.FRONT, controller.getCurrentDevice()?.facing)

        controller.switchCamera { results.add(it) }
        // A successful switch hands the callback null rather than a result.
        assertNull(results.last())
        assertEquals(VideoDevice.Facing.BACK, controller.getCurrentDevice()?.facing)
        assertEquals(false, controller.isFrontCamera())
    }

    @Test
    fun peerConnectionClientStartsGivenCapturerAndEndsItsThreadsOnClose() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val controller = CameraController(context)
        // Threads alive before the client exists; subtracting them after capture starts leaves
        // just the threads started meanwhile.
        val before = Thread.getAllStackTraces().keys
        val samples = object : JavaAudioDeviceModule.SamplesReadyCallback {}
        val client = PeerConnectionClient(true, context, EglBase(),
            PeerConnectionParameters(MediaDirection.SEND_RECV, MediaDirection.SEND_RECV, true, "OPUS", "VP8", false, false, true),
            emptyList(), emptyList(), samples, samples, controller.createVideoCapturer(context, true),
            object : LocalVideoSettingsListener {
                override fun onVideoEnabledChanged() = Unit
                override fun onLocalDescription(sdp: SessionDescription) = Unit
                override fun onIceCandidate(candidate: IceCandidate) = Unit
                override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) = Unit
            })
        client.startVideoCapturer()
        await(2000) { controller.getState().takeIf { it == CameraController.CameraState.OPENED } }
        val started = Thread.getAllStackTraces().keys - before

        client.close()
        await(2000) { controller.getState().takeIf { it == CameraController.CameraState.CLOSED } }
        // Each started thread gets up to 2000 ms to finish once the camera is CLOSED, and the
        // assertion lists any still alive.
        started.forEach { it.join(2000) }
        assertEquals(emptyList<Thread>(), started.filter { it.isAlive })
    }
}
