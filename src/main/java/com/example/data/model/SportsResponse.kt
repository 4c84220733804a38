/*
 * A decoded sports listing; absent fields default to success, no events and no total.
 */
package com.example.data.model

import com.squareup.moshi.Json

data class SportsResponse(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "data") val data: List<SportsEvent> = emptyList(),
    @Json(name = "total") val total: Int? = null
)
