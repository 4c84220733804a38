/*
 * Embed option; absent provider or quality gets a default, but an explicit JSON null stays null.
 */
package com.example.data.model

import com.squareup.moshi.Json

data class ChannelEmbed(
    @Json(name = "provider") val provider: String? = "Padrão",
    @Json(name = "quality") val quality: String? = "HD",
    @Json(name = "embed_url") val embedUrl: String? = null
)
