/*
 * Builds player API URLs from a media id, server name and anime flag. It fetches them on the IO
 * dispatcher with one shared OkHttp client and decodes the JSON body into PlayerApiResponse
 * through one shared Moshi adapter. Both fetch methods return every outcome as a Result, so
 * callers check for success instead of catching exceptions. The same base URL also builds a web
 * player fallback URL and turns relative media paths into absolute ones.
 */
package com.example.data.network

import com.example.data.model.PlayerApiResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

object CriaPlayerClient {
    /**
     * Read once, when the object is first initialised, so a later change to the system property
     * has no effect; if the property is not set, the default host is used.
     */
    private val BASE_URL = System.getProperty("criaflix.player.url", "https://player-api.example")

    private val moshi: Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Created once and shared by both fetch methods.
     */
    private val adapter = moshi.adapter(PlayerApiResponse::class.java)

    /**
     * A connection attempt fails after 15 seconds and a read that stalls fails after 20; no call
     * timeout is set, so a slow but steady body can take longer.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * Consulta o endpoint da API para extrair o stream direto de um filme
     */
    suspend fun getMovieStream(
        movieId: Int,
        server: String = "vip",
        isAnime: Boolean = false
    ): Result<PlayerApiResponse> = withContext(Dispatchers.IO) {
        try {
            // Example: movieId 42, server "vip" and isAnime true give
            // BASE_URL/api/movie/42?server=vip&tmdb=42&catalog=anime&anime=true.
            val animeParam = if (isAnime) "&catalog=anime&anime=true" else ""
            val url = "$BASE_URL/api/movie/$movieId?server=$server&tmdb=$movieId$animeParam"
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (SMART-TV; Linux; Tizen 6.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.5481.178 Safari/537.36 CriaFlixTV")
                .header("Referer", "$BASE_URL/")
                .build()

            // execute() blocks the calling thread, which is why the whole body runs under
            // Dispatchers.IO.
            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                // The response is closed before throwing so its connection is released; the status
                // code can still be read afterwards.
                response.close()
                throw Exception("HTTP ${response.code} ao buscar stream do filme")
            }
            // string() reads the whole body into memory and closes it; a null body becomes a
            // failure Result.
            val rawJson = response.body?.string() ?: throw Exception("Resposta vazia da API de vídeo")
            // fromJson returns null for a JSON null literal, which is turned into a failure here;
            // malformed JSON throws instead and is handled by the catch below.
            val parsed = adapter.fromJson(rawJson) ?: throw Exception("Falha ao analisar JSON do player")
            Result.success(parsed)
        } catch (e: Throwable) {
            // Network, HTTP and parsing errors all end here as a failure Result.
            Result.failure(e)
        }
    }

    /**
     * Consulta o endpoint da API para extrair o stream direto de um episódio de série/TV
     */
    suspend fun getTvStream(
        seriesId: Int,
        season: Int,
        episode: Int,
        server: String = "vip",
        isAnime: Boolean = false
    ): Result<PlayerApiResponse> = withContext(Dispatchers.IO) {
        try {
            val animeParam = if (isAnime) "&catalog=anime&anime=true" else ""
            // Works like getMovieStream, with season and episode as extra path segments; series 7,
            // season 2, episode 5 gives /api/tv/7/2/5?server=vip&tmdb=7.
            val url = "$BASE_URL/api/tv/$seriesId/$season/$episode?server=$server&tmdb=$seriesId$animeParam"
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (SMART-TV; Linux; Tizen 6.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.5481.178 Safari/537.36 CriaFlixTV")
                .header("Referer", "$BASE_URL/")
                .build()

            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                throw Exception("HTTP ${response.code} ao buscar stream da série")
            }
            val rawJson = response.body?.string() ?: throw Exception("Resposta vazia da API de vídeo")
            val parsed = adapter.fromJson(rawJson) ?: throw Exception("Falha ao analisar JSON do player")
            Result.success(parsed)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Gera o URL do player web de fallback.
     */
    fun getWebPlayerFallbackUrl(
        mediaId: Int,
        isTv: Boolean,
        season: Int? = null,
        episode: Int? = null,
        server: String = "vip",
        isAnime: Boolean = false
    ): String {
        // Unlike the API calls, this URL adds only catalog=anime, without anime=true.
        val animeParam = if (isAnime) "&catalog=anime" else ""
        // A TV request that lacks a season or an episode gets the movie path.
        return if (isTv && season != null && episode != null) {
            "$BASE_URL/tv/$mediaId/$season/$episode?server=$server$animeParam"
        } else {
            "$BASE_URL/movie/$mediaId?server=$server$animeParam"
        }
    }

    /**
     * Resolves relative url paths into absolute ones under the domain if needed.
     */
    fun resolveDirectMp4Url(rawUrl: String?): String? {
        // Null, empty or whitespace-only input gives null.
        if (rawUrl.isNullOrBlank()) return null
        return when {
            // Example: "/files/a.mp4" becomes BASE_URL/files/a.mp4; a bare "files/a.mp4" gets its
            // slash from the else branch.
            rawUrl.startsWith("/") -> "$BASE_URL$rawUrl"
            rawUrl.startsWith("http://") || rawUrl.startsWith("https://") -> rawUrl
            else -> "$BASE_URL/$rawUrl"
        }
    }
}
