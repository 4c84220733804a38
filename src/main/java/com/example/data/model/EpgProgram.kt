/*
 * One EPG program entry with every field optional; start and end times arrive as raw Long values,
 * while formatted_time carries a separate preformatted string.
 */
package com.example.data.model

import com.squareup.moshi.Json

data class EpgProgram(
    @Json(name = "title") val title: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "formatted_time") val formattedTime: String? = null,
    @Json(name = "start_time") val startTime: Long? = null,
    @Json(name = "end_time") val endTime: Long? = null,
    @Json(name = "image") val image: String? = null
)
