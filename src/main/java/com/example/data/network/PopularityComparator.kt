/*
 * Chains after prev: only when prev returns 0 are items ordered by popularity, highest first.
 */
package com.example.data.network

import com.example.data.model.MediaItem

class PopularityComparator(private val prev: Comparator<MediaItem>) : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int {
        val byPrev = prev.compare(a, b)
        if (byPrev != 0) return byPrev
        return compareValues(b.popularity, a.popularity)
    }
}
