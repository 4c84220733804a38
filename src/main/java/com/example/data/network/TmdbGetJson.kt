/*
 * Builds a TMDB GET URL from the base URL, the endpoint and the query parameters, executes it
 * synchronously on TmdbClient.client, and parses the body as a JSONObject.
 */
package com.example.data.network

import android.util.Log
import okhttp3.Request
import org.json.JSONObject
import java.net.URLEncoder

/**
 * When the criaflix.tmdb.url system property is set, it replaces the default base URL.
 */
private val BASE_URL = System.getProperty("criaflix.tmdb.url", "https://api.themoviedb.org/3")
private const val API_KEY = "YOUR_TMDB_API_KEY"

internal suspend fun tmdbGetJson(endpoint: String, queryParams: Map<String, String> = emptyMap()): JSONObject {
    val urlBuilder = StringBuilder("$BASE_URL$endpoint")
    // Every request carries the API key and pt-BR. Query values are URL-encoded; keys are appended
    // as given.
    urlBuilder.append("?api_key=$API_KEY&language=pt-BR")
    for ((k, v) in queryParams) {
        urlBuilder.append("&$k=${URLEncoder.encode(v, "UTF-8")}")
    }

    val request = Request.Builder()
        .url(urlBuilder.toString())
        .get()
        .build()

    // use closes the response on every path; a null body becomes "{}", and any non-2xx status is
    // logged and thrown as an exception.
    TmdbClient.client.newCall(request).execute().use { response ->
        val bodyStr = response.body?.string() ?: "{}"
        if (!response.isSuccessful) {
            Log.e("TmdbClient", "TMDB request failed: ${response.code} $endpoint")
            throw Exception("TMDB error ${response.code}")
        }
        return JSONObject(bodyStr)
    }
}
