/*
 * Passes through the Result of TmdbClient.getPopularTv unchanged, success or failure.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem

suspend fun fetchPopularTv(): Result<List<MediaItem>> = com.example.data.network.TmdbClient.getPopularTv()
