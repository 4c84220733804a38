/*
 * Passes a fixed year to TmdbClient.getMoviesOfTheYear and returns its Result directly.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem
import com.example.data.network.TmdbClient

suspend fun loadMoviesOfTheYear(): Result<List<MediaItem>> {
    return TmdbClient.getMoviesOfTheYear(2026)
}
