/*
 * A channel category decoded from JSON: id, name and an optional count.
 */
package com.example.data.model

import com.squareup.moshi.Json

data class TvCategory(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "count") val count: Int? = null
)
