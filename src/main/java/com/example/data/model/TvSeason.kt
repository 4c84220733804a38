/*
 * Immutable value holding a TV season's number, name, episode count and poster.
 */
package com.example.data.model

data class TvSeason(
    val id: Int,
    val seasonNumber: Int,
    val name: String,
    val episodeCount: Int,
    val posterPath: String?
)
