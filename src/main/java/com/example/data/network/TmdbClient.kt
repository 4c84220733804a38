package com.example.data.network

import com.example.data.model.MediaItem
import com.example.data.model.TvEpisode
import com.example.data.model.TvSeason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * TMDB catalogue: home rows, catalogs, details, seasons, similar titles and search. Every call
 * returns a Result, and any network, HTTP or parsing error comes back as Result.failure.
 */
object TmdbClient {
    val IMAGE_BASE_URL: String = System.getProperty("criaflix.tmdb.image.url", "https://image.tmdb.org/t/p/w500")

    private const val ANIME_GENRE = 16

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /** "tv_1399" or "movie_550" to the logo URL; "" marks a title known to have none. */
    val logoCache = ConcurrentHashMap<String, String>()

    /** Responses by endpoint and parameters, so the splash warm-up and revisits need no request. */
    private val jsonCache = ConcurrentHashMap<String, JSONObject>()

    suspend fun getJson(endpoint: String, params: Map<String, String> = emptyMap()): JSONObject =
        withContext(Dispatchers.IO) {
            val key = "$endpoint?$params"
            jsonCache[key] ?: tmdbGetJson(endpoint, params).also { jsonCache[key] = it }
        }

    fun clearMemoryCaches() {
        logoCache.clear()
        jsonCache.clear()
    }

    /** A TMDB image path as a URL; full URLs pass through unchanged. */
    fun imageUrl(path: String?): String? = when {
        path.isNullOrBlank() -> null
        path.startsWith("http://") || path.startsWith("https://") -> path
        else -> "$IMAGE_BASE_URL$path"
    }

    suspend fun getTrending(): Result<List<MediaItem>> = list("/trending/all/week")

    suspend fun getPopularMovies(page: Int = 1): Result<List<MediaItem>> =
        list("/movie/popular", mapOf("page" to "$page"), "movie")

    suspend fun getPopularTv(page: Int = 1): Result<List<MediaItem>> =
        list("/tv/popular", mapOf("page" to "$page"), "tv")

    suspend fun getTopAnimes(page: Int = 1): Result<List<MediaItem>> =
        discoverCatalog("anime", null, "popularity.desc", page)

    suspend fun getComedyMovies(): Result<List<MediaItem>> = discoverCatalog("movie", 35, "popularity.desc", 1)

    suspend fun getRomanceMovies(): Result<List<MediaItem>> = discoverCatalog("movie", 10749, "popularity.desc", 1)

    suspend fun getHorrorThrillerMovies(): Result<List<MediaItem>> =
        list("/discover/movie", mapOf("with_genres" to "27|53", "sort_by" to "popularity.desc"), "movie")

    suspend fun getMoviesOfTheYear(year: Int, page: Int = 1): Result<List<MediaItem>> = list(
        "/discover/movie",
        mapOf("primary_release_year" to "$year", "sort_by" to "popularity.desc", "page" to "$page"),
        "movie"
    )

    /**
     * One page of a catalog. "anime" is Japanese animation among the series, so its genre is
     * added to the chosen one and a release-date sort uses the series' first air date.
     */
    suspend fun discoverCatalog(catalogType: String, genreId: Int?, sortBy: String, page: Int): Result<List<MediaItem>> {
        val isAnime = catalogType == "anime"
        val params = mutableMapOf("sort_by" to sortBy, "page" to "$page")
        val genres = if (isAnime) listOfNotNull(ANIME_GENRE, genreId) else listOfNotNull(genreId)
        if (genres.isNotEmpty()) params["with_genres"] = genres.joinToString(",")
        if (isAnime) {
            params["with_original_language"] = "ja"
            params["sort_by"] = sortBy.replace("primary_release_date", "first_air_date")
        }
        val type = if (catalogType == "movie") "movie" else "tv"
        return list("/discover/$type", params, type, isAnime)
    }

    suspend fun getDetails(id: Int, isTv: Boolean): Result<MediaItem> = runCatching {
        val type = if (isTv) "tv" else "movie"
        parseItem(getJson("/$type/$id"), type) ?: throw Exception("Título $id sem dados")
    }

    /** The series' seasons; specials (season 0) are left out. */
    suspend fun getSeasons(tvId: Int): Result<List<TvSeason>> = runCatching {
        val seasons = getJson("/tv/$tvId").optJSONArray("seasons") ?: JSONArray()
        objects(seasons).map {
            TvSeason(
                id = it.optInt("id"),
                seasonNumber = it.optInt("season_number"),
                name = it.text("name") ?: "Temporada ${it.optInt("season_number")}",
                episodeCount = it.optInt("episode_count"),
                posterPath = it.text("poster_path")
            )
        }.filter { it.seasonNumber > 0 }
    }

    suspend fun getSeasonEpisodes(tvId: Int, seasonNumber: Int): Result<List<TvEpisode>> = runCatching {
        val episodes = getJson("/tv/$tvId/season/$seasonNumber").optJSONArray("episodes") ?: JSONArray()
        objects(episodes).map {
            TvEpisode(
                id = it.optInt("id"),
                seasonNumber = it.optInt("season_number", seasonNumber),
                episodeNumber = it.optInt("episode_number"),
                name = it.text("name") ?: "Episódio ${it.optInt("episode_number")}",
                overview = it.text("overview"),
                stillPath = it.text("still_path"),
                runtime = if (it.isNull("runtime")) null else it.optInt("runtime")
            )
        }
    }

    suspend fun getSimilar(id: Int, isTv: Boolean): Result<List<MediaItem>> {
        val type = if (isTv) "tv" else "movie"
        return list("/$type/$id/similar", defaultType = type)
    }

    /**
     * Movies and series matching the query: titles that start with it first, then those that
     * contain it, then those with a poster, then by popularity and by rating.
     */
    suspend fun search(query: String): Result<List<MediaItem>> {
        val q = query.trim()
        val order = VoteAverageComparator(
            PopularityComparator(PosterPresentComparator(TitleContainsComparator(TitleStartsWithComparator(q), q)))
        )
        return list("/search/multi", mapOf("query" to q, "include_adult" to "false"))
            .map { it.sortedWith(order) }
    }

    private suspend fun list(
        endpoint: String,
        params: Map<String, String> = emptyMap(),
        defaultType: String? = null,
        anime: Boolean = false
    ): Result<List<MediaItem>> = runCatching {
        val results = getJson(endpoint, params).optJSONArray("results") ?: JSONArray()
        objects(results).mapNotNull { parseItem(it, defaultType, anime) }
    }

    /** A result of a movie or a series; people and other kinds give null. */
    private fun parseItem(o: JSONObject, defaultType: String?, anime: Boolean = false): MediaItem? {
        val type = o.text("media_type") ?: defaultType ?: if (o.has("first_air_date")) "tv" else "movie"
        if (type != "movie" && type != "tv") return null
        val genreIds = o.optJSONArray("genre_ids")?.let { ids -> (0 until ids.length()).map { ids.optInt(it) } }
            ?: objects(o.optJSONArray("genres") ?: JSONArray()).map { it.optInt("id") }
        return MediaItem(
            id = o.optInt("id"),
            title = o.text("title") ?: o.text("name") ?: return null,
            mediaType = type,
            posterPath = o.text("poster_path"),
            backdropPath = o.text("backdrop_path"),
            overview = o.text("overview"),
            releaseDate = o.text("release_date") ?: o.text("first_air_date"),
            voteAverage = o.optDouble("vote_average", 0.0),
            popularity = o.optDouble("popularity", 0.0),
            isAnime = anime || (o.text("original_language") == "ja" && ANIME_GENRE in genreIds)
        )
    }

    private fun objects(array: JSONArray): List<JSONObject> = (0 until array.length()).map { array.getJSONObject(it) }

    /** The string, or null where it is missing, JSON null or blank. */
    private fun JSONObject.text(name: String): String? =
        if (isNull(name)) null else optString(name).takeIf { it.isNotBlank() }
}
