/*
 * Keeps fetched home screen rows in one process-wide object, so they are still there after leaving
 * and returning to the screen; callers read and assign the fields directly, and clear() resets
 * them all.
 */
package com.example.ui.screens

import com.example.data.model.MediaItem

/**
 * Singleton holding fetched home screen data across navigation.
 */
object HomeCache {
    /**
     * Null means no hero item is cached, while the lists use an empty list for the same state.
     */
    var cachedHeroItem: MediaItem? = null
    var cachedTop10: List<MediaItem> = emptyList()
    var cachedMovies: List<MediaItem> = emptyList()
    var cachedTv: List<MediaItem> = emptyList()
    var cachedAnimes: List<MediaItem> = emptyList()
    var cachedMoviesOfYear: List<MediaItem> = emptyList()
    var cachedComedy: List<MediaItem> = emptyList()
    var cachedRomance: List<MediaItem> = emptyList()
    var cachedHorror: List<MediaItem> = emptyList()

    /**
     * Sets every field back to its initial value, so the next read finds nothing cached.
     */
    fun clear() {
        cachedHeroItem = null
        cachedTop10 = emptyList()
        cachedMovies = emptyList()
        cachedTv = emptyList()
        cachedAnimes = emptyList()
        cachedMoviesOfYear = emptyList()
        cachedComedy = emptyList()
        cachedRomance = emptyList()
        cachedHorror = emptyList()
    }
}
