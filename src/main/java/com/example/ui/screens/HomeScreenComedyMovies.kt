/*
 * Passes through the Result of TmdbClient.getComedyMovies unchanged, whether success or failure.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem

suspend fun fetchComedyMovies(): Result<List<MediaItem>> = com.example.data.network.TmdbClient.getComedyMovies()
