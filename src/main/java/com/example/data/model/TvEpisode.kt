package com.example.data.model

/**
 * One episode of a season, as MediaDetailDialog lists it and hands it to the player.
 */
data class TvEpisode(
    val id: Int,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val name: String,
    val overview: String?,
    val stillPath: String?,
    val runtime: Int?
)
