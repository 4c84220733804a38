/*
 * Holds one episode's saved playback progress, completion flag and formatted watch time.
 */
package com.example.data.storage

data class EpisodeWatchState(
    val season: Int,
    val episode: Int,
    val progressSeconds: Int,
    val durationSeconds: Int,
    val isCompleted: Boolean,
    val watchedAtFormatted: String
)
