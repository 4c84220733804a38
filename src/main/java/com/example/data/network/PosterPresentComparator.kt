/*
 * Tie-breaks after prev by putting items with a non-null posterPath before those without one,
 * since true compares above false.
 */
package com.example.data.network

import com.example.data.model.MediaItem

class PosterPresentComparator(private val prev: Comparator<MediaItem>) : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int {
        val byPrev = prev.compare(a, b)
        if (byPrev != 0) return byPrev
        return compareValues(b.posterPath != null, a.posterPath != null)
    }
}
