/*
 * Passes through the Result of TmdbClient.getTrending unchanged, success or failure.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem

suspend fun fetchTrending(): Result<List<MediaItem>> = com.example.data.network.TmdbClient.getTrending()
