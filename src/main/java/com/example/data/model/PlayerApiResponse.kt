/*
 * Moshi model for a player payload that identifies a movie or series episode by several ids and
 * carries display metadata, the playable URL, a resume position and optional subtitles.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time. resumePosition is 0 when its key is absent but null
 * when the key is sent as null.
 */
@JsonClass(generateAdapter = true)
data class PlayerApiResponse(
    val movieId: String? = null,
    val seriesId: String? = null,
    val seasonId: String? = null,
    val episodeId: String? = null,
    val videoId: String? = null,
    val tmdbId: String? = null,
    val title: String? = null,
    val seriesTitle: String? = null,
    val description: String? = null,
    val logo: String? = null,
    val backdrop: String? = null,
    val server: String? = null,
    val season: String? = null,
    val episode: String? = null,
    val url: String? = null,
    val resumePosition: Long? = 0L,
    val subtitles: List<PlayerSubtitle>? = null
)
