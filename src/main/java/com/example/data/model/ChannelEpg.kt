/*
 * EPG pair of the current and next programs, either one possibly absent.
 */
package com.example.data.model

import com.squareup.moshi.Json

data class ChannelEpg(
    @Json(name = "current") val current: EpgProgram? = null,
    @Json(name = "next") val next: EpgProgram? = null
)
