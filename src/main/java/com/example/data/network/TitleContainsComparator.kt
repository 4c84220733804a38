/*
 * Breaks ties left by prev, ranking titles that contain q, ignoring case, ahead of titles that
 * don't.
 */
package com.example.data.network

import com.example.data.model.MediaItem

class TitleContainsComparator(
    private val prev: Comparator<MediaItem>,
    private val q: String
) : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int {
        val byPrev = prev.compare(a, b)
        if (byPrev != 0) return byPrev
        val aContains = a.title.contains(q, ignoreCase = true)
        val bContains = b.title.contains(q, ignoreCase = true)
        // Swapping the arguments sorts true first; for q "man", "Batman" precedes "Up".
        return compareValues(bContains, aContains)
    }
}
