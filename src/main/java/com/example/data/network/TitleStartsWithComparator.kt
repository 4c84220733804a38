/*
 * Base comparator with no prev: titles starting with q, ignoring case, sort first, and other pairs
 * compare equal.
 */
package com.example.data.network

import com.example.data.model.MediaItem

class TitleStartsWithComparator(private val q: String) : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int {
        val aStarts = a.title.startsWith(q, ignoreCase = true)
        val bStarts = b.title.startsWith(q, ignoreCase = true)
        return compareValues(bStarts, aStarts)
    }
}
