package com.example.data.model

import com.squareup.moshi.Json

/**
 * One server of an official stream; its id is the embed asked for when the viewer picks it.
 */
data class StreamProvider(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String? = null,
    @Json(name = "quality") val quality: String? = null
)
