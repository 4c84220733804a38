package com.example.data.model

import com.squareup.moshi.Json

/**
 * A sports broadcast; status is "live", "upcoming" or "finished".
 */
data class SportsEvent(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "category") val category: String? = null,
    @Json(name = "competition") val competition: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "start_time") val startTime: Long? = null,
    @Json(name = "formatted_time") val formattedTime: String? = null,
    @Json(name = "poster") val poster: String? = null,
    @Json(name = "popular") val popular: Boolean = false,
    @Json(name = "embeds") val embeds: List<ChannelEmbed> = emptyList()
)
