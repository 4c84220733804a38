/*
 * Passes through the Result of TmdbClient.getHorrorThrillerMovies unchanged, success or failure.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem

suspend fun fetchHorrorThrillerMovies(): Result<List<MediaItem>> = com.example.data.network.TmdbClient.getHorrorThrillerMovies()
