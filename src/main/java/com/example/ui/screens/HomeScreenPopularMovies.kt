/*
 * Passes through the Result of TmdbClient.getPopularMovies unchanged, success or failure.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem

suspend fun fetchPopularMovies(): Result<List<MediaItem>> = com.example.data.network.TmdbClient.getPopularMovies()
