/*
 * Passes through the Result of TmdbClient.getTopAnimes unchanged, success or failure.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem

suspend fun fetchTopAnimes(): Result<List<MediaItem>> = com.example.data.network.TmdbClient.getTopAnimes()
