package com.example.data.model

import com.squareup.moshi.Json

/**
 * A movie or series as TMDB and the app's database describe it. Image fields hold TMDB paths
 * such as "/abc.jpg"; TmdbClient.imageUrl turns them into URLs. progress is the watched share,
 * 0 to 1, and is set only for Continue Watching.
 */
data class MediaItem(
    @Json(name = "id") val id: Int,
    @Json(name = "title") val title: String,
    @Json(name = "media_type") val mediaType: String = "movie",
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    @Json(name = "overview") val overview: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "vote_average") val voteAverage: Double = 0.0,
    @Json(name = "popularity") val popularity: Double = 0.0,
    @Json(name = "is_anime") val isAnime: Boolean = false,
    @Json(name = "progress") val progress: Float = 0f
) {
    val isTv: Boolean
        get() = mediaType == "tv"

    val year: String?
        get() = releaseDate?.take(4)?.takeIf { it.length == 4 }
}
