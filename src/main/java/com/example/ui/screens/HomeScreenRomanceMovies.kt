/*
 * Passes through the Result of TmdbClient.getRomanceMovies unchanged, success or failure.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem

suspend fun fetchRomanceMovies(): Result<List<MediaItem>> = com.example.data.network.TmdbClient.getRomanceMovies()
