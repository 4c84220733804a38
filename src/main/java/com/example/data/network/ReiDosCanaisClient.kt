/*
 * Wraps a remote channel and sports JSON service in suspend functions that return Kotlin Result
 * values. Each public call builds a URL from the configurable base and encoded query parameters,
 * then sends it through one shared OkHttp client with the headers from buildRequest. It runs on
 * the IO dispatcher, rejects non-2xx replies, and parses the body with a cached Moshi adapter. Any
 * thrown error becomes a logged failure, and a parsed null or missing data field yields an empty
 * list.
 */
package com.example.data.network

import android.util.Log
import com.example.data.model.ChannelCategoriesResponse
import com.example.data.model.ChannelsResponse
import com.example.data.model.SportsEvent
import com.example.data.model.SportsResponse
import com.example.data.model.TvCategory
import com.example.data.model.TvChannel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object ReiDosCanaisClient {
    /**
     * Read once, when the object is first initialised, from a JVM system property. Paths are
     * appended with a leading slash, so the value should carry no trailing slash.
     */
    private val BASE_URL = System.getProperty("criaflix.channels.url", "https://api.reidoscanais.st")
    private const val TAG = "ReiDosCanaisClient"

    /**
     * The reflective Kotlin factory is added last, so any adapters Moshi already has for a type
     * take precedence over it.
     */
    private val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * The adapters are built once and reused. The channels adapter also parses search results, so
     * both endpoints must return the same response shape.
     */
    private val channelsAdapter = moshi.adapter(ChannelsResponse::class.java)
    private val sportsAdapter = moshi.adapter(SportsResponse::class.java)
    private val categoriesAdapter = moshi.adapter(ChannelCategoriesResponse::class.java)

    /**
     * This single client is shared by every request, so connection pooling and these timeouts (12
     * s connect, 15 s read) apply to all calls.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Creates a request with a smart-TV browser User-Agent, a JSON Accept header and the site's Referer.
     */
    private fun buildRequest(url: String): Request {
        return Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0 (SMART-TV; Linux; Tizen 6.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 CriaFlixTV")
            .header("Accept", "application/json")
            .header("Referer", "https://reidoscanais.st/")
            .build()
    }

    /**
     * Fetches the list of TV channels, optionally filtered by category.
     */
    suspend fun getChannels(category: String? = null): Result<List<TvChannel>> = withContext(Dispatchers.IO) {
        // runCatching turns network, HTTP-status and JSON errors alike into Result.failure instead
        // of throwing to the caller.
        runCatching {
            // A null or blank category omits the query entirely. URLEncoder uses form encoding, so
            // "ao vivo" is sent as "ao+vivo".
            val urlString = if (category.isNullOrBlank()) {
                "$BASE_URL/channels"
            } else {
                "$BASE_URL/channels?category=${URLEncoder.encode(category, "UTF-8")}"
            }
            
            val request = buildRequest(urlString)
            val response = httpClient.newCall(request).execute()
            // Only 2xx passes. The response is closed before throwing so its connection is
            // released, and the status code goes into the failure message.
            if (!response.isSuccessful) {
                response.close()
                throw Exception("HTTP ${response.code} ao buscar canais")
            }
            
            // string() reads the whole body and closes it. A response with no body becomes a
            // failure rather than an empty list.
            val body = response.body?.string() ?: throw Exception("Resposta vazia")
            val parsed = channelsAdapter.fromJson(body)
            // Malformed JSON throws and becomes a failure, while a literal null or an absent data
            // field becomes an empty list.
            parsed?.data ?: emptyList()
        }.onFailure { 
            // onFailure only logs; the same Result is still returned to the caller.
            Log.e(TAG, "Erro ao obter canais: ${it.message}", it) 
        }
    }

    /**
     * Fetches all available channels categories.
     */
    suspend fun getChannelCategories(): Result<List<TvCategory>> = withContext(Dispatchers.IO) {
        runCatching {
            val urlString = "$BASE_URL/channels/categories"
            val request = buildRequest(urlString)
            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                throw Exception("HTTP ${response.code} ao buscar categorias")
            }
            
            val body = response.body?.string() ?: throw Exception("Resposta vazia")
            val parsed = categoriesAdapter.fromJson(body)
            parsed?.data ?: emptyList()
        }.onFailure { 
            Log.e(TAG, "Erro ao obter categorias: ${it.message}", it) 
        }
    }

    /**
     * Fetches sports events, optionally filtered by category, status and popularity.
     */
    suspend fun getSports(
        category: String? = null,
        status: String? = null,
        popular: Boolean? = null
    ): Result<List<SportsEvent>> = withContext(Dispatchers.IO) {
        runCatching {
            val queryParams = mutableListOf<String>()
            // Each filter is added only when set, so category "futebol" with popular=true gives
            // "/sports?category=futebol&popular=true". A false or null popular adds nothing.
            if (!category.isNullOrBlank()) queryParams.add("category=${URLEncoder.encode(category, "UTF-8")}")
            if (!status.isNullOrBlank()) queryParams.add("status=${URLEncoder.encode(status, "UTF-8")}")
            if (popular == true) queryParams.add("popular=true")
            
            // With no filters the URL is plain "/sports", with no trailing "?".
            val suffix = if (queryParams.isNotEmpty()) "?" + queryParams.joinToString("&") else ""
            val urlString = "$BASE_URL/sports$suffix"
            
            val request = buildRequest(urlString)
            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                throw Exception("HTTP ${response.code} ao buscar eventos esportivos")
            }
            
            val body = response.body?.string() ?: throw Exception("Resposta vazia")
            val parsed = sportsAdapter.fromJson(body)
            parsed?.data ?: emptyList()
        }.onFailure { 
            Log.e(TAG, "Erro ao obter esportes: ${it.message}", it) 
        }
    }

    /**
     * Searches for channels matching the search query string.
     */
    suspend fun searchChannels(query: String): Result<List<TvChannel>> = withContext(Dispatchers.IO) {
        runCatching {
            // The query is always encoded and sent, even when blank, which gives "q=" with an
            // empty value.
            val encQuery = URLEncoder.encode(query, "UTF-8")
            val urlString = "$BASE_URL/search?q=$encQuery"
            
            val request = buildRequest(urlString)
            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                throw Exception("HTTP ${response.code} ao buscar")
            }
            
            val body = response.body?.string() ?: throw Exception("Resposta vazia")
            val parsed = channelsAdapter.fromJson(body)
            parsed?.data ?: emptyList()
        }.onFailure { 
            Log.e(TAG, "Erro ao buscar canais com termo $query: ${it.message}", it) 
        }
    }
}
