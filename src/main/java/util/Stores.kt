package util

import android.content.Context
import api.client.CommandRouterApi
import app.stats.video.PushDeviceInfo
import app.stats.video.SavedPushToken
import signal.protocol.CommandFactory

/** The push message ids already handled, kept across restarts. */
class PreferenceStore private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("call_sdk_events", Context.MODE_PRIVATE)

    fun loadMessageIds(): Collection<String>? = preferences.getString(KEY, null)?.split('\n')?.filter { it.isNotEmpty() }

    fun saveMessageIds(ids: Set<String>) {
        preferences.edit().putString(KEY, synchronized(ids) { ids.joinToString("\n") }).apply()
    }

    companion object {
        private const val KEY = "message_ids"

        fun get(context: Context) = PreferenceStore(context)
    }
}

/** The registered push token and the device info last sent with it. */
class PushTokenCache(context: Context) {
    private val preferences = context.getSharedPreferences("call_sdk_push", Context.MODE_PRIVATE)

    private fun <T> read(key: String, type: Class<T>): T? =
        preferences.getString(key, null)?.let { CommandFactory.gson.fromJson(it, type) }

    private fun write(key: String, value: Any) {
        preferences.edit().putString(key, CommandFactory.gson.toJson(value)).apply()
    }

    fun getDeviceInfo() = read("device_info", PushDeviceInfo::class.java)
    fun setDeviceInfo(info: PushDeviceInfo) = write("device_info", info)
    fun getSavedPushToken() = read("push_token", SavedPushToken::class.java)
    fun setSavedPushToken(token: SavedPushToken) = write("push_token", token)
}

/**
 * Holds the command sender of a session; the socket itself reconnects while calls or rooms are
 * active (see WebSocketClient).
 */
class KeepAlive(private val commandSender: CommandRouterApi)
