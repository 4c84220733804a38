package com.example.data.model

import com.squareup.moshi.Json

/**
 * A live channel with the embeds that carry it and its programme guide.
 */
data class TvChannel(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "logo") val logo: String? = null,
    @Json(name = "category") val category: String? = null,
    @Json(name = "embeds") val embeds: List<ChannelEmbed> = emptyList(),
    @Json(name = "epg") val epg: ChannelEpg? = null
)
