/*
 * Holds one subtitle entry's label, file and kind, all optional.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayerSubtitle(
    val label: String? = null,
    val file: String? = null,
    val kind: String? = null
)
