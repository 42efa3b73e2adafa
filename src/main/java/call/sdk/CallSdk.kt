package call.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.calls2.CallMain
import app.calls2.PushTokenType
import callbacks.AuthenticateHandler
import callbacks.CallListener
import callbacks.DialHandler
import callbacks.PushTokenHandler
import java.util.concurrent.ConcurrentHashMap
import logging.LogUtils
import logging.Logger

/**
 * Entry point of the call SDK.
 *
 */
object CallSdk {
    enum class CallState {
        DIALING,
        RINGING,
        RECONNECTING,
        RECONNECTED
    }

    /**
     * Settings read through getters (inside the SDK also as fields); defaults are 7 retries and 60 for both the dial and ring
     * timeouts.
     */
    object CallConfig {
        enum class ThreadMode {
            UI_THREAD,
            HANDLER
        }

        private var enabled = false
        private var handler: Handler? = null
        internal var maxRetries = 7
        internal var dialTimeout = 60
        internal var ringTimeout = 60
        private var stateTimeouts = ConcurrentHashMap<CallState, Int>()
        private var threadMode = ThreadMode.UI_THREAD
        fun isEnabled(): Boolean {
            return enabled
        }
        fun getHandler(): Handler? {
            return handler
        }
        fun getMaxRetries(): Int {
            return maxRetries
        }
        fun getDialTimeout(): Int {
            return dialTimeout
        }
        fun getRingTimeout(): Int {
            return ringTimeout
        }
        /**
         * Returns the live map rather than a copy, so a change made by one caller is seen by every
         * reader; the concurrent map allows access from several threads.
         */
        fun getStateTimeouts(): ConcurrentHashMap<CallState, Int> {
            return stateTimeouts
        }

        fun getThreadMode(): ThreadMode {
            return threadMode
        }
    }

    private var client: CallMain? = null
    private var applicationId: String = ""
    /**
     * Bound to the main looper when the object first loads, so posting through it works from any
     * thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnDispatcher(runnable: () -> Unit) {
        // In HANDLER mode with no handler set, the runnable is dropped without any error.
        when (CallConfig.getThreadMode()) {
            CallConfig.ThreadMode.UI_THREAD -> runOnUiThread(runnable)
            CallConfig.ThreadMode.HANDLER -> CallConfig.getHandler()?.post { runnable() }
            else -> { /* no-op */ }
        }
    }

    @JvmStatic
    fun runOnUiThread(runnable: () -> Unit) {
        // Always posts, even from the main thread, so the runnable runs later and never inline.
        mainHandler.post { runnable() }
    }

    /**
     * Initializes the SDK with the given application Id.
     * @param context [Context].
     * @param appId String. The unique identifier of the application.
     */
    @JvmStatic
    @Synchronized
    fun init(context: Context, appId: String): Boolean {
        Logger.debug("[SendBirdCall] init(appId: $appId)")
        // An empty id fails before any state is touched.
        if (appId.isEmpty()) {
            Logger.error("[SendBirdCall] init() failed.")
            return false
        }
        Logger.info("[SendBirdCall] init() _instance: $client, applicationId: $applicationId, appId: $appId")
        // Only the first successful call creates the client; a later call with the same id ignores
        // its context.
        if (client == null) {
            applicationId = appId
            client = CallMain(context, appId)
        }
        // To switch ids, listeners are read before disconnecting so they can be re-added under the
        // same keys once the client is configured for the new id.
        if (applicationId != appId) {
            client?.let {
                val listeners: Map<String, CallListener> = it.getCalls()
                applicationId = appId
                it.disconnect(null)
                it.configure(context, appId)
                for (listener in listeners) {
                    it.addEventListener(listener.key, listener.value)
                }
            }
        }
        return true
    }

    /**
     * Sets the log level of the SDK.
     * @param level Int.
     */
    @JvmStatic
    fun setLoggerLevel(level: Int) {
        Logger.debug("[SendBirdCall] setLoggerLevel(level: $level)")
        // Only 0 to 3 are mapped; any other value leaves the current level unchanged.
        when (level) {
            0 -> Logger.setLevel(Logger.Level.NONE)
            1 -> Logger.setLevel(Logger.Level.ERROR)
            2 -> Logger.setLevel(Logger.Level.WARNING)
            3 -> Logger.setLevel(Logger.Level.INFO)
            else -> {
                // no-op: invalid level
            }
        }
    }

    /**
     * Authenticates the user given in [params].
     * @param params AuthenticateParams.
     */
    @JvmStatic
    fun authenticate(params: AuthenticateParams, handler: AuthenticateHandler?) {
        Logger.debug("[SendBirdCall] authenticate(userId: ${params.userId})")
        // Passes the id stored by init, which is empty before init succeeds.
        requireClient()?.authenticate(applicationId, params, handler)
    }

    /**
     * Dial a call.
     * @param params DialParams.
     * @return DirectCall Instance.
     */
    @JvmStatic
    fun dial(params: DialParams, handler: DialHandler?): DirectCall? {
        Logger.debug("[SendBirdCall] dial()")
        return requireClient()?.startCall(params, handler)
    }

    /**
     * Gets the call with the given call Id.
     * @param callId String.
     * @return DirectCall.
     */
    @JvmStatic
    fun getCall(callId: String): DirectCall? {
        Logger.debug("[SendBirdCall] getCall(callId: $callId)")
        return requireClient()?.getCall(callId)
    }

    /**
     * Adds a listener associated with the given identifier.
     * @param identifier String.
     * @param listener CallListener.
     */
    @JvmStatic
    fun addListener(identifier: String, listener: CallListener) {
        Logger.debug("[SendBirdCall] addListener($identifier)")
        requireClient()?.addEventListener(identifier, listener)
    }

    /**
     * Register a device token for remote push notification and associate it with a unique identifier.
     * @param pushToken String. The device token for remote push notification.
     * @param unique Boolean. A flag to associate the push token with the unique value. true if unique, otherwise false.
     * @param pushTokenType The push token type for remote push notifications.
     */
    @JvmStatic
    fun registerPushToken(pushToken: String, pushTokenType: PushTokenType, unique: Boolean, handler: PushTokenHandler?) {
        Logger.debug("[SendBirdCall] registerPushToken(" + LogUtils.mask(pushToken) + ", $pushTokenType, unique: $unique)")
        // The client takes the unique flag before the token type, the reverse of this method's
        // parameters.
        requireClient()?.registerPushToken(pushToken, unique, pushTokenType, handler)
    }

    /**
     * Receive the data from remote push notifications.
     * @param firebaseMessageData Map. The {String -> String} map data from remote push notification payload.
     * @return True If the data is from the SDK, false otherwise.
     */
    @JvmStatic
    fun handleFirebaseMessageData(firebaseMessageData: Map<String, String>): Boolean {
        Logger.debug("[SendBirdCall] handleFirebaseMessageData()")
        // requireClient throws when uninitialized, so that case raises an error instead of
        // returning false.
        return requireClient()?.handlePushNotification(firebaseMessageData) ?: false
    }

    /**
     * Gets the application Id.
     * @return applicationId String.
     */
    @JvmStatic
    fun getApplicationId(): String {
        return applicationId
    }

    /**
     * Returns the [client]; throws if it hasn't been initialized yet.
     */
    @Synchronized
    fun requireClient(): CallMain? {
        // Declared nullable but never returns null: it returns the client or throws, so the safe
        // calls in callers never skip.
        client?.let { return it }

        Logger.error("[SendBirdCall] SendBirdCall instance hasn't been initialized. Try init().")
        throw CallResult.errorWithCode(1800302)
    }
}
