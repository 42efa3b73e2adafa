/*
 * Sends protocol commands as asynchronous HTTP requests through OkHttp and turns each reply into a
 * parsed command or a CallResult error. `send` checks the command, builds headers and the URL, and
 * hands the request to `enqueue`. `enqueue` reads the body through `extractBody` on OkHttp's
 * callback thread, and the lambda in `send` parses it with CommandFactory before reporting to the
 * caller's handler. The only mutable state is `sessionToken`, which `send` reads on each call.
 * Authenticated commands fail with 1800303 until `setSessionToken` stores a non-empty value.
 */
package api.client

import android.os.Build
import android.util.Log
import call.sdk.CallResult
import logging.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import signal.protocol.ApiRequest
import signal.protocol.ApiRequest.HttpMethod
import signal.protocol.Command
import signal.protocol.CommandFactory
import signal.protocol.DirectCallRequest
import signal.protocol.ErrorResponse
import signal.protocol.ServerMessage
import java.io.IOException

internal class ApiClient(private val baseUrl: String, val clientId: String) {
  private val httpClient: OkHttpClient
  private val jsonMediaType: MediaType?
  private var sessionToken: String = ""

  init {
    httpClient = OkHttpClient()

    jsonMediaType = MediaType.parse("application/json; charset=utf-8")

    Logger.info("[ApiClient] init(baseUrl: $baseUrl, clientId: $clientId)")
  }

  // Only GET requests get the base URL and the payload as query; other methods return the bare path.
  private fun buildUrl(request: ApiRequest): String {
    // For example, with baseUrl "B", url "/u" and payload "a=1", the result is "B/u?a=1". With an
    // empty payload it is "B/u".
    return if (request.method === HttpMethod.GET) {
      when {
        request.payload.isNotEmpty() -> ("$baseUrl${request.url}?${request.payload}")
        else -> baseUrl + request.url
      }
    } else request.url
  }

  private val sdkVersion: String
    get() = Build.VERSION.SDK_INT.toString()

  @Throws(CallResult::class)
  private fun extractBody(response: Response): String {
    // The status code is only logged here, so error statuses with a body still return that body. A
    // missing body or a failed read both become error 1800200.
    val responseBody = response.body()
    if (responseBody != null) {
      return try {
        val body = responseBody.string()
        Logger.info("[ApiClient] API response: ${response.code()} $body")
        body
      } catch (e: Exception) {
        Logger.error("[ApiClient] Failed to get Response's body. ${e.message}")
        throw CallResult.create(1800200, e.message)
      }
    } else {
      throw CallResult.create(1800200, "Response is null")
    }
  }

  private fun enqueue(request: Request, handler: ((String?, CallResult?) -> Unit)?) {
    httpClient.newCall(request).enqueue(object : Callback {
      override fun onResponse(call: Call, response: Response) {
        try {
          val body = extractBody(response)
          handler?.invoke(body, null)
        } catch (e: CallResult) {
          Logger.error("[ApiClient] Failed to parse response. $e")
          handler?.invoke(null, e)
        }
      }

      // Every network failure maps to 1800200 with the exception message.
      override fun onFailure(call: Call, e: IOException) {
        Logger.error("[ApiClient] onFailure(). request = $request isCanceled = ${call.isCanceled}, ${Log.getStackTraceString(e)}")

        // A call that has been canceled reports nothing, so its handler is never invoked.
        if (!call.isCanceled) {
          handler?.invoke(null, CallResult.create(1800200, e.message))
        }
      }
    })
  }

  fun send(command: Command, handler: ((Command?, CallResult?) -> Unit)?) {
    Logger.info("[ApiClient] send(command: $command) baseUrl: $baseUrl, clientId: $clientId")

    // Commands that are not an ApiRequest are dropped without calling the handler.
    if (command !is ApiRequest) {
      return
    }

    if (command.url.isEmpty()) {
      Logger.error("[ApiClient] url is empty. ${command.javaClass.simpleName}")

      handler?.invoke(null, CallResult.errorInvalidParamWithArg("HTTP URL"))
      return
    }

    val requestBuilder: Request.Builder = Request.Builder()
      .header("Content-Type", "application/json")
      .header("Connection", "Keep-Alive")
      .header("User-Agent", "calls-android/1.11.6")
      .header("SendBird", "android,$sdkVersion,1.11.6")
      .header("SBCall-Client-Id", clientId)

    // The token header goes on every request once it is set. Without a token, only commands that
    // require authentication are rejected.
    if (sessionToken.isNotEmpty()) {
      requestBuilder.header("SBCall-Session-Token", sessionToken)
    } else {
      if (command.isAuthenticated) {
        Logger.error("[ApiClient] sessionToken is null.")
        handler?.invoke(null, CallResult.errorWithCode(1800303))
        return
      }
    }

    // A non-null body is sent as a header, while the payload is what becomes the request body.
    command.body?.let {
      requestBuilder.header("sbcall-short-lived-token", it)
    }

    // For methods other than GET, this logs the bare path, although the request below uses baseUrl
    // plus the path.
    Logger.info("[ApiClient] API request: ${command.method} ${buildUrl(command)} payload: ${command.payload}")

    when (command.method) {
      HttpMethod.GET -> {
        requestBuilder
          .get()
          .url(buildUrl(command))
      }
      HttpMethod.POST -> {
        requestBuilder
          .post(RequestBody.create(jsonMediaType, command.payload))
          .url(baseUrl + command.url)
      }
      HttpMethod.PUT -> {
        requestBuilder
          .put(RequestBody.create(jsonMediaType, command.payload))
          .url(baseUrl + command.url)
      }
      HttpMethod.DELETE -> {
        requestBuilder
          .delete(RequestBody.create(jsonMediaType, command.payload))
          .url(baseUrl + command.url)
      }
    }

    val request: Request = requestBuilder.build()
    enqueue(request) { body: String?, e: CallResult? ->
      if (body == null) {
        e?.let {
          handler?.invoke(null, it)
        }
        return@enqueue
      }

      val response: Command? = CommandFactory.parse(
        command, body
      )
      Logger.info("[ApiClient] request: $command, response: $response")

      // A parse result of null counts as success with no command only for a disabled
      // DirectCallRequest. Any other case reports 1800205.
      if (response == null) {
        if (command is DirectCallRequest && !command.isEnabled) {
          handler?.invoke(null, null)
        } else {
          handler?.invoke(
            null, CallResult.create(
              1800205, "Failed to parse response"
            )
          )
        }
        return@enqueue
      }

      // The caller receives both the parsed error and a CallResult built from its code and
      // message.
      if (response is ErrorResponse) {
        handler?.invoke(
          response, CallResult.create(
            response.code,
            response.message
          )
        )
      } else if (response is ServerMessage) {
        handler?.invoke(response, null)
      } else {
        handler?.invoke(
          null, CallResult.create(
            1800205,
            "Parsed command ${response.javaClass.simpleName} is not a ApiResponse."
          )
        )
      }
    }
  }

  /**
   * The new token applies only to later `send` calls. An empty string turns authenticated commands
   * back into 1800303 failures.
   */
  fun setSessionToken(sessionToken: String) {
    this.sessionToken = sessionToken
  }
}
