/*
 * Moshi-mapped envelope for TvChannel lists; an absent data key gives an empty list.
 */
package com.example.data.model

import com.squareup.moshi.Json

data class ChannelsResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "data") val data: List<TvChannel> = emptyList(),
    @Json(name = "total") val total: Int? = null
)
