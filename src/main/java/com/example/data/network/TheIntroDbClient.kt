package com.example.data.network

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Client for the TheIntroDB API.
 * 
 * Provides intro and credits timestamps for TV show episodes based on TMDB IDs and season/episode numbers.
 */
object TheIntroDbClient {
    private const val TAG = "TheIntroDbClient"
    private val BASE_URL = System.getProperty("criaflix.introdb.url", "https://api.theintrodb.org/v3/media")

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    /**
     * Fetch intro and credits timings from TheIntroDB for a show episode.
     * The result holds null when no data is available (HTTP 404 or empty body);
     * failures are logged and returned as a failed result.
     */
    suspend fun getIntroCredits(tmdbId: Int, season: Int? = null, episode: Int? = null): Result<IntroDbMediaData?> = withContext(Dispatchers.IO) {
        runCatching {
            val urlBuilder = StringBuilder("$BASE_URL?tmdb_id=$tmdbId")
            // Season and episode are sent only as a pair. If either is null, both are dropped and
            // the lookup is by tmdb_id alone.
            if (season != null && episode != null) {
                urlBuilder.append("&season=$season&episode=$episode")
            }
            
            val request = Request.Builder()
                .url(urlBuilder.toString())
                .header("User-Agent", "CriaFlixTV/1.0 (Android TV)")
                .header("Accept", "application/json")
                .build()

            // execute() blocks; the enclosing withContext(Dispatchers.IO) keeps it off the
            // caller's thread.
            val response = httpClient.newCall(request).execute()
            
            // 404 means no data available in TheIntroDB for this episode
            if (!response.isSuccessful) {
                response.close()
                // 404 counts as success with null data. Any other non-2xx code becomes a failed
                // Result.
                if (response.code == 404) {
                    return@runCatching null
                }
                throw Exception("TheIntroDB HTTP ${response.code}")
            }

            // A missing body gives null. An empty or non-JSON body makes JSONObject throw, so it
            // ends as a failure.
            val responseBody = response.body?.string() ?: return@runCatching null
            val json = JSONObject(responseBody)

            // isNull is true both for an absent key and for JSON null. Missing start_ms/end_ms
            // default to 0, and confidence defaults to 1.0.
            val intro = if (!json.isNull("intro")) {
                val introObj = json.getJSONObject("intro")
                IntroDbSegment(
                    startMs = introObj.optLong("start_ms", 0L),
                    endMs = introObj.optLong("end_ms", 0L),
                    confidence = introObj.optDouble("confidence", 1.0)
                )
            } else null

            val credits = if (!json.isNull("credits")) {
                val creditsObj = json.getJSONObject("credits")
                IntroDbSegment(
                    startMs = creditsObj.optLong("start_ms", 0L),
                    endMs = creditsObj.optLong("end_ms", 0L),
                    confidence = creditsObj.optDouble("confidence", 1.0)
                )
            } else null

            // Returned non-null even when both segments are null.
            IntroDbMediaData(intro = intro, credits = credits)
        }.onFailure { error ->
            Log.d(TAG, "No intro/credits data for tmdbId=$tmdbId s=$season e=$episode: ${error.message}")
        }
    }
}
