/*
 * Drives a per-call state machine for a direct call: the current DirectCallState receives every
 * event, and this manager routes commands, timer expiries and lifecycle requests to it and swaps
 * states when asked. Start, stop and reset events are queued on a single-thread executor,
 * signaling commands run on the caller's thread, and the two timeouts fire on their own Timer
 * threads. Each of these takes the manager's monitor before touching the current state, so state
 * callbacks never run concurrently. Some SDP and ICE signals go straight to the call without
 * reaching the state. Entering the ended state shuts the executor down, so later lifecycle
 * requests are not queued.
 */
package call.direct.state

import app.call.CallAcceptCommand
import app.call.CallEndCommand
import app.call.CallEventCommand
import app.call.CallInfoCommand
import app.call.CallInviteCommand
import app.call.CallSdpCommand
import app.call.CallStartSignal
import app.call.IceCandidateSignal
import app.call.IceCandidatesSignal
import app.call.PeerConnectionSignal
import app.call.SdpSignal
import app.call.SequencedCallSignal
import call.sdk.CallResult
import call.sdk.CallSdk
import call.sdk.DirectCall
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import signal.protocol.Command
import util.Logger
import util.Utils
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Управляет состояниями и таймерами Direct-соединения
 */
internal class DirectCallStateManager(
    val directCall: DirectCall,
    initialState: DirectCallState
) {
    /**
     * Only the event methods and changeState read or replace this; the constructor does not run
     * initialState's onEnter, which enterCurrentState does.
     */
    private var currentState: DirectCallState = initialState
    /**
     * The single worker thread keeps start, stop and reset events in the order they were
     * submitted.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var stateTimer: Timer? = null
    private var connectionTimer: Timer? = null

    val state: DirectCallState
        get() = currentState

    /**
     * Computed on each access, so the role prefix reflects isCallee at logging time.
     */
    private val logTag: String
        get() = if (directCall.isCallee) "[DirectCallStateManager][Callee]"
        else "[DirectCallStateManager][Caller]"

    /**
     * Передаёт текущему состоянию событие accept через исполнитель
     */
    fun start() {
        if (!executor.isShutdown) {
            executor.execute {
                // Inside the lambda this is still the manager, so this takes the same monitor as
                // handleCommandWithError and the timer tasks.
                synchronized(this) {
                    currentState.accept(this)
                }
            }
        }
    }

    /**
     * Меняет текущее состояние
     */
    fun changeState(newState: DirectCallState) {
        Logger.log("$logTag changeState(). ${currentState.stateName} => ${newState.stateName}")

        // States are compared by stateName, not identity: switching to a fresh instance with the
        // same name skips onExit and onEnter and keeps the old instance.
        if (currentState.stateName == newState.stateName) {
            return
        }

        // Exit runs on the old state before the swap and enter on the new one after it, so the new
        // state's onEnter sees itself as current.
        currentState.onExit(this)
        currentState = newState
        currentState.onEnter(this)
        // Ended is final, so the executor is shut down and its thread ends; later events are dropped.
        if (currentState is DirectCallEndedState) executor.shutdown()
    }

    /**
     * Передаёт текущему состоянию событие end через исполнитель
     */
    fun stop() {
        if (!executor.isShutdown) {
            executor.execute {
                synchronized(this) {
                    currentState.end(this)
                }
            }
        }
    }

    fun handleCommand(command: Command) {
        // No error result is passed, so states receive null for e.
        handleCommandWithError(command, null)
    }

    /**
     * Обрабатывает команду сигнального сервера
     */
    fun handleCommandWithError(command: Command, e: CallResult?) {
        Logger.log("$logTag handleCommand(command: $command, e: $e)")

        synchronized(this) {
            // Each command type maps to exactly one state event; a command of any other type does
            // nothing.
            when (command) {
                is CallInviteCommand -> {
                    currentState.onDialAckReceived(this, command, e)
                }

                is CallAcceptCommand -> {
                    currentState.accept(this)
                }

                is CallEventCommand -> {
                    currentState.onAcceptAckReceived(this, command, e)
                }

                is CallInfoCommand -> {
                    currentState.onAcceptReceived(this, command)
                }

                is CallStartSignal -> {
                    currentState.onOtherDeviceAccepted(this)
                }

                is SequencedCallSignal -> {
                    currentState.onEndAckReceived(this, command, e)
                }

                is CallEndCommand -> {
                    currentState.onEndReceived(this, command)
                }

                is PeerConnectionSignal -> {
                    // An offer carrying both a peer connection id and an SDP body is applied to
                    // the call as the remote OFFER without the state seeing it; otherwise the
                    // state handles it via onOfferReceived.
                    if (command is SdpSignal) {
                        val id = command.getPeerConnectionId()
                        if (id != null && command.sdp != null) {
                            Utils.processSdp(command.sdp) { sdp ->
                                directCall.setRemoteDescription(SessionDescription.Type.OFFER, sdp, id)
                            }
                        } else {
                            currentState.onOfferReceived(this, command)
                        }
                    } else if (command is CallSdpCommand) {
                        // Same split as for offers: with an id and a body the SDP becomes the
                        // remote ANSWER directly, otherwise onAnswerReceived decides.
                        val id = command.getPeerConnectionId()
                        if (id != null && command.sdp != null) {
                            Utils.processSdp(command.sdp) { sdp ->
                                directCall.setRemoteDescription(
                                    SessionDescription.Type.ANSWER,
                                    sdp, id
                                )
                            }
                        } else {
                            currentState.onAnswerReceived(this, command)
                        }
                    } else if (command is IceCandidateSignal) {
                        // A signal with a null candidate is ignored.
                        command.candidate?.let {
                            val iceCandidate = IceCandidate(it.sdpMid, it.sdpMLineIndex, it.sdp)
                            directCall.addIceCandidate(
                                iceCandidate,
                                command.getPeerConnectionId()
                            )
                        }
                    } else if (command is IceCandidatesSignal) {
                        // A null or empty list is ignored, so addIceCandidates is never called
                        // with zero candidates.
                        command.candidates?.let { candidates ->
                            if (candidates.isNotEmpty()) {
                                val iceCandidates = candidates.map { candidateData ->
                                    IceCandidate(
                                        candidateData.sdpMid,
                                        candidateData.sdpMLineIndex,
                                        candidateData.sdp
                                    )
                                }.toTypedArray()

                                directCall.addIceCandidates(
                                    iceCandidates,
                                    command.getPeerConnectionId()
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Запускает таймер состояния (таймаут)
     */
    fun startStateTimer(timeout: Long) {
        Logger.log("$logTag[${currentState.stateName}] => startStateTimer($timeout)")
        // The delay is in milliseconds; the task runs once on the Timer's own thread and takes the
        // manager's monitor, so it cannot interleave with a command being handled.
        stateTimer = Timer()
        stateTimer?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@DirectCallStateManager) {
                    currentState.onStateTimeout(this@DirectCallStateManager)
                }
            }
        }, timeout)
    }

    /**
     * Запускает таймер коннекта (таймаут)
     */
    fun startConnectionTimer() {
        // ringTimeout is treated as seconds and scaled to milliseconds, so 45 becomes 45000.
        val timeout =
            CallSdk.CallConfig.ringTimeout * 1000L
        Logger.log("$logTag[${currentState.stateName}] => startConnectionTimer($timeout)")
        connectionTimer = Timer()
        connectionTimer?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@DirectCallStateManager) {
                    currentState.onConnectionTimeout(this@DirectCallStateManager)
                }
            }
        }, timeout)
    }

    /**
     * Отменяет таймер коннекта
     */
    fun stopConnectionTimer() {
        Logger.log("$logTag[${currentState.stateName}] => stopConnectionTimer()")
        // Cancelling drops a pending timeout, though a task already running still finishes its
        // callback; nulling the field makes a second stop a no-op.
        connectionTimer?.cancel()
        connectionTimer = null
    }

    /**
     * Отменяет таймер состояния
     */
    fun stopStateTimer() {
        Logger.log("$logTag[${currentState.stateName}] => stopStateTimer()")
        stateTimer?.cancel()
        stateTimer = null
    }

    /**
     * Сообщает текущему состоянию о закрытии peer-соединения через исполнитель
     */
    fun reset() {
        // Like start and stop, this request is silently dropped once the ended state has shut the
        // executor down.
        if (!executor.isShutdown) {
            executor.execute {
                synchronized(this) {
                    currentState.onPeerConnectionClosed(this)
                }
            }
        }
    }

    /**
     * Вызывает метод входа в текущее состояние.
     */
    fun enterCurrentState() {
        // Calls onEnter directly on the calling thread, without the executor or the monitor.
        currentState.onEnter(this)
    }
}
