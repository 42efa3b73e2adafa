/*
 * Wraps one WebRTC peer connection for an audio or video call. The constructor loads the native
 * library, builds a factory with an audio device module and hardware or software video codecs, and
 * creates the connection with no ICE servers. Most public methods post their work to a
 * single-thread executor, so signaling, track enabling and capture start or stop run one at a time
 * in the order they were called. Created descriptions pass through one shared SdpObserver, which
 * sets each one locally and forwards it to the events listener. close() queues closeInternal,
 * which stops capture, disposes the capturer and texture helper, closes the connection and shuts
 * the executor down; posts made after that are dropped.
 */
package app.call2

import am.q_2
import android.content.Context
import android.media.MediaRecorder
import app.stats.video.IceTransportPolicy
import com.getkeepsafe.relinker.ReLinker
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kf.Logger
import org.webrtc.AudioTrack
import org.webrtc.EglBase
import org.webrtc.HardwareVideoDecoderFactory
import org.webrtc.HardwareVideoEncoderFactory
import org.webrtc.IceCandidate
import org.webrtc.NativeLibraryLoader
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoSink
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule
import signal.protocol.ProtocolCounters

/**
 * isInitiator decides the role: only an initiator may createOffer, and only a non-initiator runs
 * createAnswer. events receives the connection callbacks, the created local descriptions and
 * video-enabled changes.
 */
class PeerConnectionClient(
    private val isInitiator: Boolean,
    private val appContext: Context,
    private val eglBase: EglBase,
    private val peerConnectionParameters: PeerConnectionParameters,
    private val localVideoSinks: List<VideoSink>,
    private val remoteVideoSinks: List<VideoSink>,
    private val localSamplesReadyCallback: JavaAudioDeviceModule.SamplesReadyCallback,
    private val remoteSamplesReadyCallback: JavaAudioDeviceModule.SamplesReadyCallback,
    initialVideoCapturer: VideoCapturer?,
    private val events: LocalVideoSettingsListener
) {

    /**
     * One thread runs every posted task in order, so posted tasks never overlap each other.
     * Getters, setVideoCapturer and setCaptureFormat run on the caller's thread instead.
     */
    private val executor: ExecutorService
    /**
     * Set in init when audioCodec equals "ISAC" exactly. When true, setRemoteDescription runs
     * preferCodec for ISAC on every remote SDP.
     */
    private var isIsacPreferred: Boolean = false
    /**
     * Fixed at construction from isVideoCallEnabled. When false, capturers are not initialized or
     * accepted, and video codec preference and video sender attachment are skipped.
     */
    private val isVideoCall: Boolean
    private val connectionId: String
    private val sessionLock: SessionLock
    private val statsLock: StatsLock
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    /**
     * Replaced only through setVideoCapturer, which stops and disposes the previous capturer
     * first.
     */
    private var videoCapturer: VideoCapturer?
    private var captureFormat: CaptureFormat
    private var localAudioTrack: AudioTrack? = null
    private var localVideoTrack: VideoTrack? = null
    private var videoTransceiver: RtpTransceiver? = null
    private var audioTransceiver: RtpTransceiver? = null
    /**
     * True while capture is not running. startVideoCapturer and stopVideoCapturer flip it, and
     * setVideoCapturer reads it to decide whether a new capturer starts at once.
     */
    private var isVideoCapturerStopped: Boolean = false
    private var isAudioEnabled: Boolean = false
    private var isVideoEnabled: Boolean = false
    /**
     * When true, the description, offer, answer and candidate tasks skip their work even though
     * the connection is still open.
     */
    private var isDisposing: Boolean = false
    /**
     * Set only by closeInternal; the public actions check it through isPeerConnectionClosed.
     */
    private var isClosed: Boolean = false
    /**
     * Starts as an empty list and becomes null after removeRemoteIceCandidates, after which
     * addRemoteIceCandidate adds nothing.
     */
    private var queuedRemoteCandidates: MutableList<IceCandidate>? = null
    /**
     * Holds the last description produced by sdpObserver. createOffer(true) clears it before a new
     * offer is created.
     */
    private var localDescription: SessionDescription? = null
    /**
     * Holds the descriptionSet argument of the latest createOffer task.
     */
    private var remoteSdpApplied: Boolean = false
    private var peerConnection: PeerConnection? = null

    /**
     * Recomputed on each use. It includes this object's toString, so log lines from different
     * instances can be told apart.
     */
    private val logPrefix: String
        get() {
            return "[PeerConnection][isInitiator: $isInitiator][audio: ${peerConnectionParameters.audioDirection}][video: ${peerConnectionParameters.videoDirection}][${this}]"
        }

    init {
        executor = Executors.newSingleThreadExecutor()
        sessionLock = SessionLock()
        statsLock = StatsLock()
        // Capture starts out stopped; startVideoCapturer or a capturer swap while running starts
        // it.
        isVideoCapturerStopped = true
        isVideoCall = peerConnectionParameters.isVideoCallEnabled
        queuedRemoteCandidates = ArrayList()
        // Both start enabled, so setAudioEnabled(true) and setVideoEnabled(true, ...) return
        // false until a disable has gone through.
        isVideoEnabled = true
        isAudioEnabled = true
        connectionId = UUID.randomUUID().toString()
        // Stays the default until setCaptureFormat replaces it.
        captureFormat = PeerConnectionUtils.getDefaultCaptureFormat()
        videoCapturer = initialVideoCapturer
        // A capturer given here gets its texture helper and is initialized, as setVideoCapturer does.
        if (isVideoCall && initialVideoCapturer != null) {
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext())
            initializeVideoCapturer(initialVideoCapturer)
        }

        // Counts live clients. It is paired with the single decrement in closeInternal, which the
        // isClosed guard keeps from running twice.
        ProtocolCounters.counter.incrementAndGet()

        Logger.debug("$logPrefix init(audioDirection: ${peerConnectionParameters.audioDirection}, videoDirection: ${peerConnectionParameters.videoDirection})")
        isIsacPreferred = peerConnectionParameters.audioCodec == "ISAC"

        // Built from the parameters before initialize, because the trials are passed in through
        // the initialization options.
        val fieldTrials = PeerConnectionUtils.fieldTrials(peerConnectionParameters)

        // Initialize field trials.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext)
            .setNativeLibraryLoader(ReLinkerLibraryLoader(appContext))
            .setFieldTrials(fieldTrials)
            .setEnableInternalTracer(true)
            .createInitializationOptions()
        )

        // Built from the caller's sample callbacks and the echo-cancellation and noise-suppression
        // flags.
        val audioDeviceModule: AudioDeviceModule = createAudioDeviceModule()
        val options = PeerConnectionFactory.Options()
        // Uses default Options. The codec factories choose hardware or software from
        // isVideoCodecHwAcceleration.
        val peerConnectionFactory: PeerConnectionFactory = PeerConnectionFactory.builder()
            .setOptions(options)
            .setAudioDeviceModule(audioDeviceModule)
            .setVideoEncoderFactory(createVideoEncoderFactory())
            .setVideoDecoderFactory(createVideoDecoderFactory())
            .createPeerConnectionFactory()
        // Released as soon as the factory has been built with it. A WebRTC factory keeps its own
        // reference, so the module stays in use.
        audioDeviceModule.release()

        // Starts with no ICE servers and all transport types. A null result is treated as closed
        // by isPeerConnectionClosed.
        peerConnection = peerConnectionFactory.createPeerConnection(createRtcConfiguration(emptyList(), IceTransportPolicy.ALL), events)
    }

    /**
     * Sets each created description as the local one and hands it on to events.
     */
    private val sdpObserver = object : SdpObserver {
        // The observer is declared after init, so this property is assigned only once init has
        // finished, and init must not use it. The same observer is passed to both
        // setLocalDescription and setRemoteDescription, so its set callbacks cover both.
        override fun onCreateSuccess(sdp: SessionDescription) {
            localDescription = sdp
            peerConnection?.setLocalDescription(this, sdp)
            // Forwarded right after the set call is issued, without waiting for onSetSuccess.
            events.onLocalDescription(sdp)
        }
        // Success of either the local or the remote set ends here and is ignored.
        override fun onSetSuccess() {}
        override fun onCreateFailure(error: String) { Logger.error("$logPrefix createSdp failed: $error") }
        override fun onSetFailure(error: String) { Logger.error("$logPrefix setSdp failed: $error") }
    }

    private inner class SessionLock
    private inner class StatsLock

    /**
     * Given to PeerConnectionFactory.initialize, so WebRTC's native libraries are loaded through
     * ReLinker.
     */
    private class ReLinkerLibraryLoader(private val context: Context) : NativeLibraryLoader {
        /**
         * Returns false if the load call throws.
         */
        override fun load(name: String): Boolean {
            try {
                ReLinker.loadLibrary(context, name)
            } catch (e: Exception) {
                return false
            }
            return true
        }
    }

    /**
     * Drops the queue rather than emptying it, so later null-safe adds are skipped.
     */
    private fun clearQueuedCandidates() {
        queuedRemoteCandidates = null
    }

    /**
     * Needs surfaceTextureHelper to exist already; both callers create it just before calling
     * this. The observer argument is passed as null.
     */
    private fun initializeVideoCapturer(videoCapturer: VideoCapturer) {
        Logger.debug("$logPrefix VideoCapturer.initialize(videoCapturer: $videoCapturer) isVideoCall: $isVideoCall")
        if (!isVideoCall) {
            return
        }
        videoCapturer.initialize(surfaceTextureHelper, appContext, null)
    }

    /**
     * Runs on the executor through close(). The isClosed check turns repeat calls into no-ops.
     */
    private fun closeInternal() {
        Logger.warning("$logPrefix closeInternal() isClosed: $isClosed")

        if (isClosed) {
            return
        }
        ProtocolCounters.counter.decrementAndGet()
        try {
            // An interrupted stop is ignored so that teardown continues.
            videoCapturer?.stopCapture()
        } catch (e: InterruptedException) {
        }
        isVideoCapturerStopped = true
        // Disposes the capturer and leaves the field null. Capture is already marked stopped, so
        // no restart follows.
        setVideoCapturer(null)

        // The texture helper is disposed only after the capturer that was initialized with it.
        this.surfaceTextureHelper?.dispose()
        this.surfaceTextureHelper = null
        // The connection is closed but the field stays non-null, so the later checks rely on
        // isClosed.
        peerConnection?.close()
        isClosed = true
        // Tasks already queued still run; later posts are dropped.
        executor.shutdown()
    }

    /**
     * Logs a warning on every true result, so each guarded call made after close leaves a warning.
     */
    private fun isPeerConnectionClosed(): Boolean {
        val isError = isClosed || peerConnection == null
        if (isError) {
           Logger.warning("PeerConnection is closed.")
        }
        return isError
    }

    /**
     * Posts made after shutdown are skipped silently instead of being rejected by the executor.
     */
    private fun postToExecutor(runnable: () -> Unit) {
        if (!executor.isShutdown) executor.execute { invokeRunnable(runnable) }
    }

    private fun invokeRunnable(runnable: () -> Unit) {
        runnable()
    }

    /**
     * Skips attachment when audio is receive-only. With no audio transceiver it does nothing.
     */
    private fun setSenderAudioTrack() {
        Logger.debug("$logPrefix setSenderAudioTrack() audioTransceiver: $audioTransceiver")
        if (isPeerConnectionClosed()) {
            Logger.debug("$logPrefix setSenderAudioTrack() PeerConnection is disposed.")
            return
        }
        if (peerConnectionParameters.audioDirection != MediaDirection.RECV_ONLY) {
            audioTransceiver?.attachSender()
        }
    }

    /**
     * Attaches only when this is a video call and the video direction is not RECV_ONLY.
     */
    private fun setSenderVideoTrack() {
        Logger.debug("$logPrefix setSenderVideoTrack() isVideoCall: $isVideoCall, videoTransceiver: $videoTransceiver, localVideoTrack: $localVideoTrack")
        if (isPeerConnectionClosed()) {
            Logger.debug("$logPrefix setSenderVideoTrack() PeerConnection is disposed.")
            return
        }
        if (isVideoCall && peerConnectionParameters.videoDirection != MediaDirection.RECV_ONLY) {
            videoTransceiver?.attachSender()
        }
    }

    /**
     * Creates a new RtcConfiguration for the given ICE servers and transport policy.
     */
    private fun createRtcConfiguration(iceServers: List<PeerConnection.IceServer>, transportPolicy: IceTransportPolicy): PeerConnection.RTCConfiguration {
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
        // Only UDP candidates are gathered.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        // Gathering keeps running after the first round, so new candidates can appear when
        // networks change.
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        // Other transport policies leave the default in place.
        rtcConfig.iceTransportsType = when (transportPolicy) {
            IceTransportPolicy.ALL -> PeerConnection.IceTransportsType.ALL
            IceTransportPolicy.RELAY -> PeerConnection.IceTransportsType.RELAY
            else -> return rtcConfig
        }
        return rtcConfig
    }

    /**
     * Hardware echo cancellation and noise suppression are on unless the parameters disable them.
     * Recorded samples go to localSamplesReadyCallback and playback samples go to
     * remoteSamplesReadyCallback.
     */
    private fun createAudioDeviceModule(): AudioDeviceModule {
        return JavaAudioDeviceModule.builder(appContext)
            .setUseHardwareAcousticEchoCanceler(!peerConnectionParameters.isBuiltInAecDisabled)
            .setUseHardwareNoiseSuppressor(!peerConnectionParameters.isBuiltInNsDisabled)
            .setAudioRecordErrorCallback(object : JavaAudioDeviceModule.AudioRecordErrorCallback {})
            .setAudioTrackErrorCallback(object : JavaAudioDeviceModule.AudioTrackErrorCallback {})
            .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
            .setSamplesReadyCallback(localSamplesReadyCallback)
            .setPlaybackSamplesReadyCallback(remoteSamplesReadyCallback)
            .createAudioDeviceModule()
    }

    /**
     * Hardware decoders use eglBase's context; otherwise software decoders are used.
     */
    private fun createVideoDecoderFactory(): VideoDecoderFactory {
        return if (peerConnectionParameters.isVideoCodecHwAcceleration) HardwareVideoDecoderFactory(eglBase.getEglBaseContext()) else SoftwareVideoDecoderFactory()
    }

    /**
     * H264 High profile is requested only when videoCodec equals "H264 High" exactly. The second
     * argument enables the Intel VP8 encoder. Without hardware acceleration, software encoders are
     * used and both settings are ignored.
     */
    private fun createVideoEncoderFactory(): VideoEncoderFactory {
        val videoHwCodec = ("H264 High") == peerConnectionParameters.videoCodec
        return if (peerConnectionParameters.isVideoCodecHwAcceleration) HardwareVideoEncoderFactory(eglBase.getEglBaseContext(), true, videoHwCodec) else SoftwareVideoEncoderFactory()
    }

    fun updateIceServers(iceServers: List<*>, transportPolicy: IceTransportPolicy) = Unit

    /**
     * Applies video sender settings.
     */
    fun applySenderPreference(preference: q_2) {
        videoTransceiver?.attachSender()
    }

    fun getAudioTransceiver(): RtpTransceiver? {
        return this.audioTransceiver
    }

    fun getCaptureFormat(): CaptureFormat { return this.captureFormat }

    fun getVideoCapturer(): VideoCapturer? {
        return videoCapturer
    }

    fun getVideoTransceiver(): RtpTransceiver? {
        return this.videoTransceiver
    }

    /**
     * Posted, so it runs after any earlier track changes. It does not touch isAudioEnabled or
     * isVideoEnabled.
     */
    fun disableLocalTracks() {
        if (isPeerConnectionClosed()) {
            return
        }
        postToExecutor {
            localAudioTrack?.setEnabled(false)
            localVideoTrack?.setEnabled(false)
            getAudioTransceiver()?.isSenderAttached()
            getVideoTransceiver()?.isSenderAttached()
        }
    }

    /**
     * Leaves the enabled flags unchanged, so a later setAudioEnabled or setVideoEnabled still
     * compares against the old flags.
     */
    fun setLocalTracksEnabled(audioEnabled: Boolean, videoEnabled: Boolean) {
        if (isPeerConnectionClosed()) {
            return
        }
        postToExecutor {
            localAudioTrack?.setEnabled(audioEnabled)
            localVideoTrack?.setEnabled(videoEnabled)
            getAudioTransceiver()?.isSenderAttached()
            getVideoTransceiver()?.isSenderAttached()
        }
    }

    /**
     * Applies the preferred codecs to the remote SDP.
     */
    fun setRemoteDescription(sdp: SessionDescription, isRemoteOffer: Boolean = false) {
        // The closed and disposing checks run inside the task. A description posted after close()
        // but before shutdown therefore finds isClosed set and is skipped.
        postToExecutor {
            Logger.debug("$logPrefix setRemoteDescription(${sdp.type})")
            if (!isPeerConnectionClosed() && !isDisposing) {
                // Change remote sdp to prefer chosen codecs.
                var sdpDescription: String = sdp.description
                if (isIsacPreferred) {
                    sdpDescription = PeerConnectionUtils.preferCodec(sdpDescription, "ISAC", true)
                }
                if (isVideoCall()) {
                    sdpDescription = PeerConnectionUtils.preferCodec(sdpDescription, PeerConnectionUtils.preferredVideoCodec(peerConnectionParameters), false)
                }
                peerConnection?.setRemoteDescription(sdpObserver, PeerConnectionUtils.applyRemoteSdp(sdp.type, sdpDescription))
                // The answer to a remote offer is created once the offer is applied.
                if (isRemoteOffer) createAnswer()
            }
        }
    }

    /**
     * Runs on the caller's thread, not the executor. closeInternal also calls it with null to tear
     * the capturer down.
     */
    fun setVideoCapturer(value: VideoCapturer?) {
        Logger.debug("$logPrefix setVideoCapturer(value: $value)")
        // On audio-only calls a capturer is ignored and the field keeps its old one; null still stops
        // and disposes it.
        if (isVideoCall || value == null) {
            try {
                videoCapturer?.stopCapture()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            videoCapturer?.dispose()
            videoCapturer = value

            // Each new capturer gets a fresh texture helper. For example, after startVideoCapturer
            // has cleared the stopped flag, swapping cameras starts the new capturer right away at
            // captureFormat's size.
            value?.let {
                surfaceTextureHelper?.dispose()
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext())
                initializeVideoCapturer(it)

                Logger.debug("$logPrefix isVideoCapturerStopped: $isVideoCapturerStopped")

                // A new capturer starts at once only if capture was running, using the current
                // format at 24 fps; otherwise it waits for startVideoCapturer.
                if (!isVideoCapturerStopped) {
                    it.startCapture(captureFormat.width, captureFormat.height, 24)
                }
            }
        }
    }

    fun isAudioEnabled(): Boolean {
        return this.isAudioEnabled
    }

    /**
     * Changes only the flag, not the track.
     */
    fun setAudioEnabledFlag(enabled: Boolean) {
        isAudioEnabled = enabled
    }

    fun isVideoCall(): Boolean {
        return isVideoCall
    }

    fun isVideoEnabled(): Boolean {
        return isVideoEnabled
    }

    fun isVideoCapturerStopped(): Boolean {
        return isVideoCapturerStopped
    }

    /**
     * Returns true when a change was queued, not when it took effect. The task checks again
     * because close or another toggle may run first. Example: with the flag true,
     * setAudioEnabled(false) returns true, and the task sets the flag false before touching the
     * track, so the flag changes even with no local audio track.
     */
    fun setAudioEnabled(enable: Boolean) : Boolean {
        Logger.debug("$logPrefix setAudioEnabled(enable: $enable) isClosed: $isClosed, isAudioEnabled: $isAudioEnabled.")
        if(isPeerConnectionClosed() || isAudioEnabled == enable ) {
            return false
        }
        postToExecutor {
            Logger.debug("$logPrefix setAudioEnabled(enable: $enable) isClosed: $isClosed, isAudioEnabled: ${isAudioEnabled()}.")
            if (isPeerConnectionClosed()) {
                return@postToExecutor
            }
            if(isAudioEnabled() != enable) {
                setAudioEnabledFlag(enable)

                val result: Boolean? = localAudioTrack?.setEnabled(enable)

                Logger.debug("$logPrefix setAudioEnabled result: ${result}")
            }
        }
        return true
    }

    /**
     * Unlike setAudioEnabled, the flag moves only after the track reports success. With
     * isVideoEnabled true, setVideoEnabled(false, CONNECTED, false) sets the flag false and calls
     * onVideoEnabledChanged once setEnabled returns true. With no local video track the result is
     * null and the flag stays, so the same call returns true again later. isInitialValue
     * suppresses only the event.
     */
    fun setVideoEnabled(enable: Boolean, state: ConnectionMonitor.State, isInitialValue: Boolean): Boolean {
        if (isPeerConnectionClosed() || isVideoEnabled == enable) {
            return false
        }
        postToExecutor {
            Logger.warning("$logPrefix setVideoEnabled(enable: $enable, state: $state, isInitialValue: $isInitialValue) isClosed: $isClosed, isVideoEnabled: ${isVideoEnabled()}.")
            if (isPeerConnectionClosed()) {
                return@postToExecutor
            }
            if (isVideoEnabled() != enable) {
                // Restart capturing when video is enabled again after a disconnect.
                if (enable && state == ConnectionMonitor.State.DISCONNECTED && getVideoCapturer() != null) {
                    // startVideoCapturer posts another task, so capture starts after this task
                    // finishes.
                    startVideoCapturer()
                }
                val result: Boolean? = localVideoTrack?.setEnabled(enable)
                if (result != null) {
                    isVideoEnabled = if (!result) isVideoEnabled() else enable
                    if (result && !isInitialValue) {
                        events.onVideoEnabledChanged()
                    }
                }
            }
        }
        return true
    }

    /**
     * Within one task, video and then audio senders are attached before createAnswer is issued.
     * The created answer goes through sdpObserver.
     */
    fun createAnswer() {
        Logger.debug("[PeerConnection] createAnswer()")

        // Only the non-initiator answers; an initiator returns here without logging an error,
        // unlike createOffer.
        if (isInitiator) {
            return
        }
        postToExecutor {
            if (isPeerConnectionClosed()) {
                return@postToExecutor
            }
            if (!isDisposing) {
                setSenderVideoTrack()
                setSenderAudioTrack()
                peerConnection?.createAnswer(sdpObserver)
            }
        }
    }

    /**
     * descriptionSet is stored in remoteSdpApplied and, when true, clears localDescription first.
     * sdpObserver then stores the created offer, sets it and passes it to events.
     */
    fun createOffer(descriptionSet: Boolean) {
        Logger.debug("$logPrefix createOffer()")

        if (!isInitiator) {
            Logger.error("${logPrefix} non-initiator requested createOffer()")
            return
        }

        postToExecutor {
            if (isPeerConnectionClosed()) {
                return@postToExecutor
            }
            if (!isDisposing) {
                setSenderVideoTrack()
                setSenderAudioTrack()

                this.remoteSdpApplied = descriptionSet
                if(descriptionSet) {
                    this.localDescription = null
                }
                peerConnection?.createOffer(sdpObserver)
            }
        }
    }

    /**
     * Starts capturing from the video capturer.
     */
    fun startVideoCapturer() {
        // The flag turns false even with no capturer, so a capturer set later starts at once in
        // setVideoCapturer. Capture always uses the current captureFormat at 24 fps.
        postToExecutor {
            Logger.warning("$logPrefix startVideoCapturer() videoCapturer: ${getVideoCapturer()}, videoCapturerStopped: ${isVideoCapturerStopped()}")

            if (isVideoCapturerStopped()) {
                getVideoCapturer()?.startCapture(getCaptureFormat().width, getCaptureFormat().height, 24)
                isVideoCapturerStopped = false
            }
        }
    }

    /**
     * Stops capturing from the video capturer.
     */
    fun stopVideoCapturer() {
        // The flag becomes true even if stopCapture was interrupted.
        postToExecutor {
            Logger.warning("$logPrefix stopVideoCapturer() videoCapturer: ${getVideoCapturer()}, videoCapturerStopped: ${isVideoCapturerStopped()}")

            if (!isVideoCapturerStopped()) {
                try {
                    getVideoCapturer()?.stopCapture()
                } catch (e: InterruptedException) {
                }
                isVideoCapturerStopped = true
            }
        }
    }

    /**
     * Queues the remote ICE candidate unless the peer connection is closed.
     */
    fun addRemoteIceCandidate(candidate: IceCandidate) {
        postToExecutor {
            if (isPeerConnectionClosed()) {
                return@postToExecutor
            }
            if (!isDisposing) {
                queuedRemoteCandidates?.add(candidate)
            }
        }
    }

    /**
     * The given candidates are not matched; the whole queue is discarded.
     */
    fun removeRemoteIceCandidates(candidates: Array<IceCandidate>) {
        postToExecutor {
            if (isPeerConnectionClosed()) {
                return@postToExecutor
            }
            if (!isDisposing) {
                clearQueuedCandidates()
            }
        }
    }

    /**
     * Overwrites the capture format.
     */
    fun setCaptureFormat(value: CaptureFormat) {
        // Not posted to the executor and does not restart capture. The new size applies at the
        // next startCapture, from either startVideoCapturer or setVideoCapturer.
        captureFormat = value
    }

    /**
     * Falls back to the default capture format when the requested size is not positive.
     */
    fun adaptVideoOutput(
        width: Int = PeerConnectionUtils.getDefaultCaptureFormat().width,
        height: Int = PeerConnectionUtils.getDefaultCaptureFormat().height,
        fps: Int = 24
    ) {
        // If either dimension is zero or negative, both fall back together. For example, width 640
        // with height 0 yields the default width and height, not 640.
        postToExecutor {
            Logger.warning("$logPrefix adaptVideoOutput(width: $width, height: $height, fps: $fps)")
            val outputWidth = if (width <= 0 || height <= 0) PeerConnectionUtils.getDefaultCaptureFormat().width else width
            val outputHeight = if (width <= 0 || height <= 0) PeerConnectionUtils.getDefaultCaptureFormat().height else height
        }
    }

    /**
     * Queued behind earlier tasks, so work already posted runs before closeInternal. Tasks posted
     * after it find isClosed set, and once the executor is shut down they are not queued at all.
     */
    fun close() {
        Logger.warning("$logPrefix close()")

        postToExecutor {
            closeInternal()
        }
    }
}
