/*
 * Lists the phone's cameras as usable video devices, builds WebRTC capturers for a chosen camera,
 * and switches between cameras during a call. The constructor fills the device list once, using
 * the Camera2 enumerator if it is supported and Camera1 otherwise. A capturer must be created
 * before switching, because switching goes through the capturer session that createCapturer
 * stores. Camera event callbacks update the state field and call the disconnect listener. The
 * isSwitching flag rejects a new switch until the capturer reports done or error.
 */
package app.call2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.AndroidException
import call.sdk.CallResult
import call.sdk.VideoDevice
import logging.Logger
import media.VideoCapturer
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer

class CameraController(context: Context) {
	enum class CameraState { IDLE, OPENED, DISCONNECTED, CLOSED }

	private val appContext = context
	private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
	private val videoDevices = Collections.synchronizedList(mutableListOf<VideoDevice>())
	private lateinit var cameraEnumerator: CameraEnumerator
	private var cameraSession: CameraVideoCapturer? = null
	private var currentDevice: VideoDevice? = null
	private val isSwitching = AtomicBoolean(false)
	private var state = CameraState.IDLE
	private var disconnectListener: (() -> Unit)? = null

	init {
		updateVideoDevices()
	}

	fun getState() = state

	fun getCurrentDevice(): VideoDevice? = currentDevice

	/**
	 * Only true or false comes back; a missing current device gives false.
	 */
	fun isFrontCamera(): Boolean? {
		return when (currentDevice?.facing) {
			VideoDevice.Facing.FRONT -> true
			else                     -> false
		}
	}

	/**
	 * A null device, or one without characteristics, counts as usable. A device with
	 * characteristics is unusable when it has no stream configuration map or that map lists no
	 * SurfaceTexture output sizes.
	 */
	private fun isUnusable(videoDevice: VideoDevice?): Boolean {
		videoDevice?.characteristics ?: return false
		val scalerStreamConfigurationMap =
			videoDevice.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return true

		return scalerStreamConfigurationMap.getOutputSizes(SurfaceTexture::class.java) == null
	}

	/**
	 * Each call clears the list and rebuilds it from the chosen enumerator. Back-facing is tested
	 * before front-facing, and a camera that is neither gets UNSPECIFIED.
	 */
	private fun updateVideoDevices() {
		Logger.log("[CameraManager] updateVideoDevices()")
		videoDevices.clear()
		cameraEnumerator =
			if (Camera2Enumerator.isSupported(appContext)) Camera2Enumerator(appContext) else Camera1Enumerator(true)
		val deviceNames = cameraEnumerator.deviceNames
		for (deviceName in deviceNames) {
			val facing =
				if (cameraEnumerator.isBackFacing(deviceName)) VideoDevice.Facing.BACK
				else if (cameraEnumerator.isFrontFacing(deviceName)) VideoDevice.Facing.FRONT
				else VideoDevice.Facing.UNSPECIFIED

			// If the characteristics lookup fails, the result is null, and isUnusable still keeps
			// that device.
			val characteristics = try {
				cameraManager.getCameraCharacteristics(deviceName)
			} catch (e: AndroidException) {
				null
			} catch (e: IllegalArgumentException) {
				null
			}
			val videoDevice = VideoDevice.create(deviceName, facing, characteristics)

			if (!isUnusable(videoDevice)) videoDevices.add(videoDevice)
		}
	}

	/**
	 * Takes the first device in list order that matches the requested facing, or index 0 if none
	 * matches. For example, asking for front with only a BACK camera listed returns that back
	 * camera.
	 */
	fun createVideoCapturer(context: Context, useFrontCamera: Boolean): VideoCapturer? {
		Logger.log("[CameraManager] createVideoCapturer(context: $context, useFrontCamera: $useFrontCamera)")
		if (videoDevices.size == 0) {
			Logger.log("[CameraManager] createVideoCapturer() videoDevices is empty.")
			return null
		}
		for (videoDevice in videoDevices) {
			if (useFrontCamera && videoDevice.facing == VideoDevice.Facing.FRONT) {
				return createCapturer(context, videoDevice)
			}
			if (!useFrontCamera && videoDevice.facing == VideoDevice.Facing.BACK) {
				return createCapturer(context, videoDevice)
			}
		}
		return createCapturer(context, videoDevices[0])
	}

	fun createVideoCapturerWithCurrentDevice(context: Context): VideoCapturer? {
		Logger.log("[CameraManager] createVideoCapturerWithCurrentDevice(context: $context)")
		return currentDevice?.let { createCapturer(context, it) }
	}

	/**
	 * The permission check comes first, so without CAMERA permission neither currentDevice nor
	 * cameraSession changes.
	 */
	private fun createCapturer(context: Context, videoDevice: VideoDevice): VideoCapturer? {
		Logger.log("[CameraManager] createVideoCapturer")
		if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			Logger.log("[CameraManager] CAMERA permission not granted.")
			return null
		}
		val cameraEventsHandler = object : CameraVideoCapturer.CameraEventsHandler {
			override fun onCameraError(errorDescription: String) {
				Logger.log("[CameraManager] onCameraError(s: $errorDescription)")
			}

			override fun onCameraDisconnected() {
				Logger.log("[CameraManager] onCameraDisconnected()")
				state = CameraState.DISCONNECTED
				disconnectListener?.invoke()
			}

			override fun onCameraFreeze(errorDescription: String) {
				Logger.log("[CameraManager] onCameraFreeze(s: $errorDescription)")
			}

			override fun onCameraOpening(cameraName: String) {
				Logger.log("[CameraManager] onCameraOpening(s: $cameraName)")
				state = CameraState.OPENED
			}

			override fun onFirstFrameAvailable() {
				Logger.log("[CameraManager] onFirstFrameAvailable()")
			}

			override fun onCameraClosed() {
				Logger.log("[CameraManager] onCameraClosed()")
				// A close that follows a disconnect leaves the state at DISCONNECTED.
				if (state != CameraState.DISCONNECTED) {
					state = CameraState.CLOSED
				}
			}
		}
		// Overwrites any earlier session reference with the new capturer.
		currentDevice = videoDevice
		cameraSession = cameraEnumerator.createCapturer(videoDevice.deviceName, cameraEventsHandler)
		return cameraSession
	}

	fun setDisconnectListener(listener: () -> Unit) {
		disconnectListener = listener
	}

	fun switchCamera(listener: ((CallResult?) -> Unit)?) {
		var targetDevice: VideoDevice? = null
		if (videoDevices.size > 0) {
			// indexOf gives -1 when the current device is null or not in the list, so the scan
			// starts at index 0. With three devices and the current one at index 2, the scan
			// checks 0, then 1, then 2. The current device is tried last and is picked again only
			// if no other device is usable.
			val currentIndex = videoDevices.indexOf(currentDevice)

			// 현재 기기 다음부터 차례로 사용 가능한 첫 기기를 고르고, 없으면 null로 둡니다.
			for (j in 1..videoDevices.size) {
				val i = (currentIndex + j) % videoDevices.size
				val candidate = videoDevices[i]
				if (!isUnusable(candidate)) {
					targetDevice = candidate
					break
				}
			}
		}
		switchToDevice(targetDevice, listener)
	}

	fun switchToDevice(device: VideoDevice?, listener: ((CallResult?) -> Unit)?) {
		Logger.log("[CameraManager] switchCamera. device => $device")
		// Error 1800401 covers a missing session, a missing target or an empty list. Error 1800400
		// below means a switch is already in progress.
		if (cameraSession == null || device == null || videoDevices.size == 0) {
			listener?.invoke(CallResult.fromErrorCode(1800401))
			return
		}
		if (isSwitching.get()) {
			// 이미 전환 중입니다.
			listener?.invoke(CallResult.fromErrorCode(1800400))
			return
		}
		val cameraSwitchHandler = object : CameraVideoCapturer.CameraSwitchHandler {
			// currentDevice changes only on success; after an error it stays on the earlier
			// device. Both callbacks clear isSwitching before calling the listener, so the
			// listener can start another switch.
			override fun onCameraSwitchDone(isFront: Boolean) {
				currentDevice = device
				Logger.log("[CameraManager] onCameraSwitchDone. currentDevice => $currentDevice")
				isSwitching.set(false)
				listener?.invoke(null)
			}

			override fun onCameraSwitchError(errorDescription: String) {
				Logger.log("[CameraManager] onCameraSwitchError() => $errorDescription")
				isSwitching.set(false)
				listener?.invoke(CallResult.fromErrorCode(1800401))
			}

		}
		// Set before the asynchronous switch starts, so calls made meanwhile get 1800400 until a
		// callback clears it.
		isSwitching.set(true)
		cameraSession?.switchCamera(cameraSwitchHandler, device.deviceName)
	}
}
