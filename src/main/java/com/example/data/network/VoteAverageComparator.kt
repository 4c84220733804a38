/*
 * Applied after prev: items that prev ranks equal are ordered by voteAverage, highest first,
 * because b is compared to a.
 */
package com.example.data.network

import com.example.data.model.MediaItem

class VoteAverageComparator(private val prev: Comparator<MediaItem>) : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int {
        val byPrev = prev.compare(a, b)
        if (byPrev != 0) return byPrev
        return compareValues(b.voteAverage, a.voteAverage)
    }
}
