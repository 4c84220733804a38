/*
 * Fetches stream descriptors for TV channels and sports from an HTTP API and turns relative stream
 * paths into absolute URLs. Both fetch functions build a URL from BASE_URL, an id and an optional
 * embed query. Each runs a blocking OkHttp call on the IO dispatcher and decodes the JSON body
 * with one shared Moshi adapter. Every failure becomes a failed Result carrying a user-facing
 * message and is logged before returning: a non-2xx status, an unreadable body, or an error field
 * in a 2xx body. buildPlayableUri resolves relative paths against the same BASE_URL.
 */
package com.example.data.network

import android.util.Log
import com.example.data.model.ChannelsResponse
import com.example.data.model.OfficialStreamResponse
import com.example.data.model.SportsResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

object OfficialChannelsClient {
    private const val TAG = "OfficialChannelsClient"

    /**
     * Read once, when the object is first initialised; setting the system property afterwards has
     * no effect, and the default is used when it is absent.
     */
    val BASE_URL: String = System.getProperty("criaflix.stream.url", "https://stream-api.example")

    /**
     * Added last, so built-in adapters win and reflection only handles the Kotlin model classes.
     */
    private val moshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Built once and reused; both fetch functions decode success and error bodies with
     * streamAdapter.
     */
    private val streamAdapter = moshi.adapter(OfficialStreamResponse::class.java)
    private val channelsAdapter = moshi.adapter(ChannelsResponse::class.java)
    private val sportsAdapter = moshi.adapter(SportsResponse::class.java)

    /**
     * One shared client, so connections are pooled across calls.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    suspend fun getChannelStream(channelId: String, embedId: String? = null): Result<OfficialStreamResponse> =
        withContext(Dispatchers.IO) {
            // Any exception below, from the network or from parsing, turns into Result.failure;
            // onFailure only logs and returns the Result unchanged.
            runCatching {
                // A null or blank embedId adds no query; "a b" becomes "?embed=a+b".
                val embedParam = if (embedId.isNullOrBlank()) "" else "?embed=${URLEncoder.encode(embedId, "UTF-8")}"
                val url = "$BASE_URL/api/channels/$channelId$embedParam"

                val request = Request.Builder()
                    .url(url)
                    .header("Accept", "application/json")
                    .header("User-Agent", "Mozilla/5.0 (SMART-TV; Linux; Tizen 6.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 CriaFlixTV")
                    .build()

                // execute() blocks, which is why the whole body runs under Dispatchers.IO.
                val response = httpClient.newCall(request).execute()
                // The body is read fully before the status check so error responses can still be
                // parsed; a missing body becomes "".
                val body = response.body?.string().orEmpty()

                if (!response.isSuccessful) {
                    // 425 (Too Early): the broadcast has not started yet
                    if (response.code == 425) {
                        // Error bodies may not be JSON, so a parse failure yields null and the
                        // fallback message is used instead of a Moshi exception.
                        val parsedError = runCatching { streamAdapter.fromJson(body) }.getOrNull()
                        throw Exception(parsedError?.error ?: "Transmissão ainda não começou.")
                    }
                    val parsedError = runCatching { streamAdapter.fromJson(body) }.getOrNull()
                    throw Exception(parsedError?.error ?: "Erro ao obter stream (HTTP ${response.code})")
                }

                val parsed = streamAdapter.fromJson(body)
                    ?: throw Exception("Resposta inválida da API de canais")
                // A 2xx response that still sets error is treated as a failure.
                if (!parsed.error.isNullOrBlank()) {
                    throw Exception(parsed.error)
                }
                parsed
            }.onFailure { exception ->
                Log.e(TAG, "Falha ao obter stream do canal $channelId: ${exception.message}", exception)
            }
        }

    /**
     * Same flow as getChannelStream, with the /api/sports path and its own messages.
     */
    suspend fun getSportStream(sportId: String, embedId: String? = null): Result<OfficialStreamResponse> =
        withContext(Dispatchers.IO) {
            runCatching {
                val embedParam = if (embedId.isNullOrBlank()) "" else "?embed=${URLEncoder.encode(embedId, "UTF-8")}"
                val url = "$BASE_URL/api/sports/$sportId$embedParam"

                val request = Request.Builder()
                    .url(url)
                    .header("Accept", "application/json")
                    .header("User-Agent", "Mozilla/5.0 (SMART-TV; Linux; Tizen 6.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 CriaFlixTV")
                    .build()

                val response = httpClient.newCall(request).execute()
                val body = response.body?.string().orEmpty()

                if (!response.isSuccessful) {
                    // 425 (Too Early): the broadcast has not started yet
                    if (response.code == 425) {
                        val parsedError = runCatching { streamAdapter.fromJson(body) }.getOrNull()
                        throw Exception(parsedError?.error ?: "Transmissão ainda não começou.")
                    }
                    val parsedError = runCatching { streamAdapter.fromJson(body) }.getOrNull()
                    throw Exception(parsedError?.error ?: "Erro ao obter transmissão esportiva (HTTP ${response.code})")
                }

                val parsed = streamAdapter.fromJson(body)
                    ?: throw Exception("Resposta inválida da API de esportes")
                if (!parsed.error.isNullOrBlank()) {
                    throw Exception(parsed.error)
                }
                parsed
            }.onFailure { exception ->
                Log.e(TAG, "Falha ao obter stream do esporte $sportId: ${exception.message}", exception)
            }
        }

    fun buildPlayableUri(rawUrl: String?): String? {
        if (rawUrl.isNullOrBlank()) return null
        // "/live/a.m3u8" becomes BASE_URL + "/live/a.m3u8"; absolute URLs pass through unchanged,
        // and null or blank input returns null.
        return when {
            rawUrl.startsWith("/") -> "$BASE_URL$rawUrl"
            else -> rawUrl
        }
    }
}
