/*
 * Moshi-mapped envelope for TvCategory lists; an absent data key gives an empty list.
 */
package com.example.data.model

import com.squareup.moshi.Json

data class ChannelCategoriesResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "data") val data: List<TvCategory> = emptyList(),
    @Json(name = "total") val total: Int? = null
)
